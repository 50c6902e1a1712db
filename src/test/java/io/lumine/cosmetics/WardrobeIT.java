/*
 * Shares one server whose region file, written before start, defines a booth region carrying the
 * wardrobe flag and a nocos region denying cosmetics. Extra wardrobe rooms are added after the
 * first tick and loaded by a reload. Tests drive /myc wardrobe, menus and moves as players, and
 * read results from packet logs, from the entities listing through where, and from the chat text
 * that run and tick return. mannequin pulls an armour-stand id out of packets; awaitPacket keeps
 * ticking until an expected packet arrives. The refusals test rewrites the config and restores it
 * in finally.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.lumine.cosmetics.api.players.wardrobe.Mannequin;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The wardrobe: inline and room mannequins, menu choices on them, leaving, refusals, and the
 * WorldGuard flags.
 */
class WardrobeIT {

    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        Path regions = folder.resolve("plugins/WorldGuard/worlds/world/regions.yml");
        Files.createDirectories(regions.getParent());
        // booth spans x 95 to 105 and z 95 to 110, so it holds the booth room's NPC at (100, 104)
        // but not its leave spot at z=90. nocos covers x and z from -30 to -20.
        Files.writeString(regions, """
                regions:
                  booth:
                    min: {x: 95, y: 0, z: 95}
                    max: {x: 105, y: 100, z: 110}
                    flags: {mythiccosmetics-wardrobe: booth}
                  nocos:
                    min: {x: -30, y: 0, z: -30}
                    max: {x: -20, y: 100, z: -20}
                    flags: {mythiccosmetics-cosmetics: deny}
                """);
        server = PluginServer.start(folder);
        // Nexo's items load at the first tick, which reloads the plug-in.
        server.tick(1);
        // Rooms added after the start come in with a reload.
        Files.writeString(PluginServer.mythic(folder).resolve("config/cosmetics/wardrobes/extra.yml"), """
                vip:
                  Permission: wardrobe.vip
                  NpcLocation: world,40,64,44,180,0
                  ViewerLocation: world,40,64,40,0,0
                half:
                  NpcLocation: world,0,64,-5,0,0
                booth:
                  NpcLocation: world,100,64,104,180,0
                  ViewerLocation: world,100,64,100,0,0
                  LeaveLocation: world,100,64,90,0,0
                """);
        // Rooms written after start are only known after this reload.
        server.run("myc reload");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    static void join(String name) {
        server.run("join " + name);
        server.run("perm " + name + " mythiccosmetics.command.admin true");
        server.run("perm " + name + " mythiccosmetics.command.base true");
    }

    /** The id of the mannequin (an armour stand) that these packets add. */
    static int mannequin(String packets) {
        // [^\n]* keeps the match on one packet line, and the first armour stand added gives the
        // id.
        Matcher m = Pattern.compile("AddEntityPacket\\[id=(\\d+), [^\\n]*type=minecraft:armor_stand").matcher(packets);
        assertTrue(m.find(), packets);
        return Integer.parseInt(m.group(1));
    }

    static String where(String player) {
        // Returns the player's line from the entities listing, which holds the world, position and
        // passengers. An empty string means the player was not found, so the contains checks fail
        // with that as the message.
        for (String line : server.run("entities").split("\n")) {
            if (line.contains(" PLAYER " + player + " ")) return line;
        }
        return "";
    }

    /** Ticks until the player has been sent a packet containing the text. */
    static boolean awaitPacket(String player, String text) throws InterruptedException {
        StringBuilder got = new StringBuilder();
        // Up to 200 rounds of a 10 ms sleep and one tick, so about two seconds plus tick time.
        // Each read empties the log, so the text is appended and searched across all reads.
        for (int i = 0; i < 200 && !got.toString().contains(text); i++) {
            Thread.sleep(10);
            server.tick(1);
            got.append(server.run("packets " + player));
        }
        return got.toString().contains(text);
    }

    @Test
    void inlineMannequinIsSentOnlyToItsPlayerAndTheCommandAgainLeaves() {
        join("Ina");
        server.run("join Obs");
        server.run("packets Ina");
        server.run("packets Obs");
        assertTrue(server.run("as Ina /myc wardrobe").contains("[to Ina] You're now in Wardrobe Mode!"));
        String sent = server.run("packets Ina");
        int id = mannequin(sent);
        assertTrue(sent.contains("x=0.5, y=64.0, z=3.5"), sent);
        // Obs is never sent the mannequin's add packet; the inline mannequin is for Ina alone.
        assertFalse(server.run("packets Obs").contains("id=" + id + ","));
        assertTrue(server.run("as Ina /myc wardrobe").contains("[to Ina] You exited Wardrobe Mode"));
        // Running the command again leaves wardrobe mode and removes that mannequin.
        assertTrue(server.run("packets Ina").contains("RemoveEntitiesPacket[entityIds=[" + id + "]]"));
        server.run("quit Ina");
        server.run("quit Obs");
    }

    @Test
    void roomPutsThePlayerAtItsViewerAndLeaveLocations() {
        join("Rob");
        server.run("packets Rob");
        server.run("as Rob /myc wardrobe default");
        // The default room puts the player at its viewer spot and its mannequin at its NPC spot.
        assertTrue(where("Rob").contains("world 0.00 64.00 -1.00"), where("Rob"));
        assertTrue(server.run("packets Rob").contains("x=0.0, y=64.0, z=-5.0, xRot=0.0, yRot=0.0, type=minecraft:armor_stand"));
        server.run("as Rob /myc wardrobe");
        // Leaving puts the player at the room's leave location.
        assertTrue(where("Rob").contains("world 0.00 64.00 2.00"), where("Rob"));
        server.run("quit Rob");
    }

    @Test
    void aBackAccessoryOfEachRendererGoesIntoAndOutOfARoomWithItsWearer() {
        join("Bak");
        server.run("myc unlock Bak back Backpack");
        server.run("myc unlock Bak back AngelWings");
        for (int entry : new int[] {10, 11}) { // an armour stand, then item displays
            server.run("as Bak /cosmetics");
            server.run("click Bak 11");
            server.run("click Bak " + entry);
            server.tick(6);
            server.run("as Bak /myc wardrobe default");
            assertTrue(where("Bak").contains("world 0.00 64.00 -1.00"), where("Bak"));
            server.run("as Bak /myc wardrobe");
            // After leaving, the player again carries a passenger, so the back accessory came out
            // of the room with them.
            assertTrue(where("Bak").matches(".* world 0.00 64.00 2.00 .* passengers=\\[\\d+.*"), where("Bak"));
        }
        server.run("quit Bak");
    }

    @Test
    void menuChoiceGoesOnTheMannequinAndComesOffIt() throws Exception {
        join("Mel");
        server.run("join Obs2");
        server.run("myc unlock Mel hat CrownHat");
        server.run("as Mel /myc wardrobe");
        int id = mannequin(server.run("packets Mel"));
        server.run("packets Obs2");
        server.run("as Mel /cosmetics");
        server.run("click Mel 10");
        // While in the wardrobe, the menu choice goes onto the mannequin, not the player.
        assertTrue(server.run("click Mel 10").contains("Set wardrobe HAT to Golden Crown"));
        server.tick(10);
        assertTrue(server.run("packets Mel").contains("SetEquipmentPacket[entity=" + id + ", slots=[(HEAD, ItemStack[GOLDEN_HELMET"));
        assertFalse(server.run("packets Obs2").contains("GOLDEN_HELMET"), "the player wears nothing and no one else sees the mannequin");

        // Takes the hat off the mannequin through the hat manager directly, not through the menu.
        server.call(() -> {
            Mannequin mannequin = MCCosmeticsPlugin.inst().getWardrobeManager().getMannequin(server.getPlayer("Mel"));
            MCCosmeticsPlugin.inst().getHatManager().unequipMannequin(mannequin);
            return null;
        });
        assertTrue(server.run("packets Mel").contains("SetEquipmentPacket[entity=" + id + ", slots=[(HEAD, ItemStack[AIR])]]"));
        server.run("quit Mel");
        server.run("quit Obs2");
    }

    @Test
    void walkingPastTheRadiusLeaves() {
        join("Wal");
        server.run("as Wal /myc wardrobe");
        server.run("move Wal 0.5 64 7.5");
        // Moving from z=7.5 to z=9.5 crosses the wardrobe radius; ten ticks give the distance
        // check time to run.
        assertFalse(server.tick(10).contains("[to Wal] You exited"), "7 blocks is within the radius");
        server.run("move Wal 0.5 64 9.5");
        assertTrue(server.tick(10).contains("[to Wal] You exited Wardrobe Mode"));
        server.run("quit Wal");
    }

    @Test
    void refusals() throws Exception {
        server.run("join Ref");
        server.run("perm Ref mythiccosmetics.command.admin true");
        // Three refusals: an unknown room, vip without wardrobe.vip, and half, which has no viewer
        // location.
        assertTrue(server.run("as Ref /myc wardrobe nothing").contains("[to Ref] Wardrobe room not found"));
        assertTrue(server.run("as Ref /myc wardrobe vip").contains("[to Ref] You don't have permission to use this wardrobe"));
        assertTrue(server.run("as Ref /myc wardrobe half").contains("[to Ref] This wardrobe room has not been fully set up yet"));

        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        String original = Files.readString(config);
        try {
            // The leading spaces match the key's indentation, so only that key changes.
            Files.writeString(config, original.replace("    AllowInline: true", "    AllowInline: false"));
            server.run("myc reload");
            assertTrue(server.run("as Ref /myc wardrobe").contains("[to Ref] The inline wardrobe is disabled"));
            // Each rewrite starts from original, so inline is back on and only the whole wardrobe
            // is off.
            Files.writeString(config, original.replace("  Wardrobe:\n    Enabled: true", "  Wardrobe:\n    Enabled: false"));
            server.run("myc reload");
            assertTrue(server.run("as Ref /myc wardrobe default").contains("[to Ref] The wardrobe is currently disabled"));
        } finally {
            Files.writeString(config, original);
            server.run("myc reload");
        }
        server.run("quit Ref");
    }

    @Test
    void regionWithTheWardrobeFlagOpensAndClosesItsRoom() throws Exception {
        join("Reg");
        // A 300 ms real-time pause comes before each move into or out of a region, here and in the
        // next test.
        Thread.sleep(300);
        // Entering booth opens its room and moves the player to its viewer location.
        assertTrue(server.run("move Reg 102 64 108").contains("[to Reg] You're now in Wardrobe Mode!"));
        assertTrue(where("Reg").contains("world 100.00 64.00 100.00"), where("Reg"));
        Thread.sleep(300);
        // z=93 is outside the region (its min z is 95), so the room closes and the player goes to
        // the leave location at z=90.
        assertTrue(server.run("move Reg 100 64 93").contains("[to Reg] You exited Wardrobe Mode"));
        assertTrue(where("Reg").contains("world 100.00 64.00 90.00"), where("Reg"));

        // Closed by hand, the region's wardrobe leaves no mark that would close a later one.
        Thread.sleep(300);
        server.run("move Reg 102 64 108");
        assertTrue(server.run("as Reg /myc wardrobe").contains("[to Reg] You exited Wardrobe Mode"));
        // Without a room name, this opens an inline wardrobe, which leaving the region must not
        // close.
        server.run("as Reg /myc wardrobe");
        Thread.sleep(300);
        assertFalse(server.run("move Reg 100 64 91").contains("You exited"));
        server.run("quit Reg");
    }

    @Test
    void regionDenyingCosmeticsHidesThem() throws Exception {
        join("Hid");
        server.run("join Obs3");
        server.run("myc unlock Hid hat CrownHat");
        server.run("as Hid /cosmetics");
        server.run("click Hid 10");
        server.run("click Hid 10");
        // The player's entity id, taken from the start of the entities line, which is # and the
        // id.
        int id = Integer.parseInt(where("Hid").replaceAll("^#(\\d+).*", "$1"));
        String worn = "SetEquipmentPacket[entity=" + id + ", slots=[(HEAD, ItemStack[GOLDEN_HELMET";
        assertTrue(awaitPacket("Obs3", worn));
        Thread.sleep(300);
        server.run("move Hid -25 64 -25");
        // Inside nocos, the onlooker gets an AIR head slot, so the hat is hidden.
        assertTrue(awaitPacket("Obs3", "SetEquipmentPacket[entity=" + id + ", slots=[(HEAD, ItemStack[AIR])]]"));
        Thread.sleep(300);
        server.run("move Hid 10 64 10");
        // Back outside the region, the hat is shown again.
        assertTrue(awaitPacket("Obs3", worn));
        server.run("quit Hid");
        server.run("quit Obs3");
    }
}
