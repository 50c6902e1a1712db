// Stand-in for the ModelEngine API: blueprints, modeled entities and the handlers, all in one place.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.entity.BukkitEntity;
import com.ticxo.modelengine.api.entity.BukkitPlayer;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;
import com.ticxo.modelengine.api.model.pivot.PivotOverrideRegistry;
import com.ticxo.modelengine.api.nms.entity.EntityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Blueprints are loaded by the ModelEngine stand-in plug-in from its data folder; modeled
 * entities are kept by their base's UUID and ticked by that plug-in every server tick.
 */
public final class ModelEngineAPI {

    private static final Map<String, ModelBlueprint> BLUEPRINTS = new ConcurrentHashMap<>();
    private static final Map<UUID, ModeledEntity> MODELED_ENTITIES = new ConcurrentHashMap<>();
    private static final EntityHandler ENTITY_HANDLER = new EntityHandler();
    private static final PivotOverrideRegistry PIVOT_OVERRIDES = new PivotOverrideRegistry();
    private static volatile Plugin plugin;

    private ModelEngineAPI() {}

    /** The blueprint with this id (ids ignore case), or null. */
    public static ModelBlueprint getBlueprint(String id) {
        return id == null ? null : BLUEPRINTS.get(id.toLowerCase(Locale.ROOT));
    }

    public static ActiveModel createActiveModel(ModelBlueprint blueprint) {
        return new ActiveModel(Objects.requireNonNull(blueprint, "blueprint"));
    }

    /** A modeled entity on a Bukkit entity (a player gets a player base). */
    public static ModeledEntity createModeledEntity(Entity entity) {
        return createModeledEntity(entity instanceof Player player ? new BukkitPlayer(player) : new BukkitEntity(entity));
    }

    /**
     * Registers a new modeled entity under the base's UUID. One registered there before is
     * destroyed.
     */
    public static ModeledEntity createModeledEntity(BaseEntity<?> base) {
        ModeledEntity modeledEntity = new ModeledEntity(base);
        ModeledEntity previous = MODELED_ENTITIES.put(base.getUUID(), modeledEntity);
        if (previous != null) {
            previous.destroy();
        }
        return modeledEntity;
    }

    /** Every registered modeled entity. */
    public static List<ModeledEntity> getModeledEntities() {
        return new ArrayList<>(MODELED_ENTITIES.values());
    }

    public static ModeledEntity getModeledEntity(Entity entity) {
        return getModeledEntity(entity.getUniqueId());
    }

    public static ModeledEntity getModeledEntity(UUID uniqueId) {
        return uniqueId == null ? null : MODELED_ENTITIES.get(uniqueId);
    }

    /** Drops and destroys the modeled entity under this UUID. */
    public static ModeledEntity removeModeledEntity(UUID uniqueId) {
        ModeledEntity removed = MODELED_ENTITIES.remove(uniqueId);
        if (removed != null) {
            removed.destroy();
        }
        return removed;
    }

    public static EntityHandler getEntityHandler() {
        return ENTITY_HANDLER;
    }

    public static PivotOverrideRegistry getPivotOverrideRegistry() {
        return PIVOT_OVERRIDES;
    }

    /** The enabled ModelEngine stand-in plug-in, or null. */
    public static Plugin getPlugin() {
        return plugin;
    }

    /** Called by the stand-in plug-in when it enables (with itself) and disables (with null). */
    public static void setPlugin(Plugin owner) {
        plugin = owner;
    }

    /** Adds or replaces a blueprint; used by the stand-in plug-in's loader. */
    public static void registerBlueprint(ModelBlueprint blueprint) {
        BLUEPRINTS.put(blueprint.getName().toLowerCase(Locale.ROOT), blueprint);
    }

    public static void clearBlueprints() {
        BLUEPRINTS.clear();
    }

    /** Drops a destroyed modeled entity's registration if it is still the registered one. */
    public static void unregister(ModeledEntity modeledEntity) {
        MODELED_ENTITIES.remove(modeledEntity.getBase().getUUID(), modeledEntity);
    }

    /** Moves every modeled entity's animations on by one tick. */
    public static void tick() {
        for (ModeledEntity modeledEntity : new ArrayList<>(MODELED_ENTITIES.values())) {
            if (!modeledEntity.isDestroyed()) {
                modeledEntity.tick();
            }
        }
    }

    /** Destroys every modeled entity; used when the stand-in plug-in disables. */
    public static void destroyAll() {
        for (UUID uniqueId : new ArrayList<>(MODELED_ENTITIES.keySet())) {
            removeModeledEntity(uniqueId);
        }
    }
}
