/*
 * Keeps at most one summoned ride per player, keyed by owner UUID, and drives it from the server
 * thread. Summoning clears any existing ride. On a later sync tick it spawns either a MythicMob or
 * a vanilla entity, strips its AI and seats the owner. A repeating one-tick task turns each seated
 * owner's movement keys into entity velocity. Quit, world-change, cross-world teleport, death and
 * dismount events remove entries or despawn the ride. Queries check that the stored entity still
 * exists and drop stale entries as a side effect.
 */
package io.lumine.cosmetics.types.mounts;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public class MountManager extends MCCosmeticsManager<Mount> {

    /**
     * Maps each owner's UUID to the spawned entity's UUID, its MythicMob handle (null for vanilla)
     * and the cosmetic. Being a ConcurrentHashMap, it lets the steering loop and death handler
     * remove entries while forEach is iterating.
     */
    private final Map<UUID, ActiveMountData> activeMounts = new ConcurrentHashMap<>();

    public MountManager(MCCosmeticsPlugin plugin) {
        super(plugin, Mount.class);

        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        // Steering task
        Schedulers.sync().runRepeating(this::tickMountSteering, 1, 1).bindWith(this);

        // A dismount only leads to a despawn when the cosmetic enables despawn-on-dismount; see
        // handleDismount.
        Events.subscribe(EntityDismountEvent.class)
                .handler(this::handleDismount)
                .bindWith(this);

        // Events
        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> this.despawnMount(event.getPlayer()))
                .bindWith(this);

        Events.subscribe(PlayerChangedWorldEvent.class)
                .handler(event -> this.despawnMount(event.getPlayer()))
                .bindWith(this);

        Events.subscribe(PlayerTeleportEvent.class)
                .handler(event -> {
                    var from = event.getFrom();
                    var to = event.getTo();

                    if (to == null) {
                        return;
                    }

                    // A teleport within the same world leaves the mount entry alone, and only a
                    // change of world despawns it; a null destination was already ignored above.
                    if (from.getWorld() != to.getWorld()) {
                        this.despawnMount(event.getPlayer());
                    }
                }).bindWith(this);

        // Clean up on entity death
        Events.subscribe(EntityDeathEvent.class)
                .handler(event -> {
                    LivingEntity entity = event.getEntity();
                    // The event carries only the dead entity, so the entry is found by entity UUID
                    // rather than owner UUID; the entry is just dropped, with no remove call on
                    // the dying entity.
                    this.activeMounts.entrySet().removeIf(entry -> entry.getValue().entityUUID.equals(entity.getUniqueId()));
                }).bindWith(this);
    }

    @Override
    public Mount build(Pack pack, MythicConfig config, String node) {
        // Each config node becomes one Mount; the pack argument is not used.
        return new Mount(this, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile profile) {

    }

    @Override
    public void unequip(CosmeticProfile profile) {

        if (profile.getPlayer() != null) {
            this.despawnMount(profile.getPlayer());
        }
    }

    /*
     *
     * Mount actions
     *
     */

    public boolean summonEquippedMount(CosmeticProfile profile) {
        Optional<EquippedCosmetic> maybeMount = profile.getEquipped(Mount.class);

        if (maybeMount.isEmpty()) {
            return false;
        }

        // The cast relies on the Mount-class equipped entry holding a Mount instance.
        Mount mount = (Mount) maybeMount.get().getCosmetic();

        return this.summonMount(profile, mount);
    }

    public boolean summonMount(CosmeticProfile profile, Mount mount) {
        Player player = profile.getPlayer();

        if (player == null || !player.isOnline()) {
            return false;
        }

        // Clears the old ride at once, so it is gone before the deferred spawn runs.
        this.despawnMount(player);

        // Spawning happens on a later sync tick, so true means "scheduled", not "spawned". Spawn
        // failures are only logged. An owner gone by then gets nothing, and a mount summoned in
        // between is replaced.
        Schedulers.sync().run(() -> {
            if (!player.isOnline()) return;
            this.despawnMount(player);
            this.spawnMount(player, mount);
        });

        return true;
    }

    /**
     * Re-seats the owner on their existing mount. If the stored entity no longer exists, the entry
     * is forgotten and false is returned.
     */
    public boolean mountActiveMount(Player player) {
        ActiveMountData mountData = this.getResolvedActiveMount(player);

        if (mountData == null) {
            return false;
        }

        Entity entity = player.getServer().getEntity(mountData.entityUUID);
        if (entity == null || entity.isDead()) {
            this.activeMounts.remove(player.getUniqueId());
            return false;
        }

        // Skips addPassenger when the player is already riding, so they are not seated twice.
        if (!entity.getPassengers().contains(player)) {
            entity.addPassenger(player);
        }

        return true;
    }

    /**
     * Returns true only while the stored entity is alive and carries this player; a missing entity
     * is pruned on the way through getResolvedActiveMount.
     */
    public boolean isRidingActiveMount(Player player) {
        ActiveMountData mountData = this.getResolvedActiveMount(player);

        if (mountData == null) {
            return false;
        }

        Entity entity = player.getServer().getEntity(mountData.entityUUID);

        return entity != null && !entity.isDead() && entity.getPassengers().contains(player);
    }

    /*
     *
     * Spawning
     *
     */

    private void spawnMount(Player player, Mount mount) {
        MountType type = mount.getMountType();

        switch (type) {
            case MYTHICMOB:
                this.spawnMythicMount(player, mount);
                break;

            case VANILLA:
                this.spawnVanillaMount(player, mount);
                break;
        }
    }

    /**
     * Each failure is logged and returns before activeMounts.put, so no entry exists and
     * hasActiveMount stays false.
     */
    private void spawnMythicMount(Player player, Mount mount) {
        if (mount.getMythicMobId() == null) {
            MCLogger.error("Mount {0} has no MythicMob id configured", mount.getId());
            return;
        }

        Optional<MythicMob> maybeMob = MythicBukkit.inst().getMobManager().getMythicMob(mount.getMythicMobId());

        if (maybeMob.isEmpty()) {
            MCLogger.error("Mount {0} references unknown MythicMob: {1}", mount.getId(), mount.getMythicMobId());
            return;
        }

        Location spawnLoc = player.getLocation();
        MythicMob mythicMob = maybeMob.get();

        // Spawn the mob
        var activeMob = mythicMob.spawn(BukkitAdapter.adapt(spawnLoc), 1);

        if (activeMob == null) {
            MCLogger.error("Failed to spawn MythicMob mount: {0}", mount.getMythicMobId());
            return;
        }

        Entity entity = activeMob.getEntity().getBukkitEntity();

        this.setupMountEntity(entity);

        // The owner UUID is set on the ActiveMob, which is also kept in the entry so despawnMount
        // can call the mob's own despawn.
        activeMob.setOwnerUUID(player.getUniqueId());
        entity.addPassenger(player);

        this.activeMounts.put(player.getUniqueId(), new ActiveMountData(entity.getUniqueId(), activeMob, mount));
    }

    private void spawnVanillaMount(Player player, Mount mount) {
        if (mount.getVanillaType() == null) {
            MCLogger.error("Mount {0} has no EntityType configured", mount.getId());
            return;
        }

        Location spawnLoc = player.getLocation();
        Entity entity = player.getWorld().spawnEntity(spawnLoc, mount.getVanillaType());

        this.setupMountEntity(entity);
        entity.addPassenger(player);

        // A null activeMob marks a vanilla entry, which despawnMount removes by looking the entity
        // up by UUID.
        this.activeMounts.put(player.getUniqueId(), new ActiveMountData(entity.getUniqueId(),null, mount));
    }

    /**
     * Makes the entity non-persistent, invulnerable, silent, non-colliding and exempt from
     * distance despawn. Removing all mob goals leaves its movement to tickMountSteering and
     * gravity.
     */
    private void setupMountEntity(Entity entity) {
        entity.setPersistent(false);
        entity.setInvulnerable(true);

        if (entity instanceof LivingEntity living) {
            living.setCollidable(false);
            living.setSilent(true);
            living.setRemoveWhenFarAway(false);
        }

        if (entity instanceof Mob mob) {
            Bukkit.getMobGoals().removeAllGoals(mob);
        }
    }

    /*
     *
     * Steering
     *
     */

    private void tickMountSteering() {
        // Runs every tick over all entries, whether or not the owner is riding.
        this.activeMounts.forEach((ownerUUID, mountData) -> {
            Player player = this.plugin.getServer().getPlayer(ownerUUID);

            // An offline owner is skipped, but their entry is kept.
            if (player == null || !player.isOnline()) {
                return;
            }

            Entity entity = player.getServer().getEntity(mountData.entityUUID);
            if (entity == null || entity.isDead()) {
                // Drops entries whose entity has vanished; removal during forEach is permitted on
                // the concurrent map.
                this.activeMounts.remove(ownerUUID);
                return;
            }

            // Horse-family entities get no velocity from this task, and their movement is left to
            // the server.
            if (entity instanceof AbstractHorse) {
                return;
            }

            if (!entity.getPassengers().contains(player)) {
                return;
            }

            Input input = player.getCurrentInput();

            // Convert yaw to radians for direction
            float yaw = player.getLocation().getYaw();
            double yawRad = Math.toRadians(yaw);

            double forward = 0, strafe = 0;

            if (input.isForward()) {
                forward += 1;
            }

            if (input.isBackward()) {
                forward -= 1;
            }

            if (input.isLeft()) {
                strafe -= 1;
            }

            if (input.isRight()) {
                strafe += 1;
            }

            // No input, let gravity handle it
            if (forward == 0 && strafe == 0 && !input.isJump()) {
                return;
            }

            // The configured speed is scaled by 0.35, so Speed 2.0 gives 0.7 blocks per tick for a
            // single key. Diagonal input is not normalised, so forward plus strafe is about 0.99.
            double speed = mountData.mount.getSpeed() * 0.35;

            // Calculate velocity based on facing direction
            double vx = (-forward * Math.sin(yawRad) - strafe * Math.cos(yawRad)) * speed;
            // Worked example with yaw 0, facing +Z, and forward only: vx = -sin 0 = 0 and vz = cos
            // 0 × speed, so the mount moves along +Z. At yaw 90, vx becomes -speed, which is west.
            double vz = (forward * Math.cos(yawRad) - strafe * Math.sin(yawRad)) * speed;

            // Handle jump
            double vy = entity.getVelocity().getY();

            // A jump is applied only from the ground, at 0.5; otherwise the current vertical
            // velocity is kept, so falls continue.
            if (input.isJump() && entity.isOnGround()) {
                vy = 0.5;
            }

            entity.setVelocity(new Vector(vx, vy, vz));
            // The mount faces the owner's yaw with pitch held at 0.
            entity.setRotation(yaw, 0);
        });
    }

    /**
     * Ignores dismounts by non-players, by players without an entry, and from entities other than
     * the player's recorded mount.
     */
    private void handleDismount(EntityDismountEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        ActiveMountData mountData = this.activeMounts.get(player.getUniqueId());
        if (mountData == null) {
            return;
        }

        // make sure it's their mount
        if (!mountData.entityUUID.equals(event.getDismounted().getUniqueId())) {
            return;
        }

        if (mountData.mount.isDespawnOnDismount()) {
            // The removal is deferred one tick, so it runs after the dismount event has finished.
            Schedulers.sync().runLater(() -> this.despawnMount(player), 1);
        }
    }

    /*
     *
     * Despawning
     *
     */

    public boolean despawnMount(Player player) {
        // The entry is removed first, so a repeat call, or a later event for the same player,
        // finds nothing and returns false.
        ActiveMountData mountData = this.activeMounts.remove(player.getUniqueId());

        if (mountData == null) {
            return false;
        }

        // Remove entity
        if (mountData.activeMob != null) {
            // For a MythicMob mount, the Bukkit entity is removed and then the ActiveMob is
            // despawned. Any exception is swallowed, and the entry is already gone either way.
            try {
                mountData.activeMob.getEntity().getBukkitEntity().remove();
                mountData.activeMob.despawn();
            } catch (Exception ignored) {}
        } else {
            // For a vanilla mount, if the entity is already gone, only the map entry is dropped.
            Entity entity = player.getServer().getEntity(mountData.entityUUID);

            if (entity != null) {
                entity.remove();
            }
        }

        return true;
    }

    /*
     *
     * State queries
     *
     */

    public boolean hasActiveMount(Player player) {
        return this.getResolvedActiveMount(player) != null;
    }

    public Optional<ActiveMountData> getActiveMount(Player player) {
        return Optional.ofNullable(this.getResolvedActiveMount(player));
    }

    /**
     * Returns the entry only if its entity is still found and alive; otherwise it deletes the
     * entry and returns null, which hasActiveMount, getActiveMount and the mount actions rely on.
     */
    private ActiveMountData getResolvedActiveMount(Player player) {
        ActiveMountData mountData = this.activeMounts.get(player.getUniqueId());

        if (mountData == null) {
            return null;
        }

        Entity entity = player.getServer().getEntity(mountData.entityUUID);

        if (entity == null || entity.isDead()) {
            this.activeMounts.remove(player.getUniqueId());
            return null;
        }

        return mountData;
    }

    /*
     *
     * Data classes
     *
     */

    public record ActiveMountData(UUID entityUUID, ActiveMob activeMob, Mount mount) {}

}
