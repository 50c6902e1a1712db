package io.lumine.cosmetics.players.wardrobe;

import com.google.common.collect.Sets;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeManager;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeRoom;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeTracker;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.Vector;

/**
 * Wardrobe mode: while a player is in it, cosmetics they choose go on a mannequin that only they
 * see. An inline wardrobe puts the mannequin in front of the player; a room puts the player at its
 * viewer location and the mannequin at its NPC location, and puts the player at its leave location
 * on exit. Walking further than the radius from where the wardrobe opened closes it.
 */
public class WardrobeExecutor extends ReloadableModule<MCCosmeticsPlugin> implements WardrobeManager {

    /**
     * How far in front of the player an inline mannequin stands, in blocks.
     */
    private static final double INLINE_DISTANCE = 3.0D;

    @Getter private final WardrobeSettings settings;
    private final Map<UUID, WardrobeSession> sessions = new ConcurrentHashMap<>();

    public WardrobeExecutor(MCCosmeticsPlugin plugin) {
        super(plugin, false);
        this.settings = new WardrobeSettings(plugin);

        // Subscribed once for the plug-in's lifetime, so a reload does not add a second copy.
        Events.subscribe(PlayerQuitEvent.class)
                .handler(e -> endSession(e.getPlayer(), false))
                .bindWith(plugin);
        Events.subscribe(PlayerChangedWorldEvent.class)
                .handler(e -> {
                    if (isInWardrobe(e.getPlayer())) closeWardrobe(e.getPlayer());
                })
                .bindWith(plugin);
        Schedulers.sync().runRepeating(this::checkDistances, 10L, 10L).bindWith(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        this.settings.load(plugin);
    }

    /**
     * Everyone in a wardrobe leaves it, so no mannequin outlives a reload.
     */
    @Override
    public void unload() {
        for (UUID uuid : new ArrayList<>(sessions.keySet())) {
            WardrobeSession session = sessions.get(uuid);
            if (session != null) endSession(session.getPlayer(), true);
        }
    }

    @Override
    public boolean isInWardrobe(Player player) {
        return player != null && sessions.containsKey(player.getUniqueId());
    }

    @Override
    public Mannequin getMannequin(Player player) {
        WardrobeSession session = player == null ? null : sessions.get(player.getUniqueId());
        return session == null ? null : session.getMannequin();
    }

    @Override
    public WardrobeRoom getRoom(String id) {
        if (id == null) return null;
        return settings.getRoom(id).orElse(null);
    }

    @Override
    public void openWardrobe(Player player) {
        if (!getPlugin().getConfiguration().isWardrobeEnabled()) {
            MCCLang.sendError(player, MCCLang.LangKey.WARDROBE_DISABLED);
            return;
        }
        if (!getPlugin().getConfiguration().isInlineWardrobeAllowed()) {
            MCCLang.sendError(player, MCCLang.LangKey.WARDROBE_INLINE_DISABLED);
            return;
        }
        if (isInWardrobe(player)) endSession(player, false);

        Location origin = player.getLocation().clone();
        // The mannequin stands INLINE_DISTANCE blocks ahead on level ground, turned to face the
        // player.
        Vector ahead = new Vector(-Math.sin(Math.toRadians(origin.getYaw())), 0, Math.cos(Math.toRadians(origin.getYaw())));
        Location spot = origin.clone().add(ahead.multiply(INLINE_DISTANCE));
        spot.setYaw(origin.getYaw() + 180F);
        spot.setPitch(0F);

        startSession(player, null, spot, origin, getPlugin().getConfiguration().getWardrobeRadius());
    }

    @Override
    public void openWardrobe(Player player, WardrobeRoom room) {
        if (!getPlugin().getConfiguration().isWardrobeEnabled()) {
            MCCLang.sendError(player, MCCLang.LangKey.WARDROBE_DISABLED);
            return;
        }
        if (room == null) {
            MCCLang.sendError(player, MCCLang.LangKey.WARDROBE_ROOM_NOT_FOUND);
            return;
        }
        if (room.getPermission() != null && !room.getPermission().isBlank() && !player.hasPermission(room.getPermission())) {
            MCCLang.sendError(player, MCCLang.LangKey.WARDROBE_ROOM_NO_PERMISSION);
            return;
        }
        if (room.getNpcLocation() == null || room.getViewerLocation() == null) {
            MCCLang.sendError(player, MCCLang.LangKey.WARDROBE_ROOM_NOT_SETUP);
            return;
        }
        if (isInWardrobe(player)) endSession(player, false);

        Location viewer = room.getViewerLocation().clone();
        // A back accessory rides the player, and a ridden player is only moved with its riders.
        player.teleport(viewer, TeleportFlag.EntityState.RETAIN_PASSENGERS);
        int radius = room.getRadius() > 0 ? room.getRadius() : getPlugin().getConfiguration().getWardrobeRadius();
        startSession(player, room, room.getNpcLocation().clone(), viewer, radius);
    }

    @Override
    public void closeWardrobe(Player player) {
        if (!isInWardrobe(player)) return;
        endSession(player, true);
    }

    private void startSession(Player player, WardrobeRoom room, Location mannequinLocation, Location center, int radius) {
        WardrobeSession session = new WardrobeSession(player, room, center, radius);
        Mannequin mannequin = getPlugin().getVolatileCodeHandler().createMannequin(session, player, mannequinLocation);
        if (mannequin == null) {
            Log.warn("Could not create a wardrobe mannequin for player '" + player.getName() + "'.");
            return;
        }
        session.setMannequin(mannequin);
        sessions.put(player.getUniqueId(), session);

        // The mannequin starts out dressed as the player is.
        if (session.shouldCopyEquippedCosmetics()) {
            Profile profile = getPlugin().getProfiles().getProfile(player);
            if (profile != null) {
                for (EquippedCosmetic equipped : new ArrayList<>(profile.getEquipped().values())) {
                    equipped.getCosmetic().getManager().equipMannequin(mannequin, equipped);
                }
            }
        }

        MCCLang.sendSuccess(player, MCCLang.LangKey.WARDROBE_ENTER_LINE_1);
        MCCLang.send(player, MCCLang.LangKey.WARDROBE_ENTER_LINE_2);
        MCCLang.send(player, MCCLang.LangKey.WARDROBE_ENTER_LINE_3);
    }

    /**
     * Takes the previews off, removes the mannequin and, for a room, puts the player at its leave
     * location. The exit message goes only to a player who is still online and asked to be told.
     */
    private void endSession(Player player, boolean notify) {
        WardrobeSession session = sessions.remove(player.getUniqueId());
        if (session == null) return;

        Mannequin mannequin = session.getMannequin();
        if (mannequin != null) {
            for (Class<? extends Cosmetic> type : session.getCleanup()) {
                getPlugin().getCosmetics().getManager(CosmeticType.type(type))
                        .ifPresent(manager -> manager.unequipMannequin(mannequin));
            }
            mannequin.despawn();
        }

        if (session.getRoom() != null && session.getRoom().getLeaveLocation() != null && player.isOnline()) {
            player.teleport(session.getRoom().getLeaveLocation().clone(), TeleportFlag.EntityState.RETAIN_PASSENGERS);
        }
        if (notify && player.isOnline()) {
            MCCLang.sendSuccess(player, MCCLang.LangKey.WARDROBE_EXIT);
        }
    }

    private void checkDistances() {
        for (WardrobeSession session : new ArrayList<>(sessions.values())) {
            Player player = session.getPlayer();
            if (!player.isOnline()) {
                endSession(player, false);
                continue;
            }
            Location at = player.getLocation();
            if (at.getWorld() == null || !at.getWorld().equals(session.getCenter().getWorld())
                    || at.distanceSquared(session.getCenter()) > (double) session.getRadius() * session.getRadius()) {
                endSession(player, true);
            }
        }
    }

    /**
     * One player's open wardrobe, which is also what the version handler's mannequin reports to.
     */
    private class WardrobeSession implements WardrobeTracker {
        @Getter private final Player player;
        @Getter private final WardrobeRoom room;
        @Getter private final Location center;
        @Getter private final int radius;
        @Getter private final Set<Class<? extends Cosmetic>> cleanup = Sets.newConcurrentHashSet();
        @Getter private Mannequin mannequin;

        private WardrobeSession(Player player, WardrobeRoom room, Location center, int radius) {
            this.player = player;
            this.room = room;
            this.center = center;
            this.radius = radius;
        }

        private void setMannequin(Mannequin mannequin) {
            this.mannequin = mannequin;
        }

        @Override
        public WardrobeManager getManager() {
            return WardrobeExecutor.this;
        }

        @Override
        public void setCleanupWhenDone(Class<? extends Cosmetic> type) {
            cleanup.add(type);
        }

        @Override
        public String getMannequinName() {
            return player.getName();
        }

        @Override
        public boolean shouldCopyPlayerEquipment() {
            return true;
        }

        @Override
        public boolean shouldCopyEquippedCosmetics() {
            return true;
        }
    }
}
