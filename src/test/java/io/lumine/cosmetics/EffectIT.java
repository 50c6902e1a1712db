/*
 * Drives equipped effect cosmetics through the /cosmetics menu and counts the chat lines their
 * skills send to each player over a number of server ticks. Players join with menu and emote
 * permissions, unlock effects through console commands, and equip them by clicking fixed menu
 * slots followed by the equip delay. Counts are exact lines of the form "[to player] text", so
 * each assertion tells how many times a skill ran for that player in a given stretch of ticks.
 * Ticker has no Interval and Broken names an unknown mechanic; the blueprint written first gives a
 * looping dance animation for the Dance emote.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Effects: the clock runs an equipped effect's skill every Interval runs (the example pack's
 * Sparkles every 20, Embers every 40, with a clock of 1 tick), and stops for unequip, quit and emotes.
 */
class EffectIT {

    static final String SPARKLES = "Sparkles swirl around you.";
    static final String EMBERS = "Embers drift up from your feet.";
    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        // A blueprint file in the ModelEngine folder with a head bone and a looping dance
        // animation; anEmotePausesTheEffectUntilItEnds plays it.
        Files.writeString(Files.createDirectories(folder.resolve("plugins/ModelEngine/blueprints")).resolve("cosmetic_emotes.yml"),
                "bones: {head: [player_limb]}\nanimations: {dance: {length: 4.0, loop: loop}}\n");
        Path effects = Files.createDirectories(PluginServer.mythic(folder).resolve("packs/EffectIT/cosmetics/effects"));
        Files.writeString(effects.resolve("effects.yml"), """
                Ticker:
                  Material: CLOCK
                  Skills: ['message{m="tick"}']
                Broken:
                  Material: BARRIER
                  Interval: 1
                  Skills: ['nosuchmechanic{}']
                """);
        server = PluginServer.start(folder);
        // One tick passes before any test joins a player.
        server.tick(1);
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** Joins a player who may open /cosmetics and /emote and owns the given cosmetics ("effect Sparkles" ...). */
    static void join(String player, String... unlocks) {
        server.run("join " + player);
        server.run("perm " + player + " mythiccosmetics.command.base true");
        server.run("perm " + player + " mythiccosmetics.command.emotes true");
        for (String unlock : unlocks) server.run("myc unlock " + player + " " + unlock);
    }

    /** Equips the player's first owned effect through the menu. */
    static void equipEffect(String player) {
        server.run("as " + player + " /cosmetics");
        // Slot 19 opens the effects category and slot 10 is its first entry; the six ticks after
        // closing cover the equip delay.
        server.run("click " + player + " 19");
        server.run("click " + player + " 10");
        server.run("close " + player);
        server.tick(6);
    }

    static long count(String out, String player, String text) {
        // Matching whole lines keeps a message sent to another player, or with extra text, out of
        // the count.
        return out.lines().filter(l -> l.equals("[to " + player + "] " + text)).count();
    }

    @Test
    void equippedEffectsRunAtTheirIntervalsUntilUnequipped() {
        join("Ann", "effect Sparkles");
        join("Ben", "effect Embers");
        equipEffect("Ann");
        equipEffect("Ben");
        String out = server.tick(120);
        // 120 ticks at an interval of 20 runs and a clock of 1 tick give 6 Sparkles lines.
        assertEquals(6, count(out, "Ann", SPARKLES), out);
        assertEquals(0, count(out, "Ann", EMBERS) + count(out, "Ben", SPARKLES), out);

        server.run("as Ann /cosmetics");
        server.run("click Ann 19");
        // Slot 49 in the effects category unequips the current effect.
        server.run("click Ann 49");
        out = server.tick(80);
        assertEquals(0, count(out, "Ann", SPARKLES), out);
        // Embers at 40 runs gives 80 / 40 = 2 lines, and Ann's zero shows her effect stopped.
        assertEquals(2, count(out, "Ben", EMBERS), out);
        server.run("quit Ann");
        server.run("quit Ben");
    }

    @Test
    void quitStopsTheEffectAndTheNextJoinBringsItBack() {
        join("Cal", "effect Sparkles");
        equipEffect("Cal");
        server.run("quit Cal");
        String out = server.tick(40);
        // "rror" matches both Error and error, so any error line fails the check.
        assertFalse(out.contains(SPARKLES) || out.contains("rror"), out);
        server.run("join Cal");
        // The effect comes back without being equipped again: 40 ticks / 20 = 2 lines.
        assertEquals(2, count(server.tick(40), "Cal", SPARKLES));
        server.run("quit Cal");
    }

    @Test
    void anEmotePausesTheEffectUntilItEnds() {
        join("Dee", "effect Sparkles", "emote Dance");
        equipEffect("Dee");
        assertTrue(server.run("as Dee /emote Dance").contains("Now playing emote: Dance"));
        String out = server.tick(60);
        assertEquals(0, count(out, "Dee", SPARKLES), out);
        // Jumping ends Dance; the next 60 ticks then give 60 / 20 = 3 lines.
        server.run("jump Dee");
        assertEquals(3, count(server.tick(60), "Dee", SPARKLES));
        server.run("quit Dee");
    }

    @Test
    void noIntervalFiresEveryRunAndABrokenSkillIsSkipped() {
        join("Eve", "effect Ticker");
        join("Fay", "effect Broken");
        equipEffect("Eve");
        equipEffect("Fay");
        String out = server.tick(5);
        // With no Interval, Ticker fires on every run: 5 ticks give 5 lines, while Broken's
        // unknown mechanic runs beside it without an error.
        assertEquals(5, count(out, "Eve", "tick"), out);
        assertFalse(out.contains("rror"), out);
        server.run("quit Eve");
        server.run("quit Fay");
    }

    @Test
    void clockIntervalStretchesEveryEffect() throws Exception {
        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        String original = Files.readString(config);
        // The replace only takes effect if the config holds exactly "ClockInterval: 1"; with a
        // clock of 2 ticks, Sparkles fires every 40 ticks.
        Files.writeString(config, original.replace("ClockInterval: 1", "ClockInterval: 2"));
        try {
            server.run("myc reload");
            join("Gus", "effect Sparkles");
            equipEffect("Gus");
            // 80 ticks / 40 = 2 lines, half of what the same stretch gives at a clock of 1.
            assertEquals(2, count(server.tick(80), "Gus", SPARKLES));
        } finally {
            Files.writeString(config, original);
            server.run("myc reload");
            // Restores the clock and reloads before Gus quits, so later tests run at a clock of 1
            // again.
            server.run("quit Gus");
        }
    }
}
