/*
 * Renders ModelEngine accessory models on players and on wardrobe mannequins, looping the
 * animation named by the accessory's state. For a player, equip builds the model on a FakeEntity
 * created from the player and the accessory's offset and anchor, then records the result by player
 * UUID; remove and unload tear those records down. Because equip calls remove first, each player
 * holds at most one tracked accessory. Mannequins use a preview ArmorStand anchor, placed by
 * rotating the accessory offset. All teardown goes through removeModeledEntity, which detaches and
 * destroys each model, retries a destroy one tick later after a ConcurrentModificationException,
 * and logs other failures instead of rethrowing them.
 */
package io.lumine.cosmetics.types.modelengine;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.property.SimpleProperty;
import com.ticxo.modelengine.api.entity.data.BukkitEntityData;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.players.wardrobe.MannequinPreviewAnchorUtil;
import io.lumine.cosmetics.util.VectorRotationUtil;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

class ModelEngineAccessoryRenderer {
    private final MCCosmeticsPlugin plugin;
    /**
     * Maps a player's UUID to the modeled entity built for their accessory; unload iterates over a
     * copy of its entries rather than the live map.
     */
    private final Map<UUID, ModeledEntity> renderedAccessories = new ConcurrentHashMap<>();

    ModelEngineAccessoryRenderer(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
    }

    void equip(Player player, MEGAccessory accessory) {
        // The old accessory is cleared before any lookup, so a missing blueprint or animation
        // leaves the player with nothing rendered rather than the previous model.
        remove(player);
        ModelBlueprint blueprint = ModelEngineAPI.getBlueprint(accessory.getModelId());
        if (blueprint == null) {
            return;
        }
        // The accessory's state string is the key into the blueprint's animations; an unknown
        // state ends the equip here with no model created.
        BlueprintAnimation animation = blueprint.getAnimations().get(accessory.getState());
        if (animation == null) {
            return;
        }

        ActiveModel activeModel = ModelEngineAPI.createActiveModel(blueprint);
        SimpleProperty property = new SimpleProperty(activeModel, animation, 1.0D, 0.0D, 1.0D);
        // Forcing loop and override mode keeps the chosen state playing for as long as the
        // accessory is worn.
        property.setForceLoopMode(BlueprintAnimation.LoopMode.LOOP);
        property.setForceOverride(BlueprintAnimation.OverrideMode.OVERRIDE);
        activeModel.getAnimationHandler().playAnimation(property, true);
        activeModel.setCanHurt(false);

        if (accessory.isAttached()) {
            // Attached accessories take their pivot from the registry entry for the player.
            activeModel.setPivotOverride(ModelEngineAPI.getPivotOverrideRegistry().getOrCreate(player));
        }

        // Whatever modeled entity ModelEngine already tracks for the player has its models
        // destroyed and is removed by the player's UUID before the fake entity is modeled.
        ModeledEntity existingModeledEntity = ModelEngineAPI.getModeledEntity(player);
        if (existingModeledEntity != null) {
            removeModeledEntity(player.getUniqueId(), existingModeledEntity, describe(player), "remove existing modeled entity");
        }

        FakeEntity fakeEntity = new FakeEntity(player, accessory.getOffset(), accessory.getAnchor());
        fakeEntity.setCollidableWith(player, false);
        ModeledEntity modeledEntity = ModelEngineAPI.createModeledEntity(fakeEntity);
        modeledEntity.getBase().getBodyRotationController().setPlayerMode(true);
        modeledEntity.setBaseEntityVisible(true);
        // Clears any forced invisibility on the player, so the player stays visible alongside the
        // accessory.
        ModelEngineAPI.getEntityHandler().setForcedInvisible(player, false);

        // The forced pairing is only added when the base data is Bukkit entity data; other data
        // types skip it.
        if (modeledEntity.getBase().getData() instanceof BukkitEntityData data) {
            data.getTracked().addForcedPairing(player.getUniqueId());
        }

        // If adding the model displaces one already on the entity, the displaced model is
        // destroyed so it does not linger.
        modeledEntity.addModel(activeModel, false)
                .ifPresent(replaced -> destroyActiveModel(replaced, describe(player), "destroy replaced accessory model"));

        // A leash is connected only when the accessory is leashed, names a bone, and the model
        // provides a leash manager.
        if (accessory.isLeashed() && accessory.getLeashBone() != null) {
            activeModel.getLeashManager().ifPresent(leashManager -> leashManager.connectLeash(player, accessory.getLeashBone()));
        }

        // Recording happens last, so every early return above leaves no map entry for the player.
        renderedAccessories.put(player.getUniqueId(), modeledEntity);
    }

    void remove(Player player) {
        // Taking the entry out of the map before cleanup means a second call for the same player
        // returns at once.
        ModeledEntity rendered = renderedAccessories.remove(player.getUniqueId());
        if (rendered == null) {
            return;
        }
        removeModeledEntity(player.getUniqueId(), rendered, describe(player), "remove rendered accessory");
    }

    void unload() {
        // Cleanup runs over a snapshot of the entries, and the map is cleared only once every
        // entry has been handled.
        new ArrayList<>(renderedAccessories.entrySet()).forEach(entry -> {
            removeModeledEntity(entry.getKey(), entry.getValue(), "player '" + entry.getKey() + "'", "remove rendered accessory");
        });
        renderedAccessories.clear();
    }

    // Mannequin methods

    void equipMannequin(Mannequin mannequin, EquippedCosmetic cosmetic) {
        Cosmetic cosmeticType = cosmetic.getCosmetic();
        if (!(cosmeticType instanceof MEGAccessory)) {
            return;
        }

        MEGAccessory accessory = (MEGAccessory) cosmeticType;
        ModelBlueprint blueprint = ModelEngineAPI.getBlueprint(accessory.getModelId());
        if (blueprint == null) {
            return;
        }
        BlueprintAnimation animation = blueprint.getAnimations().get(accessory.getState());
        if (animation == null) {
            return;
        }
        // The mannequin is flagged for cleanup only after the blueprint and animation checks have
        // passed.
        mannequin.setCleanupWhenDone(MEGAccessory.class);
        // Without an anchor there is nothing to carry the model, so equipping stops before any
        // model is created.
        ArmorStand anchor = MannequinPreviewAnchorUtil.getOrCreate(plugin, mannequin, MEGAccessory.class);
        if (anchor == null) {
            return;
        }

        ActiveModel activeModel = ModelEngineAPI.createActiveModel(blueprint);
        SimpleProperty property = new SimpleProperty(activeModel, animation, 1.0D, 0.0D, 1.0D);
        property.setForceLoopMode(BlueprintAnimation.LoopMode.LOOP);
        property.setForceOverride(BlueprintAnimation.OverrideMode.OVERRIDE);
        activeModel.getAnimationHandler().playAnimation(property, true);
        activeModel.setCanHurt(false);

        if (accessory.isAttached()) {
            activeModel.setPivotOverride(ModelEngineAPI.getPivotOverrideRegistry().getOrCreate(anchor));
        }

        // The anchor is moved to the rotated offset position and given that location's yaw and
        // pitch, so the model faces the same way.
        Location anchorLocation = resolvePreviewAnchorLocation(mannequin, accessory);
        anchor.teleport(anchorLocation);
        anchor.setRotation(anchorLocation.getYaw(), anchorLocation.getPitch());
        // The anchor's modeled entity is reused if present and created with a hidden base
        // otherwise; its existing models are destroyed before the new one is added, leaving one
        // accessory per mannequin.
        ModeledEntity modeledEntity = ModelEngineAPI.getModeledEntity(anchor.getUniqueId());
        if (modeledEntity == null) {
            modeledEntity = ModelEngineAPI.createModeledEntity(anchor);
            modeledEntity.setBaseEntityVisible(false);
        }
        String owner = "mannequin '" + mannequin.getUniqueId() + "'";
        detachAndDestroyModeledEntityModels(modeledEntity, owner);
        modeledEntity.addModel(activeModel, false)
                .ifPresent(replaced -> destroyActiveModel(replaced, owner, "destroy replaced mannequin accessory model"));
    }

    void unequipMannequin(Mannequin mannequin) {
        ArmorStand anchor = MannequinPreviewAnchorUtil.find(plugin, mannequin, MEGAccessory.class);
        if (anchor != null) {
            UUID anchorId = anchor.getUniqueId();
            // Removal by the anchor's id runs even when no modeled entity is found, and the anchor
            // itself is removed whether or not one was found.
            removeModeledEntity(anchorId, ModelEngineAPI.getModeledEntity(anchorId), "mannequin '" + mannequin.getUniqueId() + "'", "remove mannequin accessory");
        }
        MannequinPreviewAnchorUtil.remove(plugin, mannequin, MEGAccessory.class);
    }

    private void removeModeledEntity(UUID uniqueId, ModeledEntity modeledEntity, String owner, String action) {
        // Detaching is skipped for a null or already destroyed entity, but the ModelEngine removal
        // by UUID below always runs.
        if (modeledEntity != null && !modeledEntity.isDestroyed()) {
            detachAndDestroyModeledEntityModels(modeledEntity, owner);
        }
        tryCleanup(owner, action + " from ModelEngine", () -> ModelEngineAPI.removeModeledEntity(uniqueId));
    }

    private void detachAndDestroyModeledEntityModels(ModeledEntity modeledEntity, String owner) {
        List<String> modelIds;
        try {
            // The keys are copied so that removing models does not change the collection being
            // looped over; if they cannot be read, no model is destroyed.
            modelIds = new ArrayList<>(modeledEntity.getModels().keySet());
        } catch (Throwable throwable) {
            logCleanupFailure(owner, "read modeled entity models", throwable);
            return;
        }

        for (String modelId : modelIds) {
            ActiveModel model = null;
            try {
                // When removing yields nothing or throws, the model is read in place instead, so
                // it can still be destroyed.
                model = modeledEntity.removeModel(modelId).orElse(null);
            } catch (Throwable throwable) {
                logCleanupFailure(owner, "detach modeled entity model '" + modelId + "'", throwable);
            }
            if (model == null) {
                try {
                    model = modeledEntity.getModel(modelId).orElse(null);
                } catch (Throwable throwable) {
                    logCleanupFailure(owner, "read modeled entity model '" + modelId + "'", throwable);
                }
            }
            destroyActiveModel(model, owner, "destroy modeled entity model '" + modelId + "'");
        }
    }

    private void destroyActiveModel(ActiveModel model, String owner, String action) {
        // Null and already destroyed models are ignored, which makes repeated cleanup calls
        // harmless.
        if (model == null || model.isDestroyed()) {
            return;
        }

        try {
            model.destroy();
        } catch (ConcurrentModificationException exception) {
            logModelEngineConcurrentCleanup(owner, action);
            scheduleDestroyRetry(owner, action, () -> {
                if (!model.isDestroyed()) {
                    model.destroy();
                }
            });
        } catch (Throwable throwable) {
            logCleanupFailure(owner, action, throwable);
        }
    }

    private void scheduleDestroyRetry(String owner, String action, Runnable retry) {
        // While the plugin is not enabled, no retry is scheduled and the model is left as it is.
        if (!plugin.isEnabled()) {
            return;
        }

        // The retry runs one tick later on the main thread through tryCleanup, so a second
        // ConcurrentModificationException is only logged and not rescheduled.
        Schedulers.sync().runLater(() -> tryCleanup(owner, action + " retry", retry), 1L);
    }

    /**
     * Catches every Throwable and logs it, so a failing cleanup step never stops the steps that
     * follow it.
     */
    private void tryCleanup(String owner, String action, Runnable cleanup) {
        try {
            cleanup.run();
        } catch (ConcurrentModificationException exception) {
            logModelEngineConcurrentCleanup(owner, action);
        } catch (Throwable throwable) {
            logCleanupFailure(owner, action, throwable);
        }
    }

    private void logModelEngineConcurrentCleanup(String owner, String action) {
        Log.warn("ModelEngine hit a concurrent cleanup issue while trying to " + action + " for ModelEngine accessory on " + owner + ". Cleanup will continue.");
    }

    private void logCleanupFailure(String owner, String action, Throwable throwable) {
        Log.warn("Could not " + action + " for ModelEngine accessory on " + owner + ".");
        throwable.printStackTrace();
    }

    private String describe(Player player) {
        return "player '" + player.getName() + "'";
    }

    /**
     * The accessory's yaw is added to the mannequin's before the single rotation: an offset yaw of
     * 90 degrees on a mannequin at 45 degrees rotates by 135 degrees, about 2.356 radians.
     */
    private Location resolvePreviewAnchorLocation(Mannequin mannequin, MEGAccessory accessory) {
        Location location = mannequin.getLocation().clone();
        Vector baseOffset = accessory.getOffset().getLocus().toVector();
        double yaw = Math.toRadians(accessory.getOffset().getDirection().getYaw());
        double pitch = Math.toRadians(accessory.getOffset().getDirection().getPitch());

        Vector rotatedOffset;
        // HEAD anchors apply the summed pitch first and then the summed yaw, using the location's
        // yaw and pitch; other anchors use the mannequin's rotation and ignore pitch entirely.
        if (accessory.getAnchor() == ModelAnchor.HEAD) {
            double mannequinYaw = Math.toRadians(location.getYaw());
            double mannequinPitch = Math.toRadians(location.getPitch());
            rotatedOffset = VectorRotationUtil.rotateYaw(VectorRotationUtil.rotatePitch(baseOffset.clone(), pitch + mannequinPitch), yaw + mannequinYaw);
        } else {
            double mannequinYaw = Math.toRadians(mannequin.getRotation());
            rotatedOffset = VectorRotationUtil.rotateYaw(baseOffset.clone(), yaw + mannequinYaw);
        }

        // Adding to the cloned location leaves the location returned by the mannequin unchanged.
        return location.add(rotatedOffset);
    }
}
