/*
 * Responds to player moves and teleports by reading the WorldGuard region state at the destination
 * and applying two independent effects: it opens or closes a wardrobe tied to the region, and it
 * hides or shows the player's cosmetics. Moves are checked only when the block changes, and at
 * most once per interval for each player. Teleports are checked right away unless a plugin caused
 * them. Two per-player maps hold the throttle times and the wardrobes opened by a region, and both
 * are cleared when the player quits.
 */
package io.lumine.cosmetics.listeners;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeRoom;
import io.lumine.cosmetics.compat.WorldGuardSupport;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.players.wardrobe.WardrobeExecutor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Listens for player movement to detect WorldGuard region enter/exit for:
 * - Wardrobe trigger (wardrobe flag)
 * - Cosmetic hiding (cosmetics flag)
 */
public class WGListener implements Listener {

    /**
     * The shortest gap between region checks for one player's moves, which allows at most four
     * checks a second.
     */
    private static final long MOVE_CHECK_INTERVAL_MS = 250;

    private final MCCosmeticsPlugin plugin;

    // The mannequin of each wardrobe that was opened by entering a region
    private final Map<UUID, Mannequin> wgTriggeredWardrobes = new ConcurrentHashMap<>();

    // Throttles move checks per-player
    private final Map<UUID, Long> lastMoveCheck = new ConcurrentHashMap<>();

    public WGListener(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Turning the head does not change the block, so looking around never triggers a check.
        if (!event.hasChangedBlock()) return;

        Player player = event.getPlayer();
        long now = System.currentTimeMillis();

        Long last = this.lastMoveCheck.get(player.getUniqueId());
        // The timestamp is recorded only when a check runs. Moves inside the gap are dropped
        // rather than deferred, so a region entered during a skipped move is noticed at the next
        // block-changing move after the gap.
        if (last != null && now - last < MOVE_CHECK_INTERVAL_MS) return;
        this.lastMoveCheck.put(player.getUniqueId(), now);

        this.checkRegions(player, event.getTo());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        this.lastMoveCheck.remove(id);
        this.wgTriggeredWardrobes.remove(id);
    }

    /**
     * MONITOR priority with ignoreCancelled means only teleports that actually go ahead are
     * region-checked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTeleport(org.bukkit.event.player.PlayerTeleportEvent event) {
        // Teleports caused by plugins are not region-checked
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) return;
        this.checkRegions(event.getPlayer(), event.getTo());
    }

    private void checkRegions(Player player, Location location) {
        WorldGuardSupport wg = this.plugin.getWorldGuardSupport();
        if (wg == null || location == null) return;
        // With neither flag registered there is nothing to apply, so the region lookup is skipped.
        if (WorldGuardSupport.WARDROBE_FLAG == null && WorldGuardSupport.COSMETICS_FLAG == null) return;

        WorldGuardSupport.RegionState state = wg.getRegionState(location);

        // --- Wardrobe flag ---
        if (WorldGuardSupport.WARDROBE_FLAG != null) {
            String wardrobeId = state.wardrobeId();
            WardrobeExecutor wardrobeManager = this.plugin.getWardrobeManager();

            if (wardrobeId != null) {
                // A player already in any wardrobe is left as is, so standing in the region does
                // not reopen or replace it on each check.
                if (!wardrobeManager.isInWardrobe(player)) {
                    WardrobeRoom room = wardrobeManager.getRoom(wardrobeId);
                    if (room != null) {
                        wardrobeManager.openWardrobe(player, room);
                        Mannequin mannequin = wardrobeManager.getMannequin(player);
                        // The mannequin is stored as the identity of the region-opened wardrobe,
                        // so that leaving the region closes only that wardrobe.
                        if (mannequin != null) this.wgTriggeredWardrobes.put(player.getUniqueId(), mannequin);
                    }
                }
            } else {
                // A wardrobe opened some other way, even after the region's one was closed, stays
                // open when the player leaves the region.
                Mannequin opened = this.wgTriggeredWardrobes.remove(player.getUniqueId());
                if (opened != null && opened == wardrobeManager.getMannequin(player)) {
                    wardrobeManager.closeWardrobe(player);
                }
            }
        }

        // --- Cosmetic display flag ---
        if (WorldGuardSupport.COSMETICS_FLAG != null) {
            boolean allowed = state.cosmeticsAllowed();
            // The profile may still be loading, so the flag is applied asynchronously once it
            // arrives. The allowed value is captured before that step and written on every check,
            // not only when it changes. An empty profile result leaves everything unchanged.
            this.plugin.getProfiles().awaitProfile(player).thenAcceptAsync(maybeProfile -> {
                if (maybeProfile.isEmpty()) return;
                Profile profile = maybeProfile.get();
                profile.setRegionHidden(!allowed);
            });
        }
    }
}
