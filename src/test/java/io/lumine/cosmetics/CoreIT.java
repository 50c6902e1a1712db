/*
 * Runs the plug-in on a StandinServer with one pack of hats and chat colours, then checks loading
 * counts, the info command, unlocks, profile files and the native currency through console
 * commands. Every test shares the server and the players Steve and Alex who join in start, so a
 * test that changes cosmetic files deletes them and reloads in a finally block to put the five
 * loaded cosmetics back. A listener records each CosmeticPlayerUnloadedEvent in unloaded, and
 * profileFile reads a player's saved JSON straight from disk.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.lumine.cosmetics.api.events.CosmeticPlayerUnloadedEvent;
import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cosmetics loaded from packs, the info command, profiles in JSON files, unlocks and the native
 * currency. The example pack is left empty, so only this class's own pack loads.
 */
class CoreIT {

    static Path folder;
    static Path cosmetics;
    static StandinServer server;
    /**
     * Filled by the unload listener and read by the tests; a CopyOnWriteArrayList allows both
     * without extra locking.
     */
    static final List<String> unloaded = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        Path packs = PluginServer.mythic(folder).resolve("packs");
        // The example pack directory exists but holds nothing, so every count below comes from the
        // CoreIT pack alone.
        Files.createDirectories(packs.resolve("ExamplePack_Cosmetics"));
        cosmetics = packs.resolve("CoreIT/cosmetics");
        // Hats by folder, by a Type in the root, and a Type that sends a node in hats/ elsewhere.
        write("hats/hats.yml", hat("TopHat") + hat("Cap") + "Odd:\n  Type: CHATCOLOR\n  Color: red\n");
        // The Type line lands under Beanie because hat() ends with its last property; Loose has no
        // Type and sits outside a type folder, so it loads as nothing and is absent from every
        // count.
        write("misc.yml", hat("Beanie") + "  Type: hat\nLoose:\n  Display: none\n");
        write("chatcolors/colors.yml", "Blue:\n  Color: blue\n");
        server = PluginServer.start(folder);
        server.call(() -> {
            // registerEvent needs a Listener instance as the owner of the handler, even one with
            // no methods.
            Listener listener = new Listener() { };
            // Registered under the MythicCosmetics plug-in, so it shares that plug-in's lifetime
            // on this server.
            Bukkit.getPluginManager().registerEvent(CosmeticPlayerUnloadedEvent.class, listener, EventPriority.NORMAL,
                    (l, event) -> unloaded.add(((CosmeticPlayerUnloadedEvent) event).getProfile().getUniqueId().toString()),
                    Bukkit.getPluginManager().getPlugin("MythicCosmetics"));
            return null;
        });
        server.run("join Steve");
        server.run("join Alex");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    static String hat(String id) {
        return id + ":\n  Display: " + id + "\n  Material: LEATHER_HELMET\n";
    }

    static void write(String path, String yaml) throws Exception {
        Path file = cosmetics.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    static String profileFile(String player) throws Exception {
        // getOfflinePlayer resolves the UUID even after the player has quit, which
        // profileLoadsOnJoinIsSavedOnChangeAndOnQuit relies on.
        Path file = PluginServer.mythic(folder).resolve("data/cosmetics/players/"
                + server.getServer().getOfflinePlayer(player).getUniqueId() + ".json");
        return Files.readString(file);
    }

    @Test
    void infoShowsEditionTotalAndTypesLoadedByFolderOrType() {
        String out = server.run("myc info");
        assertTrue(out.contains("Edition: Standard"), out);
        // Five cosmetics: TopHat, Cap and Beanie as hats, Odd and Blue as chat colours; 3 of 5 is
        // 60% and 2 of 5 is 40%.
        assertTrue(out.contains("Total Loaded: 5 / 50"), out);
        assertTrue(out.contains("- Hats: 3 (60%)"), out);
        assertTrue(out.contains("- Chat Colors: 2 (40%)"), out);
        assertTrue(out.indexOf("- Hats") < out.indexOf("- Chat Colors"), out);
    }

    @Test
    void reloadPicksUpANewFile() throws Exception {
        assertTrue(server.run("myc unlock Alex hat Fedora").contains("Specified cosmetic was not found"));
        write("hats/extra.yml", hat("Fedora"));
        try {
            server.run("myc reload");
            // The lower-case fedora still finds Fedora, so the id lookup does not depend on case.
            assertTrue(server.run("myc unlock Alex hat fedora").contains("Unlocked hat Fedora for Alex."));
        } finally {
            Files.delete(cosmetics.resolve("hats/extra.yml"));
            // Reloads again after the delete so the other tests see five cosmetics once more.
            server.run("myc reload");
        }
    }

    @Test
    void theStandardEditionStopsAtFiftyAndSaysSo() throws Exception {
        StringBuilder many = new StringBuilder();
        // Sixty hats on top of the five makes 65 candidates against a limit of 50, so 15 stay
        // unloaded.
        for (int i = 0; i < 60; i++) many.append(hat("Many" + i));
        write("hats/many.yml", many.toString());
        try {
            String out = server.run("myc reload");
            // The message names the first cosmetic refused once the limit is reached.
            assertTrue(out.contains("Reached the standard edition's limit of 50 cosmetics; HAT 'Many48'"), out);
            assertTrue(out.contains("15 more were not loaded"), out);
            assertTrue(server.run("myc info").contains("Total Loaded: 50 / 50"));
        } finally {
            Files.delete(cosmetics.resolve("hats/many.yml"));
            server.run("myc reload");
        }
        assertTrue(server.run("myc info").contains("Total Loaded: 5 / 50"));
    }

    @Test
    void unlockStandsInTheFileAndTellsBothPlayers() throws Exception {
        server.run("op Alex");
        // The command is run as Alex, so one message goes to Alex as sender and one to Steve as
        // target.
        String out = server.run("as Alex /myc unlock Steve hat tophat");
        assertTrue(out.contains("[to Alex] [MythicCosmetics] Unlocked hat TopHat for Steve."), out);
        assertTrue(out.contains("[to Steve] [MythicCosmetics] Unlocked hat TopHat for Steve."), out);
        assertTrue(profileFile("Steve").contains("\"TopHat\""));
        // A second unlock of the same id is refused rather than stored twice.
        assertTrue(server.run("myc unlock Steve hat TopHat").contains("Steve already has that cosmetic unlocked."));
    }

    @Test
    void unlockRefusesUnknownPlayersTypesAndIds() {
        assertTrue(server.run("myc unlock Nobody hat Cap").contains("That player must be online."));
        assertTrue(server.run("myc unlock Steve nosuchtype Cap").contains("Invalid cosmetic type"));
        // Cap exists only as a hat, so the lookup is scoped to the given type.
        assertTrue(server.run("myc unlock Steve chatcolor Cap").contains("Specified cosmetic was not found"));
        assertTrue(server.run("myc unlockrandom Steve nosuchtype").contains("Invalid cosmetic type"));
    }

    @Test
    void unlockRandomDrawsEachLockedCosmeticOnce() throws Exception {
        String first = server.run("myc unlockrandom Alex chatcolor");
        // The plural chatcolors is accepted as the same type as chatcolor.
        String second = server.run("myc unlockrandom Alex chatcolors");
        assertTrue(first.contains("[to Alex] [MythicCosmetics] Unlocked random chatcolor "), first);
        // Alex starts with both chat colours locked, so exactly one of the two draws names Blue
        // and the other names Odd.
        assertNotEquals(first.contains("Blue"), second.contains("Blue"), first + second);
        assertTrue(server.run("myc unlockrandom Alex chatcolor").contains("Alex has no locked cosmetics available"));
        String file = profileFile("Alex");
        assertTrue(file.contains("\"Blue\"") && file.contains("\"Odd\""), file);
    }

    @Test
    void profileLoadsOnJoinIsSavedOnChangeAndOnQuit() throws Exception {
        server.run("join Bob");
        server.run("myc currency set Bob 12.5");
        assertTrue(profileFile("Bob").contains("\"currency\": 12.5"));
        server.run("quit Bob");
        String bob = server.getServer().getOfflinePlayer("Bob").getUniqueId().toString();
        // Steve and Alex never quit, so Bob's single quit is the only unload the list should hold.
        assertEquals(List.of(bob), unloaded);
        Path file = PluginServer.mythic(folder).resolve("data/cosmetics/players/" + bob + ".json");
        // The file is edited while Bob is offline; the 100 below proves the rejoin read 99.0 from
        // disk and added 1.
        Files.writeString(file, profileFile("Bob").replace("12.5", "99.0"));
        server.run("join Bob");
        assertTrue(server.run("myc currency add Bob 1").contains("Bob now has 100 Coins"));
        server.run("quit Bob");
    }

    @Test
    void currencyRefusesNegativeAndUncoveredAmounts() {
        server.run("myc currency set Steve 10");
        // A negative add, a negative set and a take of 11 from 10 are all refused, leaving the
        // balance at 10.
        assertTrue(server.run("myc currency add Steve -5").contains("Could not modify that player's currency."));
        assertTrue(server.run("myc currency set Steve -1").contains("Could not modify that player's currency."));
        assertTrue(server.run("myc currency take Steve 11").contains("Could not modify that player's currency."));
        assertTrue(server.run("myc currency take Steve ten").contains("Invalid currency amount."));
        assertTrue(server.run("myc currency pay Steve 1").contains("Syntax: /mythiccosmetics currency"));
        // 10 minus 2.5 gives 7.5, which also shows that none of the refused commands changed the
        // balance.
        assertTrue(server.run("myc currency take Steve 2.5").contains("Steve now has 7.5 Coins"));
    }
}
