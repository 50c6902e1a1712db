/*
 * Boots one server for the whole class, with Pat's saved profile and an emote blueprint already on
 * disk. It then checks that each cosmetic placeholder gives the same text through the parse verb's
 * <cosmetic.…> form and the papi verb's %mythiccosmetics_…% form. Both helpers send one console
 * line and return its trimmed output for an exact comparison. Pat's profile is only read, so the
 * tests share Pat. Tests that change state or need no profile use their own players (Eve, Ned) or
 * a name that never joined.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's {@code <cosmetic.…>} placeholders (the {@code parse} verb) and the same through
 * PlaceholderAPI ({@code papi}, {@code %mythiccosmetics_…%}). Pat's saved profile wears a hat, a
 * chat colour, a shout colour and a sticker, and holds 12.5 coins.
 */
class PlaceholdersIT {

    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        Path folder = PluginServer.newFolder();
        Path blueprints = Files.createDirectories(folder.resolve("plugins/ModelEngine/blueprints"));
        // The blueprint is written before the server starts so that its single wave animation
        // exists when the plug-in loads; Eve's Wave emote in the emote test needs it.
        Files.writeString(blueprints.resolve("cosmetic_emotes.yml"),
                "bones: {body: [player_limb]}\nanimations:\n  wave: {length: 2.0, loop: once}\n");
        // A name-based UUID built from "OfflinePlayer:" plus the name is how offline-mode servers
        // identify players, so this file name matches the profile loaded when Pat joins.
        UUID pat = UUID.nameUUIDFromBytes("OfflinePlayer:Pat".getBytes(StandardCharsets.UTF_8));
        Path players = Files.createDirectories(PluginServer.mythic(folder).resolve("data/cosmetics/players"));
        // The equipped map holds one id per type key; types absent here, such as PET, make the
        // current and is_equipped placeholders give their defaults.
        Files.writeString(players.resolve(pat + ".json"), "{\"uniqueId\":\"" + pat + "\",\"name\":\"Pat\",\"currency\":12.5,"
                + "\"equippedCosmetics\":{\"HAT\":{\"id\":\"CrownHat\"},\"CHATCOLOR\":{\"id\":\"Crimson\"},"
                + "\"SHOUTCOLOR\":{\"id\":\"SkyShout\"},\"STICKER\":{\"id\":\"GG\"}}}");
        server = PluginServer.start(folder);
        // The plug-in injects its placeholders 20 ticks after the start.
        server.tick(21);
        // Pat joins only after the extra tick, once the placeholders exist.
        server.run("join Pat");
    }

    @AfterAll
    static void stop() {
        // The guard skips stopping when start failed before the field was set.
        if (server != null) server.stop();
    }

    static String parse(String who, String text) {
        // The text follows the player name unchanged; trim drops the console's surrounding
        // whitespace so the whole line can be compared.
        return server.run("parse " + who + " " + text).trim();
    }

    static String papi(String who, String text) {
        return server.run("papi " + who + " " + text).trim();
    }

    @Test
    void chatPlaceholdersGiveTheEquippedColoursAndStickerTag() {
        // The caster. and target. prefixes resolve to the same player as the bare form here. Both
        // the chat tag and the sticker placeholder give the sticker's tag, so GG shows as [GG]
        // inside the test's own brackets.
        String expected = "[<#DC143C>] [<#00BFFF>] [[GG]] [[GG]]";
        assertEquals(expected, parse("Pat", "[<cosmetic.chat.color>] [<caster.cosmetic.chat.shout_color>] [<cosmetic.chat.tag>] [<target.cosmetic.sticker>]"));
        assertEquals(expected, papi("Pat", "[%mythiccosmetics_chat_color%] [%mythiccosmetics_chat_shout_color%] [%mythiccosmetics_chat_tag%] [%mythiccosmetics_sticker%]"));
    }

    @Test
    void currencyPlaceholderGivesTheBalanceTheNameOrBoth() {
        // Traced: currency gives 12.5, currency.name gives Coins, FULL joins them as "12.5 Coins",
        // and the unknown suffix other falls back to the plain balance.
        String expected = "12.5 Coins 12.5 Coins 12.5";
        assertEquals(expected, parse("Pat", "<cosmetic.currency> <cosmetic.currency.name> <cosmetic.currency.FULL> <cosmetic.currency.other>"));
        assertEquals(expected, papi("Pat", "%mythiccosmetics_currency% %mythiccosmetics_currency_name% %mythiccosmetics_currency_FULL% %mythiccosmetics_currency_other%"));
    }

    @Test
    void currentAndIsEquippedAnswerPerTypeWithDefaultsForNoneOrAWrongType() {
        // The type part is case-insensitive, so hat and HAT both give CrownHat. No pet equipped,
        // an unknown type or a missing type all give NONE, and is_equipped is true only for the
        // equipped sticker.
        String expected = "CrownHat CrownHat NONE NONE NONE | true false false false";
        assertEquals(expected, parse("Pat", "<cosmetic.current.hat> <cosmetic.current.HAT> <cosmetic.current.pet> "
                + "<cosmetic.current.bogus> <cosmetic.current> | <cosmetic.is_equipped.sticker> <cosmetic.is_equipped.pet> "
                + "<cosmetic.is_equipped.bogus> <cosmetic.is_equipped>"));
        assertEquals(expected, papi("Pat", "%mythiccosmetics_current_hat% %mythiccosmetics_current_HAT% %mythiccosmetics_current_pet% "
                + "%mythiccosmetics_current_bogus% %mythiccosmetics_current% | %mythiccosmetics_is_equipped_sticker% "
                + "%mythiccosmetics_is_equipped_pet% %mythiccosmetics_is_equipped_bogus% %mythiccosmetics_is_equipped%"));
    }

    @Test
    void emotePlaceholdersFollowThePlayingEmote() {
        // Eve joins here with no emote, which also keeps Pat's profile unchanged for the other
        // tests.
        server.run("join Eve");
        assertEquals("false None", parse("Eve", "<cosmetic.is_emoting> <cosmetic.active_emote>"));
        server.run("cast Eve cosmeticEmote{emote=Wave}");
        assertEquals("true Wave", parse("Eve", "<cosmetic.is_emoting> <cosmetic.active_emote>"));
        assertEquals("true Wave", papi("Eve", "%mythiccosmetics_is_emoting% %mythiccosmetics_active_emote%"));
        // The test expects sneaking to end the emote within two ticks, after which both forms
        // report the defaults again.
        server.run("sneak Eve");
        server.tick(2);
        assertEquals("false None", papi("Eve", "%mythiccosmetics_is_emoting% %mythiccosmetics_active_emote%"));
    }

    @Test
    void aNonPlayerOrAnOfflinePlayerGetsTheDefaults() {
        server.run("join Ned");
        server.run("cast Ned summonMount{k=PigRide}");
        server.tick(2);
        // The entities listing prints each entity as #id followed by its type; the pig's id is
        // captured so that parse can target a non-player as "#id".
        Matcher pig = Pattern.compile("#(\\d+) PIG ").matcher(server.run("entities"));
        assertTrue(pig.find(), "no pig");
        // The defaults for a target with no profile: empty chat colours, tag and sticker, 0 for
        // both currency fields, NONE for the current hat, false for both flags and None for the
        // active emote.
        String expected = "[] [] [] [] 0 0 NONE false None false";
        assertEquals(expected, parse("#" + pig.group(1), "[<cosmetic.chat.color>] [<cosmetic.chat.shout_color>] [<cosmetic.chat.tag>] "
                + "[<cosmetic.sticker>] <cosmetic.currency> <cosmetic.currency.name> <cosmetic.current.hat> "
                + "<cosmetic.is_equipped.hat> <cosmetic.active_emote> <cosmetic.is_emoting>"));
        // Nobody never joined, so the papi form sees an offline player and must give the same
        // defaults.
        assertEquals(expected, papi("Nobody", "[%mythiccosmetics_chat_color%] [%mythiccosmetics_chat_shout_color%] "
                + "[%mythiccosmetics_chat_tag%] [%mythiccosmetics_sticker%] %mythiccosmetics_currency% %mythiccosmetics_currency_name% "
                + "%mythiccosmetics_current_hat% %mythiccosmetics_is_equipped_hat% %mythiccosmetics_active_emote% %mythiccosmetics_is_emoting%"));
    }
}
