// Stand-in for the ModelEngine API: one live instance of a blueprint, with its bones and animations.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.animation.AnimationHandler;
import com.ticxo.modelengine.api.generator.blueprint.BlueprintBone;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.bone.ModelBone;
import com.ticxo.modelengine.api.model.leash.LeashManager;
import com.ticxo.modelengine.api.model.pivot.PivotOverride;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * Made by ModelEngineAPI.createActiveModel and shown once a modeled entity holds it. A destroyed
 * model plays nothing and leaves the modeled entity that held it.
 */
@Getter
public class ActiveModel {

    private final ModelBlueprint blueprint;
    private final Map<String, ModelBone> bones;
    private final AnimationHandler animationHandler;
    private final LeashManager leashManager;
    @Setter private boolean canHurt = true;
    @Setter private boolean hitboxVisible = true;
    @Setter private boolean shadowVisible = true;
    @Setter private PivotOverride pivotOverride;
    /** The modeled entity holding this model, or null. */
    @Setter private ModeledEntity modeledEntity;
    private boolean destroyed;

    public ActiveModel(ModelBlueprint blueprint) {
        this.blueprint = blueprint;
        Map<String, ModelBone> made = new LinkedHashMap<>();
        for (BlueprintBone bone : blueprint.getBones().values()) {
            made.put(bone.name(), new ModelBone(this, bone));
        }
        this.bones = Collections.unmodifiableMap(made);
        this.animationHandler = new AnimationHandler(this);
        this.leashManager = new LeashManager(this);
    }

    /** Empty once the model is destroyed. */
    public Optional<LeashManager> getLeashManager() {
        return destroyed ? Optional.empty() : Optional.of(leashManager);
    }

    /** Stops its animations and leashes and takes it off its modeled entity. Safe to call twice. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        animationHandler.forceStopAllAnimations();
        leashManager.disconnectAll();
        ModeledEntity holder = modeledEntity;
        modeledEntity = null;
        if (holder != null && holder.getModels().get(blueprint.getName()) == this) {
            holder.removeModel(blueprint.getName());
        }
    }

    @Override
    public String toString() {
        return blueprint.getName() + (destroyed ? " (destroyed)" : " playing " + animationHandler.getAnimations().values());
    }
}
