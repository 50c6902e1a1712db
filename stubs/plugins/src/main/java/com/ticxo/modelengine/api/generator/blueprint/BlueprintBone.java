// Stand-in for the ModelEngine API: one bone of a blueprint and the behaviours it carries.
package com.ticxo.modelengine.api.generator.blueprint;

import com.ticxo.modelengine.api.model.bone.BoneBehaviorType;

import java.util.List;

/**
 * @param name      the bone's id
 * @param behaviors what an active bone built from it gets, such as a player limb
 */
public record BlueprintBone(String name, List<BoneBehaviorType<?>> behaviors) {

    public BlueprintBone {
        behaviors = List.copyOf(behaviors);
    }
}
