// Stand-in for the ModelEngine API: tracking data of a base backed by a Bukkit entity.
package com.ticxo.modelengine.api.entity.data;

import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.nms.entity.TrackedEntity;

import lombok.Getter;

/**
 * Holds the tracked entity: who sees the base's models.
 */
@Getter
public class BukkitEntityData implements EntityData {

    private final BaseEntity<?> base;
    private final TrackedEntity tracked = new TrackedEntity();

    public BukkitEntityData(BaseEntity<?> base) {
        this.base = base;
    }
}
