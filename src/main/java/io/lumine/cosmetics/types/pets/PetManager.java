package io.lumine.cosmetics.types.pets;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.modelengine.ModelAnchor;
import io.lumine.mythic.api.adapters.AbstractLocation;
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

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

/**
 * Keeps each player's spawned pet in one of three maps by pet kind. equip() always despawns first,
 * so a player normally has an entry in at most one of them.
 */
public class PetManager extends MCCosmeticsManager<Pet> {

    /** Active auto-follow MythicMob pets, keyed by player UUID. */
    private final Map<UUID, ActivePetData> activePets = new ConcurrentHashMap<>();
    /** Active companion pets, keyed by player UUID. */
    private final Map<UUID, ActivePetData> companionPets = new ConcurrentHashMap<>();
    /** Pets another plug-in brought out through the pet's spawner, keyed by player UUID. */
    private final Map<UUID, Pet> spawnerPets = new ConcurrentHashMap<>();

    /**
     * load() runs from the constructor, so the tick tasks and listeners start as soon as the
     * manager exists. All of them are bound to this manager's lifetime.
     */
    public PetManager(MCCosmeticsPlugin plugin) {
        super(plugin, Pet.class);
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        // 50ms tick for smooth companion orbiting (1 tick = 50ms)
        Schedulers.sync().runRepeating(this::tickCompanionPets, 1L, 1L).bindWith(this);
        // 500ms tick for auto-follow pets (10 ticks = 500ms)
        Schedulers.sync().runRepeating(this::tickPetAI, 10L, 10L).bindWith(this);

        // Pet entities are non-persistent, so they have to be removed here on quit or they would
        // stay in the world without an owner.
        Events.subscribe(PlayerQuitEvent.class)
                .handler(e -> despawnPet(e.getPlayer()))
                .bindWith(this);

        // Despawn pet on world change — it won't follow across dimensions
        // and must be re-equipped so it spawns in the correct location.
        Events.subscribe(PlayerChangedWorldEvent.class)
                .handler(e -> {
                    Player player = e.getPlayer();
                    ActivePetData existing = getActivePetData(player.getUniqueId());
                    // Only players who had a live pet get one back. A player whose pet was
                    // despawned (for example in spectator) gets nothing after a world change.
                    if (existing == null) return;

                    // Despawn immediately so the entity doesn't appear in the wrong world
                    despawnPet(player);

                    // Re-equip after a short delay to let the player fully arrive
                    Schedulers.sync().runLater(() -> {
                        // The profile is fetched again after the delay, so an unequip during those
                        // 10 ticks is respected.
                        Profile profile = plugin.getProfiles().getProfile(player);
                        if (profile != null && profile.getEquipped(Pet.class).isPresent()) {
                            this.equip(profile);
                        }
                    }, 10L);
                })
                .bindWith(this);

        // Handle teleports (/tp, /home, /spawn, etc.)
        // Same-dimension: reposition the pet 2 ticks after the player arrives.
        // Cross-dimension: ignored here, the world change handler above despawns and re-equips.
        Events.subscribe(PlayerTeleportEvent.class)
                .handler(e -> {
                    Player player = e.getPlayer();
                    Location to = e.getTo();

                    // Cross-dimension teleport — left to the PlayerChangedWorldEvent handler
                    if (to != null && e.getFrom().getWorld() != to.getWorld()) {
                        // A world change also fires PlayerChangedWorldEvent, which despawns and
                        // re-equips the pet. Moving the entity here as well would race with that.
                        return;
                    }

                    // Same-dimension teleport — reposition pet to follow
                    ActivePetData auto = getActivePetData(player.getUniqueId());
                    // This lookup also finds companion pets. Those are moved every tick anyway, so
                    // the delayed teleport just makes them arrive sooner.
                    if (auto == null || auto.entityUUID() == null || to == null) return;

                    // The event fires before the player has moved. The delay lets the player land
                    // first, and the pet goes to the destination captured at event time.
                    Schedulers.sync().runLater(() -> {
                        org.bukkit.entity.Entity petEntity = player.getServer().getEntity(auto.entityUUID());
                        if (petEntity != null) {
                            petEntity.teleport(to);
                        }
                    }, 2L);
                })
                .bindWith(this);

        // Despawn pets when player enters spectator mode — despawn on entry,
        // re-equip on exit.
        Events.subscribe(PlayerGameModeChangeEvent.class)
                .handler(e -> {
                    // During the event getGameMode() still returns the old mode, which is how
                    // leaving spectator is detected.
                    if (e.getNewGameMode() == GameMode.SPECTATOR) {
                        despawnPet(e.getPlayer());
                    } else if (e.getPlayer().getGameMode() == GameMode.SPECTATOR) {
                        Schedulers.sync().runLater(() -> {
                            // Checked again after 5 ticks in case the player went back into
                            // spectator in the meantime.
                            if (e.getPlayer().getGameMode() != GameMode.SPECTATOR) {
                                Profile profile = plugin.getProfiles().getProfile(e.getPlayer());
                                if (profile != null && profile.getEquipped(Pet.class).isPresent()) {
                                    this.equip(profile);
                                }
                            }
                        }, 5L);
                    }
                })
                .bindWith(this);

        // Pet entities are invulnerable
        Events.subscribe(org.bukkit.event.entity.EntityDamageEvent.class)
                .handler(e -> {
                    // isPetEntity scans both maps for every damage event, so the cost grows with
                    // the number of active pets.
                    if (isPetEntity(e.getEntity())) {
                        e.setCancelled(true);
                    }
                })
                .bindWith(this);

        // Suppress drops/XP if a pet entity dies
        Events.subscribe(org.bukkit.event.entity.EntityDeathEvent.class)
                .handler(e -> {
                    if (isPetEntity(e.getEntity())) {
                        e.getDrops().clear();
                        e.setDroppedExp(0);
                    }
                })
                .bindWith(this);

        // Prevent pet entities from targeting anything
        Events.subscribe(org.bukkit.event.entity.EntityTargetEvent.class)
                .handler(e -> {
                    if (isPetEntity(e.getEntity())) {
                        e.setCancelled(true);
                    }
                })
                .bindWith(this);
    }

    @Override
    public Pet build(Pack pack, MythicConfig config, String node) {
        return new Pet(this, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile cosmeticProfile) {
        Optional<EquippedCosmetic> equippedPet = cosmeticProfile.getEquipped(Pet.class);
        // With no pet equipped this returns before despawning, so any pet already spawned stays.
        if (equippedPet.isEmpty()) return;

        Pet pet = (Pet) equippedPet.get().getCosmetic();
        Player player = cosmeticProfile.getPlayer();
        if (player == null || !player.isOnline()) return;

        // Despawn any existing pet first
        despawnPet(player);

        // Delegate MCPets-based pets to the MCPetsSpawner
        if (pet.getPetType() == PetType.MCPETS) {
            // The old pet is already gone at this point. With no valid spawner the player is left
            // without a pet.
            if (pet.getSpawner() != null && pet.getSpawner().isValid()) {
                pet.getSpawner().equip(player);
                spawnerPets.put(player.getUniqueId(), pet);
            }
            return;
        }

        // Spawning is queued on the sync scheduler rather than done inline, and skipped when the
        // owner left or the pet was taken off before it runs.
        Schedulers.sync().run(() -> {
            if (player.isOnline() && equippedPet.get() == cosmeticProfile.getEquipped(Pet.class).orElse(null)) spawnPet(player, pet);
        });
    }

    @Override
    public void unequip(CosmeticProfile cosmeticProfile) {
        if (cosmeticProfile.getPlayer() != null) {
            despawnPet(cosmeticProfile.getPlayer());
        }
    }

    // ── Spawning ───────────────────────────────────────────────────────────────

    private void spawnPet(Player player, Pet pet) {
        switch (pet.getPetType()) {
            case MYTHICMOB -> spawnMythicPet(player, pet);
            case COMPANION -> spawnCompanionPet(player, pet);
            default -> {} // MCPETS handled in equip() before reaching here
        }
    }

    private void spawnMythicPet(Player player, Pet pet) {
        if (pet.getMythicMobId() == null) {
            MCLogger.error("Pet {0} has no MythicMob id configured", pet.getId());
            return;
        }
        Optional<MythicMob> mobOpt = MythicBukkit.inst().getMobManager().getMythicMob(pet.getMythicMobId());
        if (mobOpt.isEmpty()) {
            MCLogger.error("Pet {0} references unknown MythicMob: {1}", pet.getId(), pet.getMythicMobId());
            return;
        }

        Location spawnLoc = getOffsetLocation(player, pet);
        MythicMob mob = mobOpt.get();
        ActiveMob activeMob = mob.spawn(BukkitAdapter.adapt(spawnLoc), 1.0);
        if (activeMob == null) {
            MCLogger.error("Failed to spawn MythicMob pet: {0}", pet.getMythicMobId());
            return;
        }

        Entity petEntity = activeMob.getEntity().getBukkitEntity();
        // AI stays enabled (false) because auto-follow pets move through navigation.
        setupPetEntity(petEntity, false);

        // Mark the player as the mob's owner.
        // The 500ms tick loop manages following via direct AI navigation.
        activeMob.setOwnerUUID(player.getUniqueId());

        // A pet is tracked only after its spawn succeeded. Every failure above returns without
        // touching the map.
        activePets.put(player.getUniqueId(), new ActivePetData(petEntity.getUniqueId(), activeMob, pet, false));
    }

    private void spawnCompanionPet(Player player, Pet pet) {
        if (pet.getMythicMobId() != null) {
            Optional<MythicMob> mobOpt = MythicBukkit.inst().getMobManager().getMythicMob(pet.getMythicMobId());
            if (mobOpt.isEmpty()) {
                MCLogger.error("Companion pet {0} references unknown MythicMob: {1}", pet.getId(), pet.getMythicMobId());
                return;
            }
            Location spawnLoc = getCompanionLocation(player, pet);
            ActiveMob activeMob = mobOpt.get().spawn(BukkitAdapter.adapt(spawnLoc), 1.0);
            if (activeMob == null) {
                MCLogger.error("Failed to spawn companion pet: {0}", pet.getMythicMobId());
                return;
            }
            Entity petEntity = activeMob.getEntity().getBukkitEntity();
            setupPetEntity(petEntity, true);
            if (petEntity instanceof org.bukkit.entity.LivingEntity le) {
                // Companions are teleported every tick, and gravity would pull them down between
                // teleports.
                le.setGravity(false);
            }
            activeMob.setOwnerUUID(player.getUniqueId());
            companionPets.put(player.getUniqueId(), new ActivePetData(petEntity.getUniqueId(), activeMob, pet, true));
        } else if (pet.getVanillaType() != null) {
            Location spawnLoc = getCompanionLocation(player, pet);
            Entity petEntity = player.getWorld().spawnEntity(spawnLoc, pet.getVanillaType());
            setupPetEntity(petEntity, true);
            if (petEntity instanceof org.bukkit.entity.LivingEntity le) {
                le.setGravity(false);
            }
            // activeMob is null here, so despawnPet falls back to looking the entity up by UUID.
            companionPets.put(player.getUniqueId(), new ActivePetData(petEntity.getUniqueId(), null, pet, true));
        } else {
            MCLogger.error("Companion pet {0} has no MythicMob or EntityType configured", pet.getId());
        }
    }

    /**
     * Sets up a spawned pet entity with standard cosmetic-pet properties: silent, non-persistent,
     * invulnerable, no collision, and kept when far away. When {@code disableAI} is true (companion pets),
     * also disables Bukkit mob AI so the tick loop can drive movement directly.
     * When {@code disableAI} is false (auto-follow), only clears the Bukkit entity target.
     */
    private void setupPetEntity(Entity petEntity, boolean disableAI) {
        // Non-persistent entities are not saved with the chunk, so pets do not outlive a restart.
        petEntity.setPersistent(false);
        petEntity.setInvulnerable(true);
        if (petEntity instanceof org.bukkit.entity.LivingEntity le) {
            le.setCollidable(false);
            le.setSilent(true);
            // Prevent pets from despawning when far from players
            le.setRemoveWhenFarAway(false);
            // Companion pets: disable all Bukkit AI so our tick handles movement directly
            if (disableAI) {
                le.setAI(false);
            }
        }
        // Auto-follow pets start without a target
        if (petEntity instanceof org.bukkit.entity.Mob mob && !disableAI) {
            mob.setTarget(null);
        }
    }

    // ── Tick tasks ─────────────────────────────────────────────────────────────

    /**
     * Fast tick (every 50ms / 1 game-tick) for companion pets.
     * Updates the pet entity's position relative to the player based on their facing direction.
     */
    private void tickCompanionPets() {
        // ConcurrentHashMap allows remove() inside forEach without
        // ConcurrentModificationException.
        companionPets.forEach((ownerUUID, data) -> {
            Player player = plugin.getServer().getPlayer(ownerUUID);
            // The entry is kept for an offline owner. The quit handler is what clears it.
            if (player == null || !player.isOnline()) return;

            Entity petEntity = player.getServer().getEntity(data.entityUUID());
            // getEntity also returns null for unloaded entities. The entry is dropped and nothing
            // respawns the pet.
            if (petEntity == null || petEntity.isDead()) {
                companionPets.remove(ownerUUID);
                return;
            }

            Location target = getCompanionLocation(player, data.pet());
            petEntity.teleport(target);
        });
    }

    /**
     * Medium tick (every 500ms / 10 game-ticks) for auto-follow pets.
     * React to player movement; use AI navigation for in-range follow and teleport as fallback.
     */
    private void tickPetAI() {
        activePets.forEach((ownerUUID, data) -> {
            Player player = plugin.getServer().getPlayer(ownerUUID);
            if (player == null || !player.isOnline()) return;

            Entity petEntity = player.getServer().getEntity(data.entityUUID());
            if (petEntity == null || petEntity.isDead()) {
                activePets.remove(ownerUUID);
                return;
            }

            tickFollowAI(player, petEntity, data);
        });
    }

    /**
     * Pushes a follow-AI update for a single auto-follow pet.
     * Teleports immediately if outside {@link Pet#getTeleportDistance()},
     * otherwise drives navigation via MythicMobs entity AI.
     */
    private void tickFollowAI(Player player, Entity petEntity, ActivePetData data) {
        Pet pet = data.pet();
        Location playerLoc = player.getLocation();
        Location petLoc = petEntity.getLocation();

        // Pet and player are in different worlds — teleport to player's world immediately
        if (!playerLoc.getWorld().equals(petLoc.getWorld())) {
            petEntity.teleport(playerLoc);
            return;
        }

        double dist = playerLoc.distance(petLoc);

        // There are three bands. Example with followDistance 3 and teleportDistance 20: a distance
        // of 2 does nothing, 10 navigates, and 25 teleports.
        if (dist > pet.getTeleportDistance()) {
            // Too far away — teleport beside the player
            petEntity.teleport(getOffsetLocation(player, pet));
            return;
        }

        if (dist <= pet.getFollowDistance()) return;

        // Move via MythicMobs entity AI (activeMob).
        if (data != null && data.activeMob() != null) {
            // The navigation target is the player's own position, not the side offset.
            AbstractLocation mythicLoc = BukkitAdapter.adapt(playerLoc);
            MythicBukkit.inst().getVolatileCodeHandler().getAIHandler()
                .navigateToLocation(data.activeMob().getEntity(), mythicLoc, pet.getSpeed());
        } else if (petEntity instanceof org.bukkit.entity.Mob mob) {
            // Fallback if not a MythicMob
            mob.getPathfinder().moveTo(playerLoc, pet.getSpeed());
        } else {
            // An entity that can't path is teleported beside the player instead.
            petEntity.teleport(getOffsetLocation(player, pet));
        }
    }

    // ── Location helpers ───────────────────────────────────────────────────────

    /**
     * Returns a location offset to the side of the player (for auto-follow pets).
     */
    private Location getOffsetLocation(Player player, Pet pet) {
        Location playerLoc = player.getLocation().clone();
        org.bukkit.util.Vector direction = playerLoc.getDirection().normalize();
        // (-dz, 0, dx) is perpendicular to the facing. Facing south (0,0,1), it gives (-offsetX,
        // 0, 0), which is west, the player's right. getDirection includes pitch, so the sideways
        // offset shrinks toward zero as the player looks straight up or down.
        playerLoc.add(-direction.getZ() * pet.getOffsetX(), 0, direction.getX() * pet.getOffsetX());
        return playerLoc;
    }

    /**
     * Returns a location positioned relative to the player based on the pet's configured offsets,
     * using the yaw and direction that match the chosen {@link ModelAnchor}.
     */
    private Location getCompanionLocation(Player player, Pet pet) {
        Location loc = player.getLocation().clone();
        float yaw;
        
        Vector forward;
        
        ModelAnchor anchor = pet.getAnchor();
        
        // Determine the reference rotation based on the anchor
        if (anchor == ModelAnchor.BODY) {
            // Follow the player's body yaw
            yaw = this.plugin.getVolatileCodeHandler().getBodyYaw(player);
            forward = directionFromYaw(yaw);
        } else {
            // Other anchors: follow the player's look direction
            yaw = player.getLocation().getYaw();
            // This vector includes pitch, so offsetZ also moves the pet up or down when the player
            // looks up or down.
            forward = loc.getDirection().normalize();
        }

        // A horizontal vector to the right of forward. It is zero-length only when forward is
        // vertical.
        Vector right = new Vector(-forward.getZ(), 0, forward.getX());
        
        // Safety fallback for "looking straight up/down" edge cases
        if (right.lengthSquared() > 0) {
            // When right is zero-length it stays zero, so offsetX is dropped rather than
            // normalising a zero vector.
            right.normalize().multiply(pet.getOffsetX());
        }

        // add() mutates right in place, which is fine because right is not used afterwards.
        Vector finalOffset = right
                .add(forward.clone().multiply(pet.getOffsetZ()))
                .add(new Vector(0, pet.getOffsetY(), 0));

        loc.add(finalOffset);
        loc.setYaw(yaw);
        // Pitch 0 keeps the pet level while its yaw follows the chosen anchor.
        loc.setPitch(0);
        return loc;
    }

    /**
     * Converts a yaw in degrees to a horizontal unit vector. For example, yaw 0 gives (0,0,1)
     * (south) and yaw 90 gives (-1,0,0) (west).
     */
    private Vector directionFromYaw(float yaw) {
        double rad = Math.toRadians(yaw);
        double dx = -Math.sin(rad);
        double dz = Math.cos(rad);
        return new Vector(dx, 0, dz).normalize();
    }

    // ── Despawning ─────────────────────────────────────────────────────────────

    public void despawnPet(Player player) {
        Pet spawnerPet = spawnerPets.remove(player.getUniqueId());
        if (spawnerPet != null) spawnerPet.getSpawner().unequip(player);
        ActivePetData data = activePets.remove(player.getUniqueId());
        // The companion map is consulted only when no auto-follow entry was removed.
        if (data == null) data = companionPets.remove(player.getUniqueId());
        if (data == null) return;

        if (data.activeMob() != null) {
            // Exceptions during removal are swallowed so the entry stays removed even if the
            // entity is already gone.
            try {
                // Remove the Bukkit entity and despawn the MythicMob
                data.activeMob().getEntity().getBukkitEntity().remove();
                data.activeMob().despawn();
            } catch (Exception ignored) {}
        } else {
            Entity entity = player.getServer().getEntity(data.entityUUID());
            // The entity is null when it is already removed or unloaded.
            if (entity != null) entity.remove();
        }
    }

    public boolean hasActivePet(Player player) {
        return getActivePetData(player.getUniqueId()) != null;
    }

    public Optional<ActivePetData> getActivePet(Player player) {
        return Optional.ofNullable(getActivePetData(player.getUniqueId()));
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private boolean isPetEntity(Entity entity) {
        // Linear scan of both maps, matched by entity UUID.
        return activePets.values().stream().anyMatch(d -> d.entityUUID.equals(entity.getUniqueId()))
                || companionPets.values().stream().anyMatch(d -> d.entityUUID.equals(entity.getUniqueId()));
    }

    private ActivePetData getActivePetData(UUID playerUUID) {
        // Auto-follow entries take precedence over companion entries for the same player.
        ActivePetData data = activePets.get(playerUUID);
        if (data != null) return data;
        return companionPets.get(playerUUID);
    }

    /**
     * Tracks a single pet's runtime state.
     *
     * @param entityUUID UUID of the spawned Bukkit entity
     * @param activeMob  MythicMob instance (null for companion vanilla mobs)
     * @param pet        the pet definition
     * @param isCompanion whether this is an orbiting companion (true) or a ground follower (false)
     */
    public record ActivePetData(UUID entityUUID, ActiveMob activeMob, Pet pet, boolean isCompanion) {}
}
