// Stand-in for the ModelEngine API: a base entity and the models it carries.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * Models are kept by blueprint name, so one blueprint is carried at most once. Registered with
 * ModelEngineAPI under the base's UUID while it lives.
 */
public class ModeledEntity {

    @Getter private final BaseEntity<?> base;
    private final Map<String, ActiveModel> models = new LinkedHashMap<>();
    @Getter @Setter private boolean baseEntityVisible = true;
    /** Whether the models are kept when the base is saved with its world. */
    @Getter @Setter private boolean saved = true;
    @Getter private boolean destroyed;

    public ModeledEntity(BaseEntity<?> base) {
        this.base = base;
    }

    /**
     * Puts a model on this entity.
     *
     * @param overrideHitbox whether the model's hitbox replaces the base's (kept only as asked)
     * @return the model carried before under the same blueprint name, now taken off but not destroyed
     */
    public Optional<ActiveModel> addModel(ActiveModel model, boolean overrideHitbox) {
        if (destroyed) {
            throw new IllegalStateException("modeled entity " + base.getUUID() + " is destroyed");
        }
        if (model.isDestroyed()) {
            throw new IllegalStateException("model " + model.getBlueprint().getName() + " is destroyed");
        }
        ActiveModel previous = models.put(model.getBlueprint().getName(), model);
        model.setModeledEntity(this);
        if (previous == null || previous == model) {
            return Optional.empty();
        }
        previous.setModeledEntity(null);
        return Optional.of(previous);
    }

    /** Takes a model off without destroying it. */
    public Optional<ActiveModel> removeModel(String modelId) {
        ActiveModel removed = models.remove(modelId);
        if (removed != null && removed.getModeledEntity() == this) {
            removed.setModeledEntity(null);
        }
        return Optional.ofNullable(removed);
    }

    public Optional<ActiveModel> getModel(String modelId) {
        return Optional.ofNullable(models.get(modelId));
    }

    /** A read-only view; it changes as models are added and removed. */
    public Map<String, ActiveModel> getModels() {
        return Collections.unmodifiableMap(models);
    }

    /** Destroys every model, then this entity, and drops its registration. Safe to call twice. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (ActiveModel model : new ArrayList<>(models.values())) {
            model.destroy();
        }
        models.clear();
        ModelEngineAPI.unregister(this);
    }

    /** Moves every model's animations on by one tick. */
    public void tick() {
        for (ActiveModel model : new ArrayList<>(models.values())) {
            model.getAnimationHandler().tick();
        }
    }

    @Override
    public String toString() {
        return "ModeledEntity[" + base.getUUID() + (destroyed ? ", destroyed" : "") + ", base " + (baseEntityVisible ? "visible" : "hidden")
                + ", models " + models.values() + "]";
    }
}
