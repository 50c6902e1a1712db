/*
 * Manages invisible marker armor stands that act as anchors, one per mannequin and cosmetic type.
 * Each anchor is tagged in persistent data with the mannequin's UUID and the cosmetic class name.
 * getOrCreate reuses an anchor found near the mannequin, teleporting it back, or spawns a new one.
 * find searches a small box around the mannequin's current location and removes extra matches so
 * at most one stays, while remove deletes every match. Each anchor returned by getOrCreate is
 * shown to the mannequin's player and hidden from every other online player.
 */
package io.lumine.cosmetics.players.wardrobe;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class MannequinPreviewAnchorUtil {

    /**
     * Half-extent in blocks of the box searched around the mannequin location; an anchor more than
     * 0.75 away on any axis is not found, so getOrCreate would spawn another one.
     */
    private static final double SEARCH_RADIUS = 0.75D;

    private MannequinPreviewAnchorUtil() {
    }

    public static ArmorStand getOrCreate(MCCosmeticsPlugin plugin, Mannequin mannequin, Class<? extends Cosmetic> cosmeticType) {
        ArmorStand existing = find(plugin, mannequin, cosmeticType);
        // find has already removed any duplicates, and the teleport snaps the kept anchor back
        // onto the mannequin even if it moved within the search box.
        if (existing != null && existing.isValid()) {
            existing.teleport(mannequin.getLocation());
            syncVisibility(plugin, mannequin, existing);
            return existing;
        }

        Location location = mannequin.getLocation();
        World world = location.getWorld();
        // With no world there is nowhere to spawn, so callers get null and must handle it.
        if (world == null) {
            return null;
        }

        NamespacedKey ownerKey = ownerKey(plugin);
        NamespacedKey typeKey = typeKey(plugin);
        String ownerId = mannequin.getUniqueId().toString();
        String typeId = cosmeticType.getName();

        // The consumer configures the stand before it is added to the world, so the flags and both
        // tags are in place when it appears; setPersistent(false) keeps it from being saved with
        // the chunk.
        ArmorStand primary = world.spawn(location, ArmorStand.class, stand -> {
            stand.setMarker(true);
            stand.setInvisible(true);
            stand.setSilent(true);
            stand.setInvulnerable(true);
            stand.setGravity(false);
            stand.setCollidable(false);
            stand.setPersistent(false);
            stand.customName(null);
            stand.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, ownerId);
            stand.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, typeId);
        });
        // Visibility is applied after spawning because showEntity and hideEntity need the live
        // entity.
        syncVisibility(plugin, mannequin, primary);
        return primary;
    }

    public static ArmorStand find(MCCosmeticsPlugin plugin, Mannequin mannequin, Class<? extends Cosmetic> cosmeticType) {
        Location location = mannequin.getLocation();
        World world = location.getWorld();
        if (world == null) {
            return null;
        }

        NamespacedKey ownerKey = ownerKey(plugin);
        NamespacedKey typeKey = typeKey(plugin);
        String ownerId = mannequin.getUniqueId().toString();
        String typeId = cosmeticType.getName();
        ArmorStand primary = null;
        ArrayList<ArmorStand> duplicates = new ArrayList<>();

        // The filter keeps only armor stands carrying both matching tags; whichever match the
        // world yields first becomes the primary, so which one survives depends on that order.
        for (Entity entity : world.getNearbyEntities(location, SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS,
                nearby -> nearby instanceof ArmorStand && hasAnchorMarker(nearby, ownerKey, typeKey, ownerId, typeId))) {
            ArmorStand stand = (ArmorStand) entity;
            if (primary == null) {
                primary = stand;
            } else {
                duplicates.add(stand);
            }
        }
        // For example, three matching stands leave the first as primary and remove the other two.
        for (ArmorStand duplicate : duplicates) {
            duplicate.remove();
        }
        return primary;
    }

    public static void remove(MCCosmeticsPlugin plugin, Mannequin mannequin, Class<? extends Cosmetic> cosmeticType) {
        Location location = mannequin.getLocation();
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        NamespacedKey ownerKey = ownerKey(plugin);
        NamespacedKey typeKey = typeKey(plugin);
        String ownerId = mannequin.getUniqueId().toString();
        String typeId = cosmeticType.getName();

        // Unlike find, nothing is kept: every matching stand in the box is removed.
        for (Entity entity : world.getNearbyEntities(location, SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS,
                nearby -> nearby instanceof ArmorStand && hasAnchorMarker(nearby, ownerKey, typeKey, ownerId, typeId))) {
            entity.remove();
        }
    }

    /**
     * Only players online at call time are updated; if getPlayer returns null, equals never
     * matches and the anchor is hidden from everyone.
     */
    private static void syncVisibility(MCCosmeticsPlugin plugin, Mannequin mannequin, Entity entity) {
        Player owner = mannequin.getPlayer();
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(owner)) {
                viewer.showEntity(plugin, entity);
            } else {
                viewer.hideEntity(plugin, entity);
            }
        }
    }

    /**
     * A missing tag reads as null, and ownerId.equals(null) is false, so untagged stands never
     * match.
     */
    private static boolean hasAnchorMarker(Entity entity, NamespacedKey ownerKey, NamespacedKey typeKey, String ownerId, String typeId) {
        PersistentDataContainer data = entity.getPersistentDataContainer();
        return ownerId.equals(data.get(ownerKey, PersistentDataType.STRING)) &&
                typeId.equals(data.get(typeKey, PersistentDataType.STRING));
    }

    /**
     * A new key is built on each call; keys with the same namespace and name are equal, so reads
     * match earlier writes.
     */
    private static NamespacedKey ownerKey(MCCosmeticsPlugin plugin) {
        return new NamespacedKey(plugin, "mannequin_preview_owner");
    }

    private static NamespacedKey typeKey(MCCosmeticsPlugin plugin) {
        return new NamespacedKey(plugin, "mannequin_preview_type");
    }
}
