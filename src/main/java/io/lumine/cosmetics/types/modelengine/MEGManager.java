/*
 * Shows each player's accessory in one of two ways and keeps it in step with them. equip first
 * clears whatever the player had, then either hands a ModelEngine accessory to its renderer or
 * builds a packet item display recorded in itemDisplays. A per-tick task moves every recorded
 * display to the player's anchor point and refreshes it. Quit, unequip, emote hiding and unload
 * clear the accessory, and a world change rebuilds it. The hidden flag lives on the profile, so
 * show re-runs equip to bring the accessory back.
 */
package io.lumine.cosmetics.types.modelengine;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.manager.HideableCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.cosmetics.util.VectorRotationUtil;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.Vector;

/**
 * Accessories (type ACCESSORY). ModelEngine accessories are drawn by ModelEngineAccessoryRenderer
 * and need the ModelEngine plug-in; item-display accessories are a packet item display that
 * follows the player every tick, seen by everyone in the player's world.
 */
public class MEGManager extends MCCosmeticsManager<MEGAccessory> implements HideableCosmetic {

    private final ModelEngineAccessoryRenderer modelEngineRenderer;
    /**
     * The item-display accessory of each player, with the accessory it shows.
     */
    private final Map<UUID, ItemDisplayAccessory> itemDisplays = new ConcurrentHashMap<>();

    public MEGManager(MCCosmeticsPlugin plugin) {
        super(plugin, MEGAccessory.class);
        // The renderer is created before load, since the quit listener and removeRendered call it.
        this.modelEngineRenderer = new ModelEngineAccessoryRenderer(plugin);
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        // Last, after an emote that stops on quit has shown the accessory again.
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR)
                .handler(e -> removeRendered(e.getPlayer()))
                .bindWith(this);

        // A display stays in the world it was spawned in, so it is rebuilt in the new one.
        Events.subscribe(PlayerChangedWorldEvent.class)
                .handler(e -> {
                    // Only item-display accessories are rebuilt here; ModelEngine ones are left to
                    // their renderer.
                    ItemDisplayAccessory existing = itemDisplays.get(e.getPlayer().getUniqueId());
                    if (existing == null) return;
                    removeItemDisplay(e.getPlayer());
                    // The stored accessory and equipped entry let the same item be shown again at
                    // once in the new world.
                    spawnItemDisplay(e.getPlayer(), existing.accessory(), existing.equipped());
                })
                .bindWith(this);

        Schedulers.sync().runRepeating(this::tickItemDisplays, 1L, 1L).bindWith(this);
    }

    @Override
    public void unload() {
        modelEngineRenderer.unload();
        // Each display is taken out of the map and then destroyed, iterating over a copy of the
        // keys.
        for (UUID uuid : new ArrayList<>(itemDisplays.keySet())) {
            ItemDisplayAccessory removed = itemDisplays.remove(uuid);
            if (removed != null) removed.display().destroy();
        }
        super.unload();
    }

    @Override
    public MEGAccessory build(Pack pack, MythicConfig config, String node) {
        return new MEGAccessory(this, pack, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile profile) {
        Player player = profile.getPlayer();
        if (player == null) return;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(MEGAccessory.class);
        // Whatever was shown before goes first, so a player never wears two accessories.
        removeRendered(player);
        // With nothing equipped, or a cosmetic of another class, only the removal above takes
        // effect.
        if (maybeEquipped.isEmpty() || !(maybeEquipped.get().getCosmetic() instanceof MEGAccessory accessory)) return;
        // A hidden accessory stays removed until show clears the flag and calls equip again.
        if (profile.isHidden(MEGAccessory.class)) return;

        if (accessory.isModelEngine()) {
            // Without the plug-in, each equip logs a warning and shows nothing.
            if (!isModelEngineEnabled()) {
                Log.warn("Accessory '" + accessory.getId() + "' needs ModelEngine, which is not enabled.");
                return;
            }
            modelEngineRenderer.equip(player, accessory);
        } else {
            spawnItemDisplay(player, accessory, maybeEquipped.get());
        }
    }

    @Override
    public void unequip(CosmeticProfile profile) {
        if (profile.getPlayer() == null) return;
        removeRendered(profile.getPlayer());
    }

    @Override
    public void equipMannequin(Mannequin mannequin, EquippedCosmetic equipped) {
        if (!(equipped.getCosmetic() instanceof MEGAccessory accessory)) return;
        // Item-display accessories have no mannequin preview; ModelEngine ones need the plug-in.
        if (!accessory.isModelEngine() || !isModelEngineEnabled()) return;
        modelEngineRenderer.equipMannequin(mannequin, equipped);
    }

    @Override
    public void unequipMannequin(Mannequin mannequin) {
        // Previews are only made while ModelEngine is enabled, so without it there is nothing to
        // take down.
        if (!isModelEngineEnabled()) return;
        modelEngineRenderer.unequipMannequin(mannequin);
    }

    /**
     * Only an emote hides accessories: the emote's model takes the player's place.
     */
    @Override
    public void hide(CosmeticProfile profile, Cosmetic cosmetic) {
        // Any other cosmetic leaves the accessory as it is.
        if (!(cosmetic instanceof Emote)) return;
        // The flag is set before removal, so an equip during the emote does not bring the
        // accessory back.
        profile.setHidden(getCosmeticClass(), true);
        if (profile.getPlayer() != null) removeRendered(profile.getPlayer());
    }

    @Override
    public void show(CosmeticProfile profile) {
        profile.setHidden(getCosmeticClass(), false);
        // The flag is cleared in every case, but the accessory is re-equipped only when one is
        // still equipped.
        if (profile.getEquipped(MEGAccessory.class).isPresent()) {
            equip(profile);
        }
    }

    private void removeRendered(Player player) {
        // Both kinds are cleared because the player may wear either; the ModelEngine renderer is
        // only called while that plug-in is enabled.
        if (isModelEngineEnabled()) {
            modelEngineRenderer.remove(player);
        }
        removeItemDisplay(player);
    }

    private boolean isModelEngineEnabled() {
        // The plug-in is looked up by name on each call, so its state is read fresh at every equip
        // and removal.
        return Bukkit.getPluginManager().isPluginEnabled("ModelEngine");
    }

    private void spawnItemDisplay(Player player, MEGAccessory accessory, EquippedCosmetic equipped) {
        double scale = accessory.getDisplayScale();
        // The display starts at the anchor resolved now and is moved every tick after that.
        PacketItemDisplay<?> display = PacketItemDisplay.create()
                .item(accessory.getCosmetic(equipped))
                .displayTransform(accessory.getDisplayTransform())
                .scale(new AbstractVector(scale, scale, scale))
                .interpolationDelay(0)
                .interpolationDuration(1)
                .build(BukkitAdapter.adapt(resolveAnchorLocation(player, accessory)));
        UUID worldId = player.getWorld().getUID();
        // The viewer set is tied to the world id captured here, which is why a world change needs
        // a rebuilt display.
        display.getRenderer().spawn(() -> viewersIn(worldId));
        // equip and the world-change listener remove the old display before this runs, so the put
        // never overwrites a display that is still alive.
        itemDisplays.put(player.getUniqueId(), new ItemDisplayAccessory(accessory, equipped, display));
    }

    private void removeItemDisplay(Player player) {
        ItemDisplayAccessory removed = itemDisplays.remove(player.getUniqueId());
        if (removed != null) {
            removed.display().destroy();
        }
    }

    private void tickItemDisplays() {
        for (Map.Entry<UUID, ItemDisplayAccessory> entry : itemDisplays.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            // Offline players are skipped, not removed; their entry stays until quit clears it.
            if (player == null || !player.isOnline()) continue;
            PacketItemDisplay<?> display = entry.getValue().display();
            // Each tick the display is teleported to a freshly resolved anchor, then its rendered
            // players are refreshed and the update is sent.
            display.teleport(BukkitAdapter.adapt(resolveAnchorLocation(player, entry.getValue().accessory())));
            display.getRenderer().updateRenderedPlayers();
            display.getRenderer().update();
        }
    }

    /**
     * The accessory's offset turned by the body yaw (BODY) or by the head's yaw and pitch (HEAD).
     */
    private Location resolveAnchorLocation(Player player, MEGAccessory accessory) {
        // Working on a clone keeps the player's own location unchanged.
        Location location = player.getLocation().clone();
        float bodyYaw = getPlugin().getVolatileCodeHandler().getBodyYaw(player);
        Vector rotated = VectorRotationUtil.rotateOffset(accessory.getOffset(), accessory.getAnchor(), location, bodyYaw);
        // A BODY anchor faces the body's yaw, held level at pitch 0. A HEAD anchor keeps the
        // head's yaw and pitch, so the display tilts as the player looks up or down.
        if (accessory.getAnchor() != ModelAnchor.HEAD) {
            location.setYaw(bodyYaw);
            location.setPitch(0);
        }
        return location.add(rotated);
    }

    /**
     * equipped is kept so a world change can rebuild the display with the same item.
     */
    private record ItemDisplayAccessory(MEGAccessory accessory, EquippedCosmetic equipped, PacketItemDisplay<?> display) {
    }
}
