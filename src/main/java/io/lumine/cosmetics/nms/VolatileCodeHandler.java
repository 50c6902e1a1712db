package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeTracker;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.List;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The part of the plug-in that talks to the server's own classes. There is one implementation per
 * supported Minecraft version; {@link #create(MCCosmeticsPlugin)} picks it.
 */
public interface VolatileCodeHandler {

    /**
     * Minecraft versions this build has a handler for, as /myc version shows them.
     */
    List<String> SUPPORTED_VERSIONS = List.of(
            "1.21.6", "1.21.7", "1.21.8",
            "1.21.9", "1.21.10",
            "1.21.11",
            "26.1", "26.2", "26.3");

    /**
     * Name of the packet handler put into each player's connection.
     */
    String PACKET_HANDLER_NAME = "mccosmetics_packets";

    /**
     * Picks the handler for the server's Minecraft version ({@link Bukkit#getMinecraftVersion()})
     * and subscribes it to joins and quits:
     * <ul>
     *     <li>1.21.6, 1.21.7, 1.21.8: {@link VolatileCodeEnabled_v1_21_R5}</li>
     *     <li>1.21.9, 1.21.10: {@link VolatileCodeEnabled_v1_21_R6}</li>
     *     <li>1.21.11: {@link VolatileCodeEnabled_v1_21_R7}</li>
     *     <li>26.1 and its patches (26.1.x): {@link VolatileCodeEnabled_v26_1}</li>
     *     <li>26.2 and 26.2.x: {@link VolatileCodeEnabled_v26_2}</li>
     *     <li>26.3 and 26.3.x: {@link VolatileCodeEnabled_v26_3}</li>
     * </ul>
     * Any other version, 1.21.5 included, gets no handler.
     *
     * @return the registered handler, or null (after logging an error) when the version is not
     * supported
     */
    static VolatileCodeHandler create(MCCosmeticsPlugin plugin) {
        String version = Bukkit.getMinecraftVersion();
        Function<MCCosmeticsPlugin, VolatileCodeHandler> factory = select(version);
        if (factory == null) {
            Log.error("Minecraft " + version + " is not supported; supported versions: " + String.join(", ", SUPPORTED_VERSIONS));
            return null;
        }
        VolatileCodeHandler handler = factory.apply(plugin);
        handler.register();
        return handler;
    }

    /**
     * The handler constructor for a Minecraft version string, or null when there is none. A
     * version matches an entry of the table above exactly, or as "entry.patch" for the 26.x
     * versions.
     */
    static Function<MCCosmeticsPlugin, VolatileCodeHandler> select(String version) {
        if (version == null) return null;
        String release = version.trim();
        // 26.1.2 is handled by the 26.1 handler; 1.21.x versions are matched whole.
        if (!release.startsWith("1.")) {
            String[] parts = release.split("\\.");
            if (parts.length > 2) {
                release = parts[0] + "." + parts[1];
            }
        }
        return switch (release) {
            case "1.21.6", "1.21.7", "1.21.8" -> VolatileCodeEnabled_v1_21_R5::new;
            case "1.21.9", "1.21.10" -> VolatileCodeEnabled_v1_21_R6::new;
            case "1.21.11" -> VolatileCodeEnabled_v1_21_R7::new;
            case "26.1" -> VolatileCodeEnabled_v26_1::new;
            case "26.2" -> VolatileCodeEnabled_v26_2::new;
            case "26.3" -> VolatileCodeEnabled_v26_3::new;
            default -> null;
        };
    }

    /**
     * The helper for a kind of cosmetic, found by its class or the nearest superclass that has
     * one; null when this version has none.
     */
    VolatileCosmeticHelper getCosmeticHelper(Class<? extends Cosmetic> cosmeticClass);

    VolatileEquipmentCosmeticHelper getCosmeticEquipmentHelper();

    /**
     * Shows a mannequin at the location that only the tracker's player sees.
     *
     * @return the mannequin, or null when the player is offline or in another world
     */
    Mannequin createMannequin(WardrobeTracker tracker, Player player, Location location);

    /**
     * The direction the player's body faces, in degrees, which trails the head's yaw.
     */
    float getBodyYaw(Player player);

    /**
     * Takes an entity that only exists on clients (a spray, a mannequin) off every online
     * player's screen.
     */
    void removeFakeEntity(int entityId);

    /**
     * Puts the packet handlers into the player's connection; does nothing when they are already
     * there.
     */
    void inject(Player player);

    /**
     * Takes the packet handlers out of the player's connection.
     */
    void uninject(Player player);

    /**
     * Subscribes to joins and quits and injects every player already online.
     */
    void register();

    /**
     * Stops listening and uninjects every online player, for when the plug-in disables.
     */
    void unregister();
}
