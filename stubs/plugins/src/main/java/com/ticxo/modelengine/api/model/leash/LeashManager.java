// Stand-in for the ModelEngine API: leashes from a model's bones to entities.
package com.ticxo.modelengine.api.model.leash;

import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;

/**
 * Keeps which entity each bone is leashed to. A bone the model does not have takes no leash.
 */
public class LeashManager {

    private final ActiveModel model;
    private final Map<String, UUID> leashes = new LinkedHashMap<>();

    public LeashManager(ActiveModel model) {
        this.model = model;
    }

    /**
     * @return whether the leash was connected
     */
    public boolean connectLeash(Entity entity, String boneId) {
        if (model.isDestroyed() || !model.getBones().containsKey(boneId)) {
            return false;
        }
        leashes.put(boneId, entity.getUniqueId());
        return true;
    }

    /** Bone id to the entity it is leashed to. */
    public Map<String, UUID> getLeashes() {
        return Collections.unmodifiableMap(leashes);
    }

    /** Drops every leash. */
    public void disconnectAll() {
        leashes.clear();
    }
}
