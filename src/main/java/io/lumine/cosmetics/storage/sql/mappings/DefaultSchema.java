/*
 * Groups the three profile table mappings into one jOOQ schema. Its single shared instance holds
 * each table's singleton, lists them, and links upward to the catalog singleton.
 */
package io.lumine.cosmetics.storage.sql.mappings;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfile;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileCosmetic;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileEquipped;
import io.lumine.mythic.bukkit.utils.lib.jooq.Catalog;
import io.lumine.mythic.bukkit.utils.lib.jooq.Table;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.SchemaImpl;

import java.util.Arrays;
import java.util.List;

public class DefaultSchema extends SchemaImpl {
    private static final long serialVersionUID = 1L;
    public static final DefaultSchema DEFAULT_SCHEMA = new DefaultSchema();
    public final SQLProfile MYTHICCOSMETICS_PROFILE;
    public final SQLProfileCosmetic MYTHICCOSMETICS_PROFILE_COSMETIC;
    public final SQLProfileEquipped MYTHICCOSMETICS_PROFILE_EQUIPPED;

    private DefaultSchema() {
        super(DSL.name(""), null, DSL.comment(""));
        // These fields hold the same objects as the tables' own static constants, so code that
        // reaches a table through the schema or through the table class gets one instance.
        this.MYTHICCOSMETICS_PROFILE = SQLProfile.MYTHICCOSMETICS_PROFILE;
        this.MYTHICCOSMETICS_PROFILE_COSMETIC = SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC;
        this.MYTHICCOSMETICS_PROFILE_EQUIPPED = SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED;
    }

    /**
     * Looked up on each call instead of being stored, so building the schema does not require the
     * catalog, whose own constructor reads this schema.
     */
    public Catalog getCatalog() {
        return DefaultCatalog.DEFAULT_CATALOG;
    }

    public final List<Table<?>> getTables() {
        return Arrays.asList(SQLProfile.MYTHICCOSMETICS_PROFILE, SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC, SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED);
    }
}
