/*
 * Plays emotes through /emote and the /cosmetics menu and checks the emote session from the
 * outside: the animation model in the models listing, the packets sent to the player, and the
 * player's line in the entities listing. Each test joins its own player, so only a reload or
 * config change made in one test can reach the others, and those are undone in finally blocks. The
 * tests show what ends a session (sneak for Wave, jump input for Dance, teleport, the animation's
 * end, death, reload, quit) and what it restores: camera, game mode, position, visibility and a
 * ridden back accessory. Accessory tests check that a model follows the player, is hidden during
 * an emote and goes on unequip or quit.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /emote and the emote session (self-view camera, the ways it stops), and ModelEngine accessories.
 * The example pack's emotes and accessories play on the blueprints the ModelEngine stand-in bundles.
 */
class EmoteIT {

    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        server = PluginServer.start(folder);
        // The first tick reloads the plug-in once (the Nexo stand-in's items-loaded event).
        server.tick(1);
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** Joins a player who may use /emote and /cosmetics and owns the given cosmetics ("emote Wave" ...). */
    static void join(String player, String... unlocks) {
        server.run("join " + player);
        server.run("perm " + player + " mythiccosmetics.command.emotes true");
        server.run("perm " + player + " mythiccosmetics.command.base true");
        for (String unlock : unlocks) server.run("myc unlock " + player + " " + unlock);
    }

    static boolean playing(String player) {
        // Playing means the models listing holds an animation entity for the player; the trailing
        // space keeps one name from matching a longer one.
        return server.run("models").contains("PlayerAnimationEntity " + player + " ");
    }

    /** The player's line of the entities verb. */
    static String entity(String player) {
        // The spaces around PLAYER and the name keep other players' lines out; an empty string
        // means the player has no line.
        return server.run("entities").lines().filter(l -> l.contains(" PLAYER " + player + " ")).findFirst().orElse("");
    }

    static String cameraBack(String player) {
        // A set-camera packet naming the player's own entity id, so the view returns to the
        // player's body.
        return "ClientboundSetCameraPacket[cameraId=" + server.getPlayer(player).getEntityId() + "]";
    }

    @Test
    void emoteByNamePlaysWithTheSelfViewCameraAndSneakStopsIt() {
        join("Ann", "emote Wave");
        server.run("join Viewer");
        // Reading the packets once empties the queue, so the next read only shows what the emote
        // sent.
        server.run("packets Ann");
        assertTrue(server.run("as Ann /emote Wave").contains("[to Ann] Now playing emote: Wave"));
        String models = server.run("models");
        assertTrue(models.contains("PlayerAnimationEntity Ann ") && models.contains("wave[once"), models);
        String sent = server.run("packets Ann");
        // Game mode 3 is spectator in the Minecraft protocol; together with the camera packet this
        // gives the self-view.
        assertTrue(sent.contains("CHANGE_GAME_MODE, param=3.0") && sent.contains("ClientboundSetCameraPacket"), sent);
        String ann = entity("Ann");
        // The player's body is hidden from other players while the emote plays.
        assertTrue(ann.contains("hidden-from=[") && ann.contains("Viewer]"), ann);

        server.run("jump Ann");
        assertTrue(playing("Ann"), "Wave quits by sneaking only");
        server.run("sneak Ann");
        assertFalse(playing("Ann"));
        sent = server.run("packets Ann");
        // Game mode 0 is survival, sent back with the camera when the session ends.
        assertTrue(sent.contains(cameraBack("Ann")) && sent.contains("CHANGE_GAME_MODE, param=0.0"), sent);
        ann = entity("Ann");
        // The position before the emote is restored and the player is visible again.
        assertTrue(ann.contains("PLAYER Ann world 0.50 64.00 0.50") && !ann.contains("hidden-from"), ann);
        // A stop by its quit method unequips it.
        assertTrue(server.run("as Ann /emote").contains("Syntax: /emote"));
        server.run("quit Viewer");
    }

    @Test
    void equippedEmotePlaysUntilUnequippedAndJumpInputStopsAJumpEmote() {
        join("Ben", "emote Dance");
        server.run("as Ben /cosmetics");
        // Slot 20 opens the emote category and slot 10 equips its first entry; /emote with no name
        // then plays the equipped emote.
        server.run("click Ben 20");
        server.run("click Ben 10");
        server.tick(6);
        assertTrue(server.run("as Ben /emote").contains("Now playing emote: Dance"));
        // Dance quits by jumping: sneaking leaves it on.
        server.run("sneak Ben");
        // Neither the sneak command nor a sneak input packet ends Dance.
        server.run("input Ben sneak");
        assertTrue(playing("Ben"));
        server.run("as Ben /cosmetics");
        server.run("click Ben 20");
        // Unequipping through slot 49 stops the emote that is playing.
        server.run("click Ben 49");
        assertFalse(playing("Ben"));

        // The jump key read from the input packet alone ends it.
        assertTrue(server.run("as Ben /emote Dance").contains("Now playing emote: Dance"));
        server.run("input Ben jump");
        assertFalse(playing("Ben"));
    }

    @Test
    void teleportEndDeathAndReloadStopTheEmote() {
        join("Cal", "emote Wave", "emote Dance");
        server.run("as Cal /emote Wave");
        server.run("tp Cal 10 64 10");
        assertFalse(playing("Cal"));
        String cal = entity("Cal");
        // The teleport leaves the player at the destination and riding nothing.
        assertTrue(cal.contains("PLAYER Cal world 10.00 64.00 10.00") && !cal.contains("vehicle="), cal);
        // A teleport stop also unequips, so a bare /emote only shows the syntax.
        assertTrue(server.run("as Cal /emote").contains("Syntax: /emote"));

        server.run("as Cal /emote Wave");
        server.tick(20);
        assertTrue(playing("Cal"));
        // Wave is still playing after 20 ticks but ends by itself within the next 40.
        server.tick(40);
        assertFalse(playing("Cal"));

        server.run("as Cal /emote Wave");
        server.call(() -> {
            server.getPlayer("Cal").setHealth(0);
            return null;
        });
        assertFalse(playing("Cal"));
        server.call(() -> {
            // Health is set back so the player can go on to the reload step.
            server.getPlayer("Cal").setHealth(20);
            return null;
        });

        server.run("as Cal /emote Dance");
        server.run("packets Cal");
        server.run("myc reload");
        assertFalse(playing("Cal"));
        // A reload stops Dance and still sends the camera back to the player.
        assertTrue(server.run("packets Cal").contains(cameraBack("Cal")));
    }

    @Test
    void unknownNotOwnedAndDisabledAreRefused() throws Exception {
        join("Dee");
        assertTrue(server.run("as Dee /emote Wave").contains("[to Dee] You haven't unlocked that emote yet!"));
        assertTrue(server.run("as Dee /emote Nope").contains("Emote 'Nope' was not found."));
        assertFalse(playing("Dee"));

        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        String original = Files.readString(config);
        // The replace switches off the emote setting in the config; Dee is opped next so missing
        // permission cannot explain the refusal.
        Files.writeString(config, original.replace("Emote: true", "Emote: false"));
        try {
            server.run("myc reload");
            server.run("op Dee");
            assertTrue(server.run("as Dee /emote Wave").contains("The /emote command is currently disabled."));
            assertFalse(playing("Dee"));
        } finally {
            Files.writeString(config, original);
            // Restores the emote setting and reloads so later tests can use /emote.
            server.run("myc reload");
        }
    }

    @Test
    void theEmoteEndPutsAPlayerWearingABackAccessoryBackWithIt() {
        join("Gus", "emote Wave", "back Backpack");
        server.run("as Gus /cosmetics");
        // Slot 11 opens the back category and slot 10 equips the Backpack.
        server.run("click Gus 11");
        server.run("click Gus 10");
        server.tick(5);
        server.run("tp Gus 3.5 64 3.5");
        server.run("as Gus /emote Wave");
        server.run("sneak Gus");
        // The line is read before the quit, which would remove the player and whatever rides them.
        String gus = entity("Gus");
        server.run("quit Gus");
        // After sneak ends Wave, Gus is back at the teleport spot with the backpack riding him
        // again.
        assertTrue(gus.contains("PLAYER Gus world 3.50 64.00 3.50") && gus.contains("passengers=["), gus);
    }

    @Test
    void accessoryFollowsThePlayerGivesWayToAnEmoteAndGoes() {
        join("Eve", "accessory Halo", "emote Dance");
        server.run("as Eve /cosmetics");
        // Slot 16 opens the accessory category and slot 10 equips Halo.
        server.run("click Eve 16");
        server.run("click Eve 10");
        server.tick(6);
        server.run("tp Eve 3 70 3");
        String models = server.run("models");
        // The Halo model sits at the player's new position and plays its looping idle animation.
        assertTrue(models.contains("FakeEntity Eve at 3.00 70.00 3.00") && models.contains("cosmetic_halo playing [idle[loop"), models);

        server.run("as Eve /emote Dance");
        // The accessory model is removed for the emote and comes back once a jump ends Dance.
        assertFalse(server.run("models").contains("FakeEntity Eve "));
        server.run("jump Eve");
        assertTrue(server.run("models").contains("FakeEntity Eve "));

        server.run("as Eve /cosmetics");
        server.run("click Eve 16");
        server.run("click Eve 49");
        // Unequipping through slot 49 leaves no model mentioning Eve.
        assertFalse(server.run("models").contains("Eve "));
    }

    @Test
    void quitEndsTheEmoteAndLeavesNoAccessoryBehind() {
        join("Fay", "accessory Halo", "emote Dance");
        server.run("as Fay /cosmetics");
        server.run("click Fay 16");
        server.run("click Fay 10");
        server.tick(6);
        server.run("as Fay /emote Dance");
        server.run("quit Fay");
        String models = server.run("models");
        assertFalse(models.contains("Fay "), models);
        // The entities check is server-wide, so no armour stand may remain from any player.
        assertFalse(server.run("entities").contains("ARMOR_STAND"));
    }
}
