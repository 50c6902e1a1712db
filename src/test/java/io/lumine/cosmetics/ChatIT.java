/*
 * Starts one server with a small test pack (a shout colour, a chat colour and two stickers), has
 * four players join, unlocks cosmetics by command and equips them by clicking through the menus,
 * then checks the chat line each viewer gets. Every test shares that server and the equips made in
 * start. Because JUnit fixes no order for these tests, a test that changes shared state puts it
 * back before it ends. The sticker test re-equips GG, and the reload test turns formatting back on
 * in a finally block.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * Chat colours, shout colours and stickers formatting what players say, each viewer's line as printed.
 */
class ChatIT {

    static Path folder;
    static Path config;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        // The pack's cosmetics folder sits inside the plugin's data folder, so the server loads
        // these files as the pack ChatTest on start.
        Path pack = PluginServer.mythic(folder).resolve("packs/ChatTest/cosmetics");
        Files.createDirectories(pack.resolve("chatcolors"));
        Files.createDirectories(pack.resolve("stickers"));
        Files.createDirectories(pack.resolve("shoutcolors"));
        Files.writeString(pack.resolve("shoutcolors/test.yml"), "Mint:\n  Display: Mint Shout\n  Color: '00ffaa'\n");
        Files.writeString(pack.resolve("chatcolors/test.yml"), "Lime:\n  Display: Lime Chat\n  Color: '00ff00'\n");
        // Blank has no tag, so it adds nothing in front of a name. Ghost points its generation at
        // a texture that is never written, which the reload test expects to fail.
        Files.writeString(pack.resolve("stickers/test.yml"), "Blank:\n  Display: Blank Sticker\n"
                + "Ghost:\n  Display: Ghost Sticker\n  Generation: stickers/missing\n");
        server = PluginServer.start(folder);
        config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        // Turns chat formatting and sticker emojis on and sets the shout cooldown to 3 seconds
        // before any player joins.
        setChat(true);
        for (String player : new String[]{"Steve", "Alex", "Max", "Kim"}) {
            server.run("join " + player);
            // The base permission is what lets a player open /cosmetics for the menu equips below.
            server.run("perm " + player + " mythiccosmetics.command.base true");
        }
        // Kim unlocks nothing, so Kim's lines show the plain default colour. Steve owns Star and
        // Max owns GG without equipping them, which the sticker tests rely on.
        for (String line : new String[]{"Steve chatcolor Crimson", "Steve sticker GG", "Steve sticker Star",
                "Alex chatcolor Gold", "Alex shoutcolor PurpleShout", "Max chatcolor Lime",
                "Max sticker Blank", "Max sticker GG", "Max shoutcolor Mint"}) {
            server.run("myc unlock " + line);
        }
        equip("Steve", "Chat Colours", "Crimson Chat");
        equip("Steve", "Stickers", "GG Sticker");
        equip("Alex", "Chat Colours", "Gold Chat");
        equip("Alex", "Shout Colours", "Purple Shout");
        equip("Max", "Chat Colours", "Lime Chat");
        equip("Max", "Stickers", "Blank Sticker");
        equip("Max", "Shout Colours", "Mint Shout");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    static String setChat(boolean on) throws Exception {
        String text = Files.readString(config)
                .replaceAll("(?m)(^  Chat:\\n    Enabled: )\\w+", "$1" + on)
                .replaceAll("UsableAsEmojis: \\w+", "UsableAsEmojis: " + on)
                .replaceAll("ShoutCooldown: \\d+", "ShoutCooldown: 3");
        Files.writeString(config, text);
        return server.run("myc reload");
    }

    /** Opens the chat menus and clicks the cosmetic; the equip lands after the equip delay. */
    static void equip(String player, String menu, String cosmetic) {
        server.run("as " + player + " /cosmetics");
        click(player, "Chat");
        click(player, menu);
        click(player, cosmetic);
        // Ten ticks give the delayed equip time to land before the next click or chat line.
        server.tick(10);
    }

    static String click(String player, String item) {
        String inv = server.run("inv " + player);
        // Inventory lines read as slot, material and quoted display name. The name is quoted so
        // that regex characters in it match literally.
        Matcher slot = Pattern.compile("(?m)^(\\d+): \\w+ \"" + Pattern.quote(item) + "\"").matcher(inv);
        assertTrue(slot.find(), inv);
        return server.run("click " + player + " " + slot.group(1));
    }

    @Test
    void eachPlayerSpeaksInTheirColourWithTheirStickerTag() {
        String out = server.run("as Steve hello");
        // Four players and the console.
        assertEquals(5, out.lines().filter(l -> l.matches("(\\[to \\w+\\] )?\\[GG\\] Steve: <#DC143C>hello")).count(), out);
        assertTrue(server.run("as Alex hi").contains("[to Steve] Alex: <gold>hi\n"));
        assertTrue(server.run("as Kim hi").contains("[to Kim] Kim: <white>hi\n"));
    }

    @Test
    void shoutTakesTheShoutColourOncePerCooldown() throws Exception {
        assertTrue(server.run("as Alex !loud").contains("[to Kim] Alex: <light_purple>loud\n"));
        // Sent inside the 3 second cooldown, this shout falls back to the chat colour.
        assertTrue(server.run("as Alex !again").contains("[to Kim] Alex: <gold>again\n"));
        // Waits 3.2 seconds, just past the 3 second cooldown, so the next shout takes the shout
        // colour again.
        Thread.sleep(3200);
        assertTrue(server.run("as Alex ! after").contains("[to Kim] Alex: <light_purple>after\n"));
        // Without a shout colour the shout keeps the chat colour.
        assertTrue(server.run("as Steve !hey").contains("[to Kim] [GG] Steve: <#DC143C>hey\n"));
    }

    @Test
    void ownedStickersBecomeGlyphsWithTheirNameOnHover() {
        String out = server.run("as Steve :GG: :Star: :Blank: :nothing:");
        // Steve owns Star without equipping it, yet it still turns into a private-use glyph with
        // its name on hover. Blank has no tag and nothing is no sticker, so both stay as plain
        // text.
        Matcher star = Pattern.compile("<hover:show_text:'<yellow>Star Sticker'>([\\uE000-\\uF8FF])</hover>").matcher(out);
        assertTrue(star.find(), out);
        assertTrue(out.contains("[to Alex] [GG] Steve: <#DC143C><hover:show_text:'<green>GG Sticker'>[GG]</hover> "), out);
        assertTrue(out.contains(" :Blank: :nothing:\n"), out);
        // Alex owns no GG sticker, so the text stays literal.
        assertTrue(server.run("as Alex :GG:").contains("[to Alex] Alex: <gold>:GG:\n"));
    }

    @Test
    void stickersLoadWithALiteralOrGeneratedTagAndEquipFromTheMenu() {
        // The sticker whose texture is missing gets no glyph.
        assertTrue(server.run("myc reload").contains("Texture generation failed"));
        server.run("as Steve /cosmetics");
        click("Steve", "Chat");
        click("Steve", "Stickers");
        String inv = server.run("inv Steve");
        assertTrue(inv.contains("\"Star Sticker\""), inv);
        assertTrue(inv.contains("model=examplepack_cosmetics:stickers/star"), inv);
        assertTrue(click("Steve", "Star Sticker").contains("Set your STICKER to"));
        server.tick(10);
        Matcher tag = Pattern.compile("\\[to Kim\\] ([\\uE000-\\uF8FF]) Steve: ").matcher(server.run("as Steve x"));
        assertTrue(tag.find());
        // Puts GG back as Steve's sticker so the other tests still see the [GG] tag.
        equip("Steve", "Stickers", "GG Sticker");
    }

    @Test
    void legacyHexWithoutHashAndATaglessStickerStillFormat() {
        String out = server.run("as Max hi :Blank: :GG:");
        // A colour written without a hash prints as a full hex tag. Max's owned but unequipped GG
        // still turns into a hover tag.
        assertTrue(out.contains("[to Kim] Max: <#00FF00>hi :Blank: <hover:show_text:'<green>GG Sticker'>[GG]\n"), out);
        assertTrue(server.run("as Max !yo").contains("[to Kim] Max: <#00FFAA>yo\n"));
    }

    @Test
    void formattingFollowsTheConfigOnReload() throws Exception {
        try {
            setChat(false);
            // With formatting off, the line falls back to the plain angle-bracket form, and the
            // sticker stays literal.
            assertEquals("[to Kim] <Steve> :GG:", server.run("as Steve :GG:").lines().filter(l -> l.startsWith("[to Kim]")).findFirst().orElse(""));
        } finally {
            // Restoring inside finally keeps formatting on for the other tests even when the
            // assertion fails.
            setChat(true);
        }
        assertTrue(server.run("as Steve hi").contains("[to Kim] [GG] Steve: <#DC143C>hi\n"));
    }
}
