// Stand-in for the Nexo API: the loaded Nexo items by id.
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filled by the Nexo stand-in plug-in from its item files.
 */
public final class NexoItems {

    private static volatile Map<String, ItemBuilder> items = Collections.emptyMap();

    private NexoItems() {}

    /** The item with this id, or null. */
    public static ItemBuilder itemFromId(String id) {
        return id == null ? null : items.get(id);
    }

    /** Replaces every loaded item at once; used by the stand-in plug-in's loader. */
    public static void replaceItems(Map<String, ItemBuilder> loaded) {
        items = Collections.unmodifiableMap(new LinkedHashMap<>(loaded));
    }
}
