/*
 * Keeps a back accessory riding each wearer as a real entity, and publishes its entity ids for
 * other threads. equip spawns the shared entity and, when there is a WearerItem, a wearer-only
 * twin, then records both in rendered and their ids in backIds. remove is the one path that clears
 * both maps and kills the entities. Quit, world change, unequip, unload and the per-tick validity
 * check all end in remove, and the tick also turns each live entity to the wearer's facing.
 * Mannequin previews are spawned the same way but ride a preview anchor and are kept in neither
 * map.
 */
package io.lumine.cosmetics.types.back;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.players.wardrobe.MannequinPreviewAnchorUtil;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Back accessories ride on their wearer as an entity: an armour stand or an item display, by the
 * accessory's Renderer. When the accessory has a WearerItem, a second entity carries it that only
 * the wearer sees, and the wearer does not see the first. The entities follow the wearer's facing
 * every tick; they go on unequip, quit and world change (and come back after the change).
 */
public class BackManager extends MCCosmeticsManager<BackAccessory> {

    /**
     * Wearer UUID to the entities spawned for them and the accessory they show. It is a
     * ConcurrentHashMap because tick calls remove while iterating over it, which that map's weakly
     * consistent iterator tolerates.
     */
    private final Map<UUID, BackEntities> rendered = new ConcurrentHashMap<>();
    /** Wearer entity id to {shared, wearer-only or shared} back ids, for the packet thread. */
    private final Map<Integer, int[]> backIds = new ConcurrentHashMap<>();

    public BackManager(MCCosmeticsPlugin plugin) {
        super(plugin, BackAccessory.class);
        // Field initialisers have already run by now, so both maps exist before any listener or
        // the tick can fire.
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        // Quitting drops the id entry along with the entities, so getBackEntityId stops reporting
        // a back entity for that wearer.
        Events.subscribe(PlayerQuitEvent.class)
                .handler(e -> remove(e.getPlayer().getUniqueId()))
                .bindWith(this);

        // A passenger does not follow its vehicle into another world, so it is rebuilt there.
        Events.subscribe(PlayerChangedWorldEvent.class)
                .handler(e -> {
                    Player player = e.getPlayer();
                    // Only wearers who currently have back entities are rebuilt.
                    if (!this.rendered.containsKey(player.getUniqueId())) return;
                    remove(player.getUniqueId());
                    // The profile is read again two ticks later, so an accessory unequipped or
                    // hidden in the meantime is not brought back, and the online check skips
                    // players who left in that gap.
                    Schedulers.sync().runLater(() -> {
                        if (player.isOnline()) {
                            equip(getProfiles().getProfile(player));
                        }
                    }, 2L).bindWith(this);
                })
                .bindWith(this);

        // A player who joins must not see anyone else's wearer-only entity.
        Events.subscribe(PlayerJoinEvent.class)
                .handler(e -> {
                    for (Map.Entry<UUID, BackEntities> entry : this.rendered.entrySet()) {
                        // The joiner's own entry is skipped. Shared entities stay visible to the
                        // joiner, because only each wearer hides their own shared one.
                        if (entry.getValue().wearerOnly() != null && !entry.getKey().equals(e.getPlayer().getUniqueId())) {
                            e.getPlayer().hideEntity(plugin, entry.getValue().wearerOnly());
                        }
                    }
                })
                .bindWith(this);

        // Runs tick once per tick after a one-tick delay, bound to the manager like the listeners.
        Schedulers.sync().runRepeating(this::tick, 1L, 1L).bindWith(this);
    }

    @Override
    public void unload() {
        // Iterates over a copy of the keys because each remove takes its entry out of rendered.
        for (UUID uuid : new ArrayList<>(this.rendered.keySet())) {
            remove(uuid);
        }
        super.unload();
    }

    @Override
    public BackAccessory build(Pack pack, MythicConfig config, String node) {
        return new BackAccessory(this, pack, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile profile) {
        if (profile == null) return;
        Player player = profile.getPlayer();
        if (player == null || !player.isOnline()) return;

        // Clearing first makes a re-equip replace the old entities rather than stack them, and
        // leaves the wearer with none when the slot is empty or hidden.
        remove(player.getUniqueId());
        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(BackAccessory.class);
        if (maybeEquipped.isEmpty() || profile.isHidden(BackAccessory.class)) return;
        if (!(maybeEquipped.get().getCosmetic() instanceof BackAccessory back)) return;

        EquippedCosmetic equipped = maybeEquipped.get();
        // Everyone sees the shared entity by default; spawn returns null when the wearer's
        // location has no world.
        Entity shared = spawn(player, back, back.getCosmetic(equipped), false);
        Entity wearerOnly = null;
        if (back.hasWearerItem()) {
            wearerOnly = spawn(player, back, back.getWearerCosmetic(equipped), true);
            // The views are swapped: the wearer stops seeing the shared entity, and every other
            // online player stops seeing the wearer-only one. Players who join later are handled
            // by the join listener.
            player.hideEntity(getPlugin(), shared);
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.equals(player)) {
                    other.hideEntity(getPlugin(), wearerOnly);
                }
            }
        }
        // Keeping the wearer's entity id lets remove find the backIds entry without the Player
        // object.
        this.rendered.put(player.getUniqueId(), new BackEntities(back, player.getEntityId(), shared, wearerOnly));
        int sharedId = shared == null ? -1 : shared.getEntityId();
        // For shared id 100 and no wearer item the entry is {100, 100}; with wearer-only id 101 it
        // is {100, 101}; with no shared entity the first slot is -1.
        this.backIds.put(player.getEntityId(), new int[] { sharedId, wearerOnly == null ? sharedId : wearerOnly.getEntityId() });
    }

    @Override
    public void unequip(CosmeticProfile profile) {
        if (profile == null || profile.getPlayer() == null) return;
        remove(profile.getPlayer().getUniqueId());
    }

    @Override
    public void equipMannequin(Mannequin mannequin, EquippedCosmetic equipped) {
        if (!(equipped.getCosmetic() instanceof BackAccessory back)) return;
        // When no anchor can be had, no preview is shown.
        ArmorStand anchor = MannequinPreviewAnchorUtil.getOrCreate(getPlugin(), mannequin, BackAccessory.class);
        if (anchor == null) return;
        mannequin.setCleanupWhenDone(BackAccessory.class);
        // The anchor stands where the mannequin does; the accessory rides it like it rides a player.
        for (Entity passenger : anchor.getPassengers()) {
            // Old passengers are dismounted and killed, so a new preview replaces the previous
            // one.
            anchor.removePassenger(passenger);
            passenger.remove();
        }
        // Mannequin previews use the shared item and offsets, never the wearer ones.
        Entity entity = spawnEntity(anchor.getLocation(), back, back.getCosmetic(equipped), false);
        if (entity != null) {
            // Hidden by default and shown only to the mannequin's player, so no one else sees the
            // preview.
            entity.setVisibleByDefault(false);
            if (mannequin.getPlayer() != null) {
                mannequin.getPlayer().showEntity(getPlugin(), entity);
            }
            anchor.addPassenger(entity);
        }
    }

    @Override
    public void unequipMannequin(Mannequin mannequin) {
        // find rather than getOrCreate, so unequipping a mannequin that never had a back preview
        // creates no anchor; the anchor is removed either way.
        ArmorStand anchor = MannequinPreviewAnchorUtil.find(getPlugin(), mannequin, BackAccessory.class);
        if (anchor != null) {
            for (Entity passenger : anchor.getPassengers()) {
                passenger.remove();
            }
        }
        MannequinPreviewAnchorUtil.remove(getPlugin(), mannequin, BackAccessory.class);
    }

    /**
     * The id of the back entity on the wearer with this entity id, or -1 when they wear none: the
     * wearer-only one (when there is one) for the wearer themselves, the shared one for everyone
     * else. Safe off the main thread.
     */
    public int getBackEntityId(int wearerId, boolean forWearer) {
        int[] ids = this.backIds.get(wearerId);
        // With an entry of {100, 101}, forWearer true gives 101 and false gives 100; an unknown
        // wearer id gives -1.
        return ids == null ? -1 : ids[forWearer ? 1 : 0];
    }

    private Entity spawn(Player player, BackAccessory back, ItemStack item, boolean wearer) {
        Entity entity = spawnEntity(player.getLocation(), back, item, wearer);
        if (entity != null) {
            // Riding moves the entity with the wearer; tick only sets its rotation.
            player.addPassenger(entity);
        }
        return entity;
    }

    private Entity spawnEntity(Location location, BackAccessory back, ItemStack item, boolean wearer) {
        World world = location.getWorld();
        if (world == null) return null;
        // The wearer-only entity takes the wearer offsets and the shared entity takes the normal
        // ones. Only the item display branch applies them; the armour stand ignores them.
        float x = wearer ? back.getWearerOffsetX() : back.getOffsetX();
        float y = wearer ? back.getWearerOffsetY() : back.getOffsetY();
        float z = wearer ? back.getWearerOffsetZ() : back.getOffsetZ();

        if (back.getRendererType() == BackRendererType.ARMOR_STAND) {
            return world.spawn(location, ArmorStand.class, stand -> {
                // The stand is a marker with no hitbox, is invisible, silent and invulnerable, and
                // has neither gravity nor collision, so only its helmet item shows. Being
                // non-persistent, it is not saved with the chunk.
                stand.setMarker(true);
                stand.setInvisible(true);
                stand.setSilent(true);
                stand.setInvulnerable(true);
                stand.setGravity(false);
                stand.setCollidable(false);
                stand.setPersistent(false);
                stand.getEquipment().setHelmet(item);
            });
        }

        float scale = back.getDisplayScale();
        return world.spawn(location, ItemDisplay.class, display -> {
            display.setPersistent(false);
            display.setItemStack(item);
            // The offset becomes the display's translation, with a uniform scale and no rotation
            // of its own; turning comes from setRotation in tick.
            display.setTransformation(new Transformation(
                    new Vector3f(x, y, z),
                    new Quaternionf(),
                    new Vector3f(scale, scale, scale),
                    new Quaternionf()));
        });
    }

    /**
     * Turns each back entity with its wearer: the yaw follows the wearer's body, plus or in place
     * of the configured rotation, and the pitch is the configured one.
     */
    private void tick() {
        for (Map.Entry<UUID, BackEntities> entry : this.rendered.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            BackEntities entities = entry.getValue();
            // Wearers who are no longer online lose their entities here.
            if (player == null || !player.isOnline()) {
                remove(entry.getKey());
                continue;
            }
            BackAccessory back = entities.accessory();
            float bodyYaw = getPlugin().getVolatileCodeHandler().getBodyYaw(player);
            // With DisplayRotation 0 the yaw always follows the body, so body yaw 30 gives 30.
            // With rotation 90 and adding off, the yaw is fixed at 90; with adding on it is 120.
            // Pitch works the same way from the head pitch: 10 plus 5 gives 15 when added, else 5.
            float yaw = back.isDisplayAddRotation() || back.getDisplayRotation() == 0 ? bodyYaw + back.getDisplayRotation() : back.getDisplayRotation();
            float pitch = back.isDisplayAddPitch() ? player.getLocation().getPitch() + back.getDisplayPitch() : back.getDisplayPitch();
            for (Entity entity : new Entity[] { entities.shared(), entities.wearerOnly() }) {
                if (entity == null) continue;
                // An invalid entity takes the whole pair with it, and nothing here re-spawns it.
                // The loop breaks because the entry is already gone.
                if (!entity.isValid()) {
                    remove(entry.getKey());
                    break;
                }
                entity.setRotation(yaw, pitch);
            }
        }
    }

    private void remove(UUID playerId) {
        BackEntities entities = this.rendered.remove(playerId);
        if (entities == null) return;
        // The id entry goes before the entities are killed, so the packet thread stops finding
        // these ids first.
        this.backIds.remove(entities.wearerId());
        for (Entity entity : new Entity[] { entities.shared(), entities.wearerOnly() }) {
            // A null slot means that entity was never spawned; each existing entity is dismounted
            // from its wearer before it is deleted.
            if (entity != null) {
                entity.leaveVehicle();
                entity.remove();
            }
        }
    }

    /**
     * accessory drives the per-tick rotation; wearerId is the key into backIds.
     */
    private record BackEntities(BackAccessory accessory, int wearerId, Entity shared, Entity wearerOnly) {
    }
}
