/*
 * Top-level jOOQ catalog for the cosmetics tables; its single shared instance exposes the one
 * schema, and that schema points back here through getCatalog.
 */
package io.lumine.cosmetics.storage.sql.mappings;

import io.lumine.mythic.bukkit.utils.lib.jooq.Schema;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.CatalogImpl;

import java.util.Arrays;
import java.util.List;

public class DefaultCatalog extends CatalogImpl {
    private static final long serialVersionUID = 1L;
    public static final DefaultCatalog DEFAULT_CATALOG = new DefaultCatalog();
    public final DefaultSchema DEFAULT_SCHEMA;
    private static final String REQUIRE_RUNTIME_JOOQ_VERSION = "3.20";

    private DefaultCatalog() {
        super("");
        this.DEFAULT_SCHEMA = DefaultSchema.DEFAULT_SCHEMA;
    }

    /**
     * Builds a new one-element, fixed-size list on each call, holding the shared schema instance.
     */
    public final List<Schema> getSchemas() {
        return Arrays.asList(DefaultSchema.DEFAULT_SCHEMA);
    }
}
