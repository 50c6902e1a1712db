/*
 * Runs one emote for one player by building a ModelEngine model on a custom base entity at the
 * player's spot and playing one blueprint animation on it. start checks the configured model and
 * animation before any side effect, then hides the player's other cosmetics and body, optionally
 * freezes movement, pairs the player with the model, plays the animation and may open a self-view
 * camera ticked every server tick. requestStop unequips when the reason asks for it and hands the
 * reason to the manager's stopSession. stop tears down the camera, pairing and models, then always
 * restores visibility, speeds and hidden cosmetics in its finally block. The cleanedUp flag makes
 * stop run at most once and quiets every scheduled task afterwards.
 */
package io.lumine.cosmetics.types.emotes;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.property.SimpleProperty;
import com.ticxo.modelengine.api.entity.data.BukkitEntityData;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;
import com.ticxo.modelengine.api.model.bone.BoneBehaviorTypes;
import com.ticxo.modelengine.api.model.bone.ModelBone;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.manager.HideableCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEmoteHelper;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.util.VectorRotationUtil;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

/**
 * Owns the model resources created while one player is performing one emote.
 */
public class PlayerAnimationSession {
    /**
     * Per-axis tolerance in blocks; a move target this close to the locked spot counts as no
     * movement, so turning the head alone passes untouched.
     */
    private static final double MOVEMENT_EPSILON = 1.0E-4;
    /**
     * Blocks the mount point sits behind the camera, measured along the camera's facing.
     */
    private static final double SELF_CAMERA_MOUNT_BACK_OFFSET = 2.0;
    /**
     * Compared against a squared distance, so teleports landing within 4 blocks of the expected
     * mount point are accepted.
     */
    private static final double SELF_CAMERA_TELEPORT_TOLERANCE_SQUARED = 16.0;
    private final EmoteManager manager;
    private final MCCosmeticsPlugin plugin;
    private final CosmeticProfile profile;
    private final Emote emote;
    private final Player player;
    /**
     * Captured once at construction; it anchors the movement lock, the camera base, the model base
     * and the final teleport back.
     */
    private final Location lockedLocation;
    /**
     * Read once at construction: the locus is a local offset rotated by the base yaw, the
     * direction's yaw is added to the base yaw and its pitch replaces the base pitch.
     */
    private final Orient cameraOffset;
    /**
     * Filled by suspendRenderedCosmetics with one entry per hidden equipped cosmetic, so a manager
     * may appear more than once and is then shown more than once.
     */
    private final List<HideableCosmetic> hiddenCosmetics = new ArrayList<>();
    private ModeledEntity modeledEntity;
    private ActiveModel activeModel;
    /**
     * True only after a forced pairing was added, so unpairing never removes a pairing this
     * session did not add.
     */
    private boolean selfPaired;
    /**
     * Active means the per-tick update should run; Started means a camera start was attempted and
     * the player must be moved back to the locked spot.
     */
    private boolean selfCameraActive;
    private boolean selfCameraStarted;
    /**
     * Set at the very start of stop; afterwards stop and requestStop do nothing and the repeating
     * and delayed tasks end or skip their work.
     */
    private boolean cleanedUp;
    /**
     * Boxed so null means "not captured yet"; restore steps skip any value that is still null.
     */
    private Boolean previousInvisible;
    /**
     * Stays null for emotes that allow movement, so restoreMovementLock leaves speeds alone for
     * them.
     */
    private Float previousWalkSpeed;
    private Float previousFlySpeed;

    public PlayerAnimationSession(EmoteManager manager, CosmeticProfile profile, Emote emote) {
        this.manager = manager;
        this.plugin = manager.getPlugin();
        this.profile = profile;
        this.emote = emote;
        this.player = profile.getPlayer();
        this.lockedLocation = player.getLocation().clone();
        this.cameraOffset = this.plugin.getConfiguration().getEmoteCameraOffset();
    }

    /**
     * Each failed check returns before the player is touched; only the try block's later steps
     * change player or model state.
     */
    public EmoteStartResult start() {
        String modelId = emote.getModelId(player);
        if (modelId == null || modelId.isBlank()) {
            return EmoteStartResult.MODEL_NOT_CONFIGURED;
        }

        String animationId = emote.getAnimationId(player);
        if (animationId == null || animationId.isBlank()) {
            return EmoteStartResult.ANIMATION_NOT_CONFIGURED;
        }

        try {
            var blueprint = ModelEngineAPI.getBlueprint(modelId);
            if (blueprint == null) {
                return EmoteStartResult.MODEL_NOT_FOUND;
            }

            BlueprintAnimation animation = blueprint.getAnimations().get(animationId);
            if (animation == null) {
                return EmoteStartResult.ANIMATION_NOT_FOUND;
            }

            // Side effects start here; if anything below throws, the catch runs stop, whose
            // restore steps only undo state that was actually captured.
            suspendRenderedCosmetics();
            applyMovementLock();
            // Clears any modeled entity ModelEngine already tracks for this player, so the new one
            // does not collide with it.
            removeExistingModeledEntity(EmoteStopReason.REPLACED);

            activeModel = ModelEngineAPI.createActiveModel(blueprint);
            activeModel.setCanHurt(false);
            activeModel.setHitboxVisible(false);
            activeModel.setShadowVisible(false);

            // The base is anchored at the locked location and carries the emote's move and look
            // permissions.
            PlayerAnimationEntity base = new PlayerAnimationEntity(player, lockedLocation, emote.isCanMove(), emote.isCanLook());
            modeledEntity = ModelEngineAPI.createModeledEntity(base);
            modeledEntity.getBase().getBodyRotationController().setPlayerMode(true);
            modeledEntity.setBaseEntityVisible(false);
            modeledEntity.setSaved(false);
            pairPlayerWithOwnModel();
            hideBasePlayer();
            // Any model handed back by addModel is destroyed at once, leaving only the emote model
            // attached.
            modeledEntity.addModel(activeModel, false).ifPresent(ActiveModel::destroy);
            // Skins are applied after addModel so the model's bones already exist.
            applyPlayerTexture(activeModel);

            SimpleProperty property = new SimpleProperty(activeModel, animation, emote.getLerpIn(), emote.getLerpOut(), emote.getSpeed());
            // An absent override keeps the blueprint's loop mode; true forces LOOP and false
            // forces ONCE.
            emote.getLoopOverride().ifPresent(loop -> property.setForceLoopMode(loop
                    ? BlueprintAnimation.LoopMode.LOOP
                    : BlueprintAnimation.LoopMode.ONCE));
            property.setForceOverride(BlueprintAnimation.OverrideMode.OVERRIDE);
            // The end callback is posted to the sync scheduler so the stop request runs on the
            // main thread.
            property.setOnEndTask(() -> Schedulers.sync().run(() -> requestStop(EmoteStopReason.ANIMATION_END)));
            activeModel.getAnimationHandler().playAnimation(property, true);

            // The fallback timer covers non-looping animations in case the end callback never
            // fires.
            startSelfCamera();
            scheduleFallbackStop(animation, property);
            return EmoteStartResult.SUCCESS;
        } catch (Throwable throwable) {
            Log.warn("Could not start emote '" + emote.getId() + "' for player '" + player.getName() + "'.");
            throwable.printStackTrace();
            stop(EmoteStopReason.START_FAILED);
            return EmoteStartResult.START_FAILED;
        }
    }

    /**
     * A null method matches any emote; otherwise only the emote's configured quit method ends it.
     */
    public void requestQuit(QuitMethod method) {
        if (method == null || emote.getQuitMethod() == method) {
            requestStop(EmoteStopReason.QUIT_CONTROL);
        }
    }

    /**
     * Does no cleanup itself; it only unequips when the reason is flagged for it and the emote is
     * still equipped, then delegates to the manager.
     */
    public void requestStop(EmoteStopReason reason) {
        if (cleanedUp) {
            return;
        }
        if (reason.isUnequipProfile() && profile.isEquipped(emote)) {
            profile.unequip(emote);
        }
        manager.stopSession(profile, reason);
    }

    public void stop(EmoteStopReason reason) {
        if (cleanedUp) {
            return;
        }
        // Set before teardown so any re-entrant call during cleanup returns at once.
        cleanedUp = true;

        // The camera is stopped and the player teleported back before the pairing and models go;
        // each step catches its own failure so later steps still run.
        try {
            tryCleanup("stop emote self camera", this::stopSelfCamera);
            tryCleanup("restore emote self camera position", this::restoreSelfCameraPosition);
            tryCleanup("unpair player from emote model", this::unpairPlayerFromOwnModel);
            detachAndDestroyActiveModel(reason);
            destroyModeledEntity(modeledEntity, reason, "destroy emote modeled entity");
            // Runs after this session's entity is destroyed, catching any other entity ModelEngine
            // still has registered for the player.
            removeExistingModeledEntity(reason);
        } finally {
            activeModel = null;
            modeledEntity = null;
            restoreBasePlayer();
            restoreMovementLock();
            restoreRenderedCosmetics();
        }
    }

    /**
     * While the self camera is started every move goes through unchanged except that velocity is
     * zeroed; the position lock below does not apply then.
     */
    public void handleMove(PlayerMoveEvent event) {
        if (selfCameraStarted) {
            event.getPlayer().setVelocity(new Vector());
            return;
        }

        if (emote.isCanMove() || event.getTo() == null) {
            return;
        }

        Location to = event.getTo();
        // All three axes must be within the epsilon; for example a move of 0.00005 on x passes,
        // while a move of 0.2 on x is pulled back.
        if (Math.abs(to.getX() - lockedLocation.getX()) < MOVEMENT_EPSILON
                && Math.abs(to.getY() - lockedLocation.getY()) < MOVEMENT_EPSILON
                && Math.abs(to.getZ() - lockedLocation.getZ()) < MOVEMENT_EPSILON) {
            return;
        }

        // The clone keeps the event's yaw and pitch, so only the position snaps back to the locked
        // spot.
        Location adjusted = to.clone();
        adjusted.setX(lockedLocation.getX());
        adjusted.setY(lockedLocation.getY());
        adjusted.setZ(lockedLocation.getZ());
        event.setTo(adjusted);
        event.getPlayer().setVelocity(new Vector());
    }

    /**
     * Returns true only during a started self camera, when the target is in the same world object
     * as the expected mount point and within the tolerance; for example 3 blocks away gives 9,
     * which is at most 16, while 5 blocks gives 25 and fails.
     */
    public boolean handleTeleport(PlayerTeleportEvent event) {
        if (!selfCameraStarted || event.getTo() == null) {
            return false;
        }

        Location to = event.getTo();
        Location expected = buildSelfCameraMountLocation();
        return expected.getWorld() == to.getWorld()
                && expected.distanceSquared(to) <= SELF_CAMERA_TELEPORT_TOLERANCE_SQUARED;
    }

    /**
     * Both player-limb and user-limb bones get this player's skin; bones with neither behavior are
     * left as they are.
     */
    private void applyPlayerTexture(ActiveModel model) {
        for (ModelBone bone : model.getBones().values()) {
            bone.getBoneBehavior(BoneBehaviorTypes.PLAYER_LIMB).ifPresent(limb -> limb.setTexture(player));
            bone.getBoneBehavior(BoneBehaviorTypes.USER_LIMB).ifPresent(limb -> limb.setTexture(player));
        }
    }

    /**
     * Without an emote helper no camera starts and the move and teleport handlers behave as if no
     * camera exists.
     */
    private void startSelfCamera() {
        VolatileEmoteHelper helper = getEmoteHelper();
        if (helper == null) return;

        try {
            // Started is set before startSelfView so that, if it throws, restoreSelfCameraPosition
            // still moves the player back; Active is set only after success.
            selfCameraStarted = true;
            helper.startSelfView(player, buildSelfCameraLocation());
            selfCameraActive = true;
            // Repeats every tick, is bound to the manager, and ends itself once the session is
            // cleaned up or the player goes offline.
            Schedulers.sync().runRepeating(task -> {
                if (cleanedUp || !player.isOnline()) {
                    task.terminate();
                    return;
                }
                tickSelfCamera();
            }, 1L, 1L).bindWith(manager);
        } catch (Throwable throwable) {
            stopSelfCamera();
            restoreSelfCameraPosition();
            logCleanupFailure("start emote self camera", throwable);
        }
    }

    /**
     * A failure turns the camera off for the rest of the session; the repeating task keeps running
     * but returns early because Active is false.
     */
    private void tickSelfCamera() {
        if (!selfCameraActive) return;
        VolatileEmoteHelper helper = getEmoteHelper();
        if (helper == null) return;

        try {
            helper.tickSelfView(player, buildSelfCameraLocation());
        } catch (Throwable throwable) {
            logCleanupFailure("update emote self camera", throwable);
            stopSelfCamera();
            restoreSelfCameraPosition();
        }
    }

    private void stopSelfCamera() {
        // Cleared before the helper call so ticking stops even if stopSelfView throws.
        selfCameraActive = false;
        VolatileEmoteHelper helper = getEmoteHelper();
        if (helper != null) {
            helper.stopSelfView(player);
        }
    }

    /**
     * Runs at most once per camera start; emotes that allow movement and offline players are not
     * teleported.
     */
    private void restoreSelfCameraPosition() {
        if (!selfCameraStarted) return;
        selfCameraStarted = false;
        if (emote.isCanMove() || !player.isOnline()) return;

        // The target is the locked spot placed in the player's current world, keeping passengers,
        // with velocity zeroed after the teleport.
        Location target = lockedLocation.clone();
        target.setWorld(player.getWorld());
        player.teleport(target, TeleportFlag.EntityState.RETAIN_PASSENGERS);
        player.setVelocity(new Vector());
    }

    /**
     * Looked up on each call; returns null when the registered helper for emotes is not an emote
     * helper.
     */
    private VolatileEmoteHelper getEmoteHelper() {
        VolatileCosmeticHelper helper = plugin.getVolatileCodeHandler().getCosmeticHelper(Emote.class);
        return helper instanceof VolatileEmoteHelper emoteHelper ? emoteHelper : null;
    }

    /**
     * The locus is rotated by the base yaw so the offset follows the player's facing; for example
     * base yaw 90 with a direction yaw of 180 gives a camera yaw of 270.
     */
    private Location buildSelfCameraLocation() {
        Location base = getCameraBaseLocation();
        Vector offset = VectorRotationUtil.rotateYaw(cameraOffset.getLocus().toVector(), Math.toRadians(base.getYaw()));
        Location camera = base.clone().add(offset);
        camera.setYaw(base.getYaw() + cameraOffset.getDirection().getYaw());
        camera.setPitch(cameraOffset.getDirection().getPitch());
        return camera;
    }

    /**
     * Pulls the camera point 2 blocks back along its facing; a camera at yaw 0 and pitch 0 faces
     * +Z, so the mount point lies 2 blocks toward -Z.
     */
    private Location buildSelfCameraMountLocation() {
        Location camera = buildSelfCameraLocation();
        return camera.clone().subtract(camera.getDirection().multiply(SELF_CAMERA_MOUNT_BACK_OFFSET));
    }

    /**
     * The locked spot is used once the camera has started or when the emote forbids movement; the
     * world always comes from the player's current location, and the player's own look is used
     * only while the camera has not started.
     */
    private Location getCameraBaseLocation() {
        Location current = player.getLocation();
        Location base = selfCameraStarted || !emote.isCanMove() ? lockedLocation.clone() : current.clone();
        base.setWorld(current.getWorld());
        if (emote.isCanLook() && !selfCameraStarted) {
            base.setYaw(current.getYaw());
            base.setPitch(current.getPitch());
        }
        return base;
    }

    /**
     * Looping animations get no fallback, since they would be stopped at an arbitrary point.
     */
    private void scheduleFallbackStop(BlueprintAnimation animation, SimpleProperty property) {
        if (property.getLoopMode() == BlueprintAnimation.LoopMode.LOOP) {
            return;
        }

        // Speed is clamped to at least 0.01 and taken as absolute; for example a length of 2.0
        // with lerp-out 0.5 at speed 1 gives 2.75 seconds, or 55 ticks.
        double speed = Math.max(0.01, Math.abs(emote.getSpeed()));
        double seconds = (animation.getLength() + emote.getLerpOut() + 0.25) / speed;
        long ticks = Math.max(1L, (long) Math.ceil(seconds * 20.0));
        Schedulers.sync().runLater(() -> {
            if (!cleanedUp && player.isOnline()) {
                requestStop(EmoteStopReason.ANIMATION_END);
            }
        }, ticks);
    }

    /**
     * Adds the player as a forced pairing on the base's tracker so the model is also shown to the
     * player; only Bukkit-backed base data supports this.
     */
    private void pairPlayerWithOwnModel() {
        if (modeledEntity == null) return;
        if (modeledEntity.getBase().getData() instanceof BukkitEntityData data) {
            data.getTracked().addForcedPairing(player.getUniqueId());
            selfPaired = true;
        }
    }

    private void unpairPlayerFromOwnModel() {
        if (selfPaired
                && modeledEntity != null
                && modeledEntity.getBase().getData() instanceof BukkitEntityData data) {
            data.getTracked().removeForcedPairing(player.getUniqueId());
        }
        selfPaired = false;
    }

    /**
     * The original invisibility is captured only once, and Bukkit invisibility is set only if the
     * player was not already invisible.
     */
    private void hideBasePlayer() {
        if (previousInvisible == null) {
            previousInvisible = player.isInvisible();
        }
        if (!previousInvisible) {
            player.setInvisible(true);
        }
        ModelEngineAPI.getEntityHandler().setForcedInvisible(player, true);
        // ModelEngine forced invisibility is applied again one tick later unless the session has
        // ended or the player left.
        Schedulers.sync().runLater(() -> {
            if (!cleanedUp && player.isOnline()) {
                ModelEngineAPI.getEntityHandler().setForcedInvisible(player, true);
            }
        }, 1L);
    }

    /**
     * Two independent try blocks, so ModelEngine visibility is restored even if restoring Bukkit
     * visibility fails; the captured value is cleared either way.
     */
    private void restoreBasePlayer() {
        try {
            if (player.isOnline() && previousInvisible != null) {
                player.setInvisible(previousInvisible);
            }
        } catch (Throwable throwable) {
            Log.warn("Could not restore Bukkit visibility for emote '" + emote.getId() + "' on player '" + player.getName() + "'.");
            throwable.printStackTrace();
        }

        try {
            ModelEngineAPI.getEntityHandler().setForcedInvisible(player, false);
            if (player.isOnline()) {
                ModelEngineAPI.getEntityHandler().forceSpawn(player);
            }
        } catch (Throwable throwable) {
            Log.warn("Could not restore ModelEngine visibility for emote '" + emote.getId() + "' on player '" + player.getName() + "'.");
            throwable.printStackTrace();
        } finally {
            previousInvisible = null;
        }
    }

    /**
     * Speeds are captured before being zeroed so restoreMovementLock can put them back.
     */
    private void applyMovementLock() {
        if (emote.isCanMove()) return;
        previousWalkSpeed = player.getWalkSpeed();
        previousFlySpeed = player.getFlySpeed();
        player.setWalkSpeed(0.0F);
        player.setFlySpeed(0.0F);
        player.setVelocity(new Vector());
    }

    /**
     * Speeds are restored only for online players, and the captured values are cleared either way.
     */
    private void restoreMovementLock() {
        if (previousWalkSpeed != null && player.isOnline()) {
            player.setWalkSpeed(previousWalkSpeed);
        }
        if (previousFlySpeed != null && player.isOnline()) {
            player.setFlySpeed(previousFlySpeed);
        }
        previousWalkSpeed = null;
        previousFlySpeed = null;
    }

    /**
     * Works only for the plugin's own profile type; the equipped values are copied first, and the
     * emote itself is never hidden.
     */
    private void suspendRenderedCosmetics() {
        if (!(profile instanceof Profile pluginProfile)) return;

        for (EquippedCosmetic equipped : new ArrayList<>(pluginProfile.getEquipped().values())) {
            Cosmetic cosmetic = equipped.getCosmetic();
            if (cosmetic == emote) continue;
            if (cosmetic.getManager() instanceof HideableCosmetic hideable) {
                hideable.hide(profile, emote);
                hiddenCosmetics.add(hideable);
            }
        }
    }

    private void restoreRenderedCosmetics() {
        for (HideableCosmetic hideable : hiddenCosmetics) {
            hideable.show(profile);
        }
        hiddenCosmetics.clear();
    }

    /**
     * The registration is removed by UUID even when no entity was found.
     */
    private void removeExistingModeledEntity(EmoteStopReason reason) {
        ModeledEntity existing = ModelEngineAPI.getModeledEntity(player);
        if (existing != null) {
            destroyModeledEntity(existing, reason, "destroy existing modeled entity");
        }
        tryCleanup("remove player modeled entity from ModelEngine", () -> ModelEngineAPI.removeModeledEntity(player.getUniqueId()));
    }

    /**
     * The field is cleared first so a second call does nothing; the model returned by removeModel
     * is preferred, falling back to the held reference.
     */
    private void detachAndDestroyActiveModel(EmoteStopReason reason) {
        ActiveModel model = activeModel;
        activeModel = null;
        if (model == null || model.isDestroyed()) {
            return;
        }

        ActiveModel modelToDestroy = model;
        if (modeledEntity != null && !modeledEntity.isDestroyed()) {
            try {
                String modelId = model.getBlueprint().getName();
                modelToDestroy = modeledEntity.removeModel(modelId).orElse(model);
            } catch (Throwable throwable) {
                logCleanupFailure("detach active emote model", throwable);
            }
        }

        destroyActiveModel(modelToDestroy, reason, "destroy active emote model");
    }
    /**
     * A concurrent modification during destroy is retried one tick later instead of failing the
     * teardown.
     */
    private void destroyActiveModel(ActiveModel model, EmoteStopReason reason, String action) {
        if (model == null || model.isDestroyed()) {
            return;
        }

        try {
            model.destroy();
        } catch (ConcurrentModificationException exception) {
            logModelEngineConcurrentCleanup(action);
            scheduleDestroyRetry(reason, action, () -> {
                if (!model.isDestroyed()) {
                    model.destroy();
                }
            });
        } catch (Throwable throwable) {
            logCleanupFailure(action, throwable);
        }
    }

    /**
     * Attached models are detached and destroyed before the entity itself.
     */
    private void destroyModeledEntity(ModeledEntity entity, EmoteStopReason reason, String action) {
        if (entity == null || entity.isDestroyed()) {
            return;
        }

        detachAndDestroyModeledEntityModels(entity, reason);
        try {
            entity.destroy();
        } catch (ConcurrentModificationException exception) {
            logModelEngineConcurrentCleanup(action);
            scheduleDestroyRetry(reason, action, () -> {
                if (!entity.isDestroyed()) {
                    entity.destroy();
                }
            });
        } catch (Throwable throwable) {
            logCleanupFailure(action, throwable);
        }
    }

    /**
     * Keys are copied before the loop because removeModel changes the map; if removal yields
     * nothing, the model is looked up so it still gets destroyed.
     */
    private void detachAndDestroyModeledEntityModels(ModeledEntity entity, EmoteStopReason reason) {
        List<String> modelIds;
        try {
            modelIds = new ArrayList<>(entity.getModels().keySet());
        } catch (Throwable throwable) {
            logCleanupFailure("read modeled entity models", throwable);
            return;
        }

        for (String modelId : modelIds) {
            ActiveModel model = null;
            try {
                model = entity.removeModel(modelId).orElse(null);
            } catch (Throwable throwable) {
                logCleanupFailure("detach modeled entity model '" + modelId + "'", throwable);
            }

            if (model == null) {
                try {
                    model = entity.getModel(modelId).orElse(null);
                } catch (Throwable throwable) {
                    logCleanupFailure("read modeled entity model '" + modelId + "'", throwable);
                }
            }

            destroyActiveModel(model, reason, "destroy modeled entity model '" + modelId + "'");
        }
    }

    /**
     * No retry is scheduled when the manager is unloading or the plugin is disabled.
     */
    private void scheduleDestroyRetry(EmoteStopReason reason, String action, Runnable retry) {
        if (reason == EmoteStopReason.MANAGER_UNLOAD || !plugin.isEnabled()) {
            return;
        }

        Schedulers.sync().runLater(() -> tryCleanup(action + " retry", retry), 1L);
    }

    /**
     * Catches and logs everything so the caller's next cleanup step still runs.
     */
    private void tryCleanup(String action, Runnable cleanup) {
        try {
            cleanup.run();
        } catch (ConcurrentModificationException exception) {
            logModelEngineConcurrentCleanup(action);
        } catch (Throwable throwable) {
            logCleanupFailure(action, throwable);
        }
    }

    private void logModelEngineConcurrentCleanup(String action) {
        Log.warn("ModelEngine hit a concurrent cleanup issue while trying to " + action
                + " for emote '" + emote.getId() + "' on player '" + player.getName()
                + "'. Player state restoration will continue.");
    }

    private void logCleanupFailure(String action, Throwable throwable) {
        Log.warn("Could not " + action + " for emote '" + emote.getId() + "' on player '" + player.getName() + "'.");
        throwable.printStackTrace();
    }
}
