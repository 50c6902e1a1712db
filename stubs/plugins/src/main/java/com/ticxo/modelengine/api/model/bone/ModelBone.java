// Stand-in for the ModelEngine API: one bone of an active model with its behaviours.
package com.ticxo.modelengine.api.model.bone;

import com.ticxo.modelengine.api.generator.blueprint.BlueprintBone;
import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

/**
 * Built from a blueprint bone when the active model is created; each behaviour type of the
 * blueprint bone gets one behaviour instance.
 */
public class ModelBone {

    @Getter private final String boneId;
    @Getter private final ActiveModel activeModel;
    private final Map<BoneBehaviorType<?>, BoneBehavior> behaviors = new LinkedHashMap<>();

    public ModelBone(ActiveModel activeModel, BlueprintBone blueprint) {
        this.activeModel = activeModel;
        this.boneId = blueprint.name();
        for (BoneBehaviorType<?> type : blueprint.behaviors()) {
            behaviors.put(type, type.create(this));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends BoneBehavior> Optional<T> getBoneBehavior(BoneBehaviorType<T> type) {
        return Optional.ofNullable((T) behaviors.get(type));
    }
}
