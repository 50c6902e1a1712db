/*
 * Drives one shared server through spray commands and checks each result by the packets players
 * receive. Every test joins its own players, runs commands as them, reads each player's packet log
 * with "packets", and quits them at the end; the first test shows that quitting takes the
 * quitter's spray down. The server and the stone wall at z=2 are set up once in start and shared
 * by all tests. join grants the spray permission, unlocks sprays, faces the player at the wall and
 * empties their log. id pulls an entity id out of a log so later removal packets can be matched to
 * it.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /spray, /sprayremove, /myc spray and stickers as sprays. Players stand at the spawn and look
 * south at a stone block set two blocks away, so sprays go on its north face.
 */
class SprayIT {

    /**
     * Add-entity text of an image spray's frame. The stone at z=2 has its north face at z=2.0, and
     * the frame sits 0.03125 (2 - 1.96875) in front of it. It is at y=65.5, the middle of the
     * block at y=65, and turned with yRot=180 back toward the players north of it.
     */
    static final String FRAME = "x=0.5, y=65.5, z=1.96875, xRot=0.0, yRot=180.0, type=minecraft:glow_item_frame, data=2";

    /**
     * Shared by every test and set once in start.
     */
    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        // Boots the server on the fresh folder made by newFolder.
        server = PluginServer.start(folder);
        // The first tick reloads the plug-in once (the Nexo stand-in's items-loaded event).
        server.tick(1);
        // The wall block on the line of sight that join sets up, two blocks south of the spawn
        // point at z=0.5.
        server.run("setblock 0 65 2 stone");
    }

    @AfterAll
    static void stop() {
        // server is still null if start threw before PluginServer.start returned.
        if (server != null) server.stop();
    }

    /** Joins a player facing the wall who may use /spray and owns the given sprays. */
    static void join(String player, String... sprays) {
        server.run("join " + player);
        server.run("perm " + player + " mythiccosmetics.command.spray true");
        // Unlocks one SPRAY cosmetic per name given; with none, the player owns no sprays.
        for (String spray : sprays) server.run("myc unlock " + player + " SPRAY " + spray);
        // Places the player at x=0.5, z=0.5 with yaw 0 and pitch 0, looking level toward +z at the
        // stone. Eye height (1.62) puts the gaze at y=65.62, inside the block at y=65.
        server.run("tp " + player + " 0.5 64 0.5 0 0");
        // Reading the log empties it, so join and teleport traffic never reaches a test's checks.
        server.run("packets " + player);
    }

    /** The id of the entity of that type ("glow_item_frame") that the packets add. */
    static String id(String packets, String type) {
        // Finds the first add-entity packet of that type. [^\]]* stops at the packet's closing
        // bracket, so the id and the type come from the same packet: "AddEntityPacket[id=42, ...
        // type=minecraft:glow_item_frame" gives "42".
        Matcher m = Pattern.compile("AddEntityPacket\\[id=(\\d+),[^\\]]*type=minecraft:" + type).matcher(packets);
        // Fails with the whole log as the message when no such entity was added.
        assertTrue(m.find(), packets);
        return m.group(1);
    }

    @Test
    void ownedImageAndTextSpraysGoOnTheWallAndReplaceEachOther() {
        join("Ann", "Smiley", "GGText");
        server.run("join Vic");
        // Vic only watches; his log is emptied so that what he gets next is only Ann's spray.
        server.run("packets Vic");
        server.run("as Ann /spray Smiley");
        String sent = server.run("packets Vic");
        // An image spray sends a 128 by 128 map's data plus the glow frame that shows it, and an
        // onlooker receives both.
        assertTrue(sent.contains("ClientboundMapItemDataPacket[mapId=MapId[id=") && sent.contains("width=128, height=128"), sent);
        assertTrue(sent.contains(FRAME) && sent.contains("name=shared_flags, value=32"), sent);
        String frame = id(sent, "glow_item_frame");

        // A second spray by the same player replaces the first one.
        server.run("as Ann /spray GGText");
        sent = server.run("packets Vic");
        // The text display sits 0.01 in front of the face, at z=1.99, and in the same batch as the
        // removal of the frame id recorded above.
        assertTrue(sent.contains("x=0.5, y=65.5, z=1.99, xRot=0.0, yRot=180.0, type=minecraft:text_display"), sent);
        assertTrue(sent.contains("value=2.0 2.0 2.0") && sent.contains("value=GG!"), sent);
        assertTrue(sent.contains("ClientboundRemoveEntitiesPacket[entityIds=[" + frame + "]]"), sent);
        String text = id(sent, "text_display");
        // Quitting takes down the spray the player left up.
        server.run("quit Ann");
        sent = server.run("packets Vic");
        assertTrue(sent.contains("ClientboundRemoveEntitiesPacket[entityIds=[" + text + "]]"), sent);
        server.run("quit Vic");
    }

    @Test
    void sprayRemoveTakesItDownAndLaterPlayersOnlyGetSpraysStillUp() {
        join("Rob", "Checker");
        server.run("as Rob /spray Checker");
        // Rob's own log also gets the frame, so the sprayer sees their spray.
        String frame = id(server.run("packets Rob"), "glow_item_frame");
        server.run("join Late");
        // A player joining after the spray is sent it on join.
        assertTrue(server.run("packets Late").contains(FRAME));

        server.run("as Rob /sprayremove");
        // The removal is the only packet Late receives.
        assertEquals("ClientboundRemoveEntitiesPacket[entityIds=[" + frame + "]]", server.run("packets Late").strip());
        server.run("as Rob /sprayremove");
        // A second /sprayremove with nothing up sends nothing.
        assertEquals("", server.run("packets Late"));
        server.run("join Later");
        // Someone joining after the removal is sent no frame.
        assertFalse(server.run("packets Later").contains("glow_item_frame"));
        for (String p : new String[]{"Rob", "Late", "Later"}) server.run("quit " + p);
    }

    @Test
    void unknownUnownedAndNoFaceInRangeDoNothing() {
        join("Bo", "GGText");
        // An unknown name and an unowned spray (Bo owns only GGText) give no chat output and no
        // packets, so the three outputs joined must be empty.
        assertEquals("", server.run("as Bo /spray Nope") + server.run("as Bo /spray Smiley") + server.run("packets Bo"));
        assertEquals("", server.run("as Bo /spray") + server.run("packets Bo"), "Nothing equipped");
        // Pitch -90 looks straight up, so no block face is in range.
        server.run("tp Bo 0.5 64 0.5 0 -90");
        // Clears the teleport packets so that only a spray would show.
        server.run("packets Bo");
        server.run("as Bo /spray GGText");
        assertEquals("", server.run("packets Bo"), "Looking at the sky");
        server.run("quit Bo");
    }

    @Test
    void bareSprayUsesTheEquippedOne() {
        join("Eve", "GGText");
        server.run("perm Eve mythiccosmetics.command.base true");
        server.run("as Eve /cosmetics");
        // Clicks through the menu until the chat confirms that GG Text Spray is the SPRAY.
        server.run("click Eve 23");
        assertTrue(server.run("click Eve 10").contains("Set your SPRAY to GG Text Spray"));
        // The equip is applied after a delay, so ticks pass before the bare /spray reads it.
        server.tick(6);
        server.run("packets Eve");
        server.run("as Eve /spray");
        assertTrue(server.run("packets Eve").contains("type=minecraft:text_display"));
        server.run("quit Eve");
    }

    @Test
    void adminSprayUsesAnyLoadedSpray() {
        // Ad owns no sprays, so the frame can only come from the admin command using a spray that
        // is merely loaded.
        join("Ad");
        server.run("perm Ad mythiccosmetics.command.admin true");
        assertTrue(server.run("as Ad /myc spray").contains("[to Ad] Syntax: /mythiccosmetics spray <spray>"));
        assertTrue(server.run("as Ad /myc spray Nope").contains("[to Ad] Spray not found!"));
        assertTrue(server.run("as Ad /myc spray Checker").contains("[to Ad] Using spray Checker Spray..."));
        assertTrue(server.run("packets Ad").contains(FRAME));
        server.run("quit Ad");
    }

    @Test
    void stickersWithAnImageAreSpraysWhenUsableAsSprays() throws Exception {
        join("Stu");
        server.run("perm Stu mythiccosmetics.command.admin true");
        // With UsableAsSprays false in the config, sticker ids are not sprays.
        assertTrue(server.run("as Stu /myc spray sticker:star").contains("Spray not found!"));
        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        String before = Files.readString(config);
        // Flips the flag in the file, then reloads. The finally block writes the original text
        // back and reloads again, so later tests see stickers off.
        Files.writeString(config, before.replace("UsableAsSprays: false", "UsableAsSprays: true"));
        try {
            server.run("myc reload");
            server.run("as Stu /myc spray sticker:star");
            assertTrue(server.run("packets Stu").contains(FRAME));
            server.run("as Stu /sprayremove");
            server.run("packets Stu");
            // Even with stickers usable, the gg sticker has no image, so it is not used and
            // nothing is sent.
            assertFalse(server.run("as Stu /myc spray sticker:gg").contains("Using spray"));
            assertEquals("", server.run("packets Stu"), "The GG sticker has no image");
        } finally {
            Files.writeString(config, before);
            server.run("myc reload");
            server.run("quit Stu");
        }
    }
}
