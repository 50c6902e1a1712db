/*
 * Starts a separate server for each case, passing the game version and a plug-in to leave out
 * through system properties, then reads the plug-in's handler back by reflection. For each
 * supported version it checks the handler's class name. It also checks that putting a hat on and
 * taking it off through the menu sends head-slot packets to the wearer and to an onlooker, and
 * that the emote self-view mount follows the camera. An older version gets no handler and leaves
 * the plug-in disabled. Each case stops its own server in finally.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.lumine.cosmetics.nms.cosmetic.VolatileEmoteHelper;
import io.lumine.cosmetics.types.emotes.Emote;

import standin.server.StandinServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The version handler the plug-in picks for each Minecraft version, and a hat equipped and taken
 * off and an emote self-view moved through each of the six, here without MythicArmor.
 */
class VersionHandlersIT {

    @ParameterizedTest
    @CsvSource({
            "1.21.7, VolatileCodeEnabled_v1_21_R5",
            "1.21.10, VolatileCodeEnabled_v1_21_R6",
            "1.21.11, VolatileCodeEnabled_v1_21_R7",
            "26.1.2, VolatileCodeEnabled_v26_1",
            "26.2, VolatileCodeEnabled_v26_2",
            "26.3, VolatileCodeEnabled_v26_3"})
    void eachHandlerShowsAndTakesOffAHat(String version, String handler) throws Exception {
        StandinServer server = start(version);
        try {
            // Compared by simple class name, which must match the version's row.
            assertEquals(handler, server.call(() -> handler().getClass().getSimpleName()));

            server.run("join Alex");
            server.run("join Steve");
            server.run("perm Steve mythiccosmetics.command.base true");
            server.run("myc unlock Steve hat CrownHat");
            // Equipment packets name the wearer by this entity id.
            int id = server.getPlayer("Steve").getEntityId();
            server.tick(2);
            server.run("packets Steve");
            // Two ticks let the join traffic pass, then both logs are emptied so only the hat
            // packets are checked.
            server.run("packets Alex");

            server.run("as Steve /cosmetics");
            server.run("click Steve 10");
            server.run("click Steve 10");
            // Six ticks pass so the delayed equip is sent.
            server.tick(6);
            String shown = "ClientboundSetEquipmentPacket[entity=" + id + ", slots=[(HEAD, ItemStack[GOLDEN_HELMET";
            assertTrue(server.run("packets Steve").contains(shown));
            // Alex gets the same packet, so others see the hat too.
            assertTrue(server.run("packets Alex").contains(shown));

            server.run("as Steve /cosmetics");
            server.run("click Steve 10");
            server.run("click Steve 49");
            server.tick(6);
            // Taken off, the head slot is sent as AIR to both players.
            String off = "ClientboundSetEquipmentPacket[entity=" + id + ", slots=[(HEAD, ItemStack[AIR])]]";
            assertTrue(server.run("packets Steve").contains(off));
            assertTrue(server.run("packets Alex").contains(off));

            // The emote self-view mount carries its rider along as the camera moves.
            Player steve = server.getPlayer("Steve");
            assertEquals(10.5, server.call(() -> {
                VolatileEmoteHelper emote = (VolatileEmoteHelper) MCCosmeticsPlugin.inst().getVolatileCodeHandler().getCosmeticHelper(Emote.class);
                emote.startSelfView(steve, new Location(steve.getWorld(), 0.5, 70, 0.5));
                // Moving the camera from x=0.5 to x=10.5 must carry the mount, and with it Steve,
                // to x=10.5. The x is read before the view is stopped.
                emote.tickSelfView(steve, new Location(steve.getWorld(), 10.5, 70, 0.5));
                double x = steve.getVehicle().getX();
                emote.stopSelfView(steve);
                return x;
            }));
        } finally {
            server.stop();
        }
    }

    @Test
    void anUnsupportedVersionGetsNoHandler() throws Exception {
        StandinServer server = start("1.21.5");
        try {
            // No handler exists for 1.21.5.
            assertNull(server.call(VersionHandlersIT::handler));
            assertFalse(server.call(() -> Bukkit.getPluginManager().getPlugin("MythicCosmetics").isEnabled()));
        } finally {
            server.stop();
        }
    }

    static StandinServer start(String version) throws Exception {
        // The properties are read while the server starts, and finally clears them even if start
        // throws, so later servers in this run use the defaults.
        System.setProperty("standin.mcversion", version);
        System.setProperty("standin.disable", "MythicArmor");
        try {
            return PluginServer.start(PluginServer.newFolder());
        } finally {
            System.clearProperty("standin.mcversion");
            System.clearProperty("standin.disable");
        }
    }

    static Object handler() throws Exception {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("MythicCosmetics");
        // Called by reflection on whatever class the plug-in object has.
        return plugin.getClass().getMethod("getVolatileCodeHandler").invoke(plugin);
    }
}
