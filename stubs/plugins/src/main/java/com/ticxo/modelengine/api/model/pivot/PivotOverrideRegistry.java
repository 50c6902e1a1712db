// Stand-in for the ModelEngine API: one pivot override per entity.
package com.ticxo.modelengine.api.model.pivot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;

/**
 * Hands out the same override for the same entity.
 */
public class PivotOverrideRegistry {

    private final Map<UUID, PivotOverride> overrides = new ConcurrentHashMap<>();

    public PivotOverride getOrCreate(Entity entity) {
        return overrides.computeIfAbsent(entity.getUniqueId(), PivotOverride::new);
    }
}
