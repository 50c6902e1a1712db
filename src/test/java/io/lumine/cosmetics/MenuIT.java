/*
 * Drives the /cosmetics menus on one shared server as real players would: each test joins its own
 * player, runs click and chat commands, and checks the `inv` listing of the open menu and the
 * replies. `join` grants only the base menu permission plus the named hats, and `open` reopens the
 * top menu before replaying the clicks, so every call starts from the same place. Players are
 * never quit between tests, which is why each test uses a different name. One test reads the saved
 * profile JSON after a quit, and another writes a per-type menu file and restores it in a finally
 * block.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /cosmetics and its menus: type buttons, sub-menus, selection, search, filter, customization and
 * what of it stays in the profile.
 */
class MenuIT {

    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        server = PluginServer.start(folder);
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** Joins a player with the menu permission and the given hats. */
    static void join(String name, String... hats) {
        server.run("join " + name);
        // Only the base permission is granted, so everything these tests reach must work with it
        // alone.
        server.run("perm " + name + " mythiccosmetics.command.base true");
        for (String hat : hats) server.run("myc unlock " + name + " hat " + hat);
    }

    /** Opens /cosmetics, clicks the given slots in turn and returns what is open then. */
    static String open(String name, String... clicks) {
        server.run("as " + name + " /cosmetics");
        for (String click : clicks) server.run("click " + name + " " + click);
        return server.run("inv " + name);
    }

    @Test
    void cosmeticsOpensTheTopMenuForPlayersOnly() {
        // Without "as", the command runs from the console and is refused.
        assertTrue(server.run("cosmetics").contains("only be used by a player"));
        server.run("join Nobody");
        server.run("as Nobody /cosmetics");
        // Nobody was given no permission, so /cosmetics opens nothing.
        assertTrue(server.run("inv Nobody").contains("no inventory open"));
        join("Top");
        String out = open("Top");
        assertTrue(out.contains("title: Cosmetics (54 slots)"), out);
        assertTrue(out.contains("10: GOLDEN_HELMET \"Hats\""), out);
        assertTrue(out.contains("25: WRITABLE_BOOK \"Chat\" lore=Chat colours, shout colours and stickers."), out);
        // Slot 49 of the top menu is CLOSE.
        assertTrue(open("Top", "49").contains("no inventory open"), "CLOSE closes");
    }

    @Test
    void typeButtonsSubMenusAndBackFindTheirWay() {
        join("Nav", "CrownHat");
        assertTrue(open("Nav", "10").contains("10: GOLDEN_HELMET \"Golden Crown\""));
        assertTrue(open("Nav", "25").contains("title: Cosmetics - Chat"));
        // Slot 25 is Chat and 11 a chat type; clicking 52 twice moves the filter from Collected
        // past Favourites to All, so unowned entries are listed.
        String chat = open("Nav", "25", "11", "52", "52");
        assertTrue(chat.contains("\"Crimson Chat\"") && chat.contains("\"Gold Chat\""), chat);
        server.run("click Nav 45");
        assertTrue(server.run("inv Nav").contains("title: Cosmetics - Chat"), "BACK returns to the sub-menu");
        // From the Chat sub-menu, slot 22 leads back to the top menu.
        server.run("click Nav 22");
        assertTrue(server.run("inv Nav").contains("title: Cosmetics (54 slots)"));
    }

    @Test
    void selectionEquipsOwnedAfterTheDelayAndRemoves() {
        join("Eq", "CrownHat");
        // The All filter lists the unowned Wizard Hat at slot 11, marked Not Unlocked.
        String all = open("Eq", "10", "52", "52");
        assertTrue(all.contains("11: LEATHER_HELMET \"Wizard Hat (colorable)\"") && all.contains("Not Unlocked"), all);
        assertTrue(server.run("click Eq 11").contains("You haven't unlocked that cosmetic!"));
        // A right-click, which opens customization for owned hats, is refused for an unowned one
        // as well.
        assertTrue(server.run("click Eq 11 right").contains("You haven't unlocked that cosmetic!"));
        assertTrue(server.run("click Eq 10").contains("Set your HAT to Golden Crown"));
        // Slot 4 shows the worn hat; it stays empty until EquipDelay has passed.
        assertFalse(open("Eq", "10").contains("4: "), "not worn before EquipDelay");
        server.tick(5);
        String worn = open("Eq", "10");
        // The trailing newline checks that the lore ends there.
        assertTrue(worn.contains("4: GOLDEN_HELMET \"Golden Crown\" lore=A crown fit for a king.\n"), worn);
        assertTrue(worn.contains("49: RED_DYE \"Remove Cosmetic\""), worn);
        server.run("click Eq 49");
        String removed = open("Eq", "10");
        assertFalse(removed.contains("4: ") || removed.contains("49: "), removed);
    }

    @Test
    void searchFiltersByTextAndTheCancelWordKeepsTheList() {
        join("Seek");
        open("Seek", "25", "11", "52", "52");
        // Slot 46 starts a search: the menu closes and the next chat line is taken as the text.
        assertTrue(server.run("click Seek 46").contains("Type cancel to abort filtering."));
        assertTrue(server.run("inv Seek").contains("no inventory open"));
        // Chat text without a slash becomes the search; zzz matches nothing, so slot 10 is empty
        // and 46 turns into Clear Search.
        server.run("as Seek zzz");
        server.tick(1);
        String none = server.run("inv Seek");
        assertFalse(none.contains("10: "), none);
        assertTrue(none.contains("46: BARRIER \"Clear Search\""), none);
        // The first click clears the search and the second starts a new prompt, so CANCEL below is
        // read by that prompt.
        server.run("click Seek 46");
        server.run("click Seek 46");
        // The prompt keeps the line from being broadcast as chat, so no "<Seek>" echo appears.
        assertFalse(server.run("as Seek CANCEL").contains("<Seek>"), "the prompt takes the line");
        server.tick(1);
        String kept = server.run("inv Seek");
        assertTrue(kept.contains("\"Crimson Chat\"") && kept.contains("\"Gold Chat\""), kept);
        server.run("click Seek 46");
        // Upper-case text still matches "Gold Chat", so matching ignores case.
        server.run("as Seek GOLD CHAT");
        server.tick(1);
        String gold = server.run("inv Seek");
        assertTrue(gold.contains("10: LEATHER_BOOTS \"Gold Chat\"") && !gold.contains("Crimson"), gold);
        server.run("click Seek 46 right");
        assertTrue(server.run("inv Seek").contains("\"Crimson Chat\""), "right-click clears");
    }

    @Test
    void filterCyclesCollectedFavouritesAll() {
        join("Filter", "CrownHat");
        String collected = open("Filter", "10");
        // The default filter is Collected, which hides the unowned Wizard Hat.
        assertTrue(collected.contains("52: CHEST \"Showing: Collected\"") && !collected.contains("Wizard"), collected);
        server.run("click Filter 52");
        String favourites = server.run("inv Filter");
        // Nothing is a favourite yet, so the list is empty.
        assertTrue(favourites.contains("52: NETHER_STAR \"Showing: Favourites\"") && !favourites.contains("10: "), favourites);
        server.run("click Filter 52");
        String all = server.run("inv Filter");
        assertTrue(all.contains("52: HOPPER \"Showing: All\"") && all.contains("Wizard"), all);
        server.run("click Filter 52");
        assertTrue(server.run("inv Filter").contains("Showing: Collected"));
    }

    @Test
    void customizationFavouritesColoursAndEquips() {
        join("Dye", "CrownHat", "WizardHat");
        // "10 right" is a right-click on slot 10, which opens the customize menu for that hat.
        String crown = open("Dye", "10", "10 right");
        assertTrue(crown.contains("title: Customize Cosmetic") && !crown.contains("11: "), "no colour for a fixed hat");
        String wizard = open("Dye", "10", "11 right");
        // With both hats owned, the Wizard Hat sits at slot 11, and its customize menu has a
        // colour button at 11 and a favourite toggle at 15.
        assertTrue(wizard.contains("11: LEATHER_CHESTPLATE \"Choose Color\"") && wizard.contains("15: GRAY_DYE \"Favourite: No\""), wizard);
        server.run("click Dye 15");
        assertTrue(server.run("inv Dye").contains("15: NETHER_STAR \"Favourite: Yes\""));
        server.run("click Dye 11");
        // Before any pick, the colour screen shows the hat's current colour #5533AA.
        assertTrue(server.run("inv Dye").contains("22: LEATHER_CHESTPLATE \"Current: #5533AA\""));
        // Clicking 14 picks a colour; slot 13 then shows a preview in it, and clicking 13 applies
        // it and equips the hat.
        server.run("click Dye 14");
        server.tick(1);
        assertEquals(Color.fromRGB(0xB02E26), colour("Dye", 13), "the picked colour shows");
        server.run("click Dye 13");
        server.tick(5);
        open("Dye", "10");
        assertEquals(Color.fromRGB(0xB02E26), colour("Dye", 4), "and is worn");
    }

    @Test
    void equipFavouriteAndColourStayAcrossQuitAndJoin() throws Exception {
        join("Keep", "WizardHat");
        // The same steps as the customization test: favourite at 15, colour screen at 11, colour
        // at 14.
        open("Keep", "10", "10 right", "15", "11", "14");
        server.tick(1);
        // The Wizard Hat is the only collected hat, so it sits at slot 10, and clicking it equips
        // it.
        open("Keep", "10", "10");
        server.tick(5);
        String id = server.getPlayer("Keep").getUniqueId().toString();
        server.run("quit Keep");
        // Quitting writes the profile to a JSON file named by the player's UUID under the
        // MythicCosmetics data folder.
        String json = Files.readString(PluginServer.mythic(folder).resolve("data/cosmetics/players/" + id + ".json"));
        // Whitespace is removed first, so the layout of the JSON does not matter.
        assertTrue(json.replaceAll("\\s", "").contains("\"equippedCosmetics\":{\"HAT\":{\"id\":\"WizardHat\",\"color\":\"#B02E26\"}}"), json);
        join("Keep");
        // One click on 52 switches to Favourites; the hat at slot 10 shows that the favourite was
        // kept.
        String menu = open("Keep", "10", "52");
        assertTrue(menu.contains("4: LEATHER_HELMET \"Wizard Hat (colorable)\"") && menu.contains("10: LEATHER_HELMET"), menu);
        assertEquals(Color.fromRGB(0xB02E26), colour("Keep", 4));
        server.run("click Keep 49");
        server.tick(5);
        server.run("quit Keep");
        join("Keep");
        assertFalse(open("Keep", "10").contains("4: "), "an unequip stays too");
    }

    /** The leather colour of an item in the player's open menu. */
    static Color colour(String name, int slot) {
        // Runs on the server through call; it fails if the slot is empty or holds something other
        // than leather armour.
        return server.call(() -> ((LeatherArmorMeta) server.getPlayer(name).getOpenInventory().getTopInventory().getItem(slot).getItemMeta()).getColor());
    }

    @Test
    void aTypeOwnSelectionFileWinsAfterReload() throws Exception {
        Path file = PluginServer.mythic(folder).resolve("config/cosmetics/menus/selection_hat.yml");
        // A 27-slot menu whose paged slots are 0 to 8 puts the first hat at slot 0, unlike the
        // shared selection menu.
        Files.writeString(file, "Menu:\n  Title: Hats Only\n  Size: 27\n  PagedSlots: [0-8]\n");
        try {
            server.run("myc reload");
            join("Own", "CrownHat");
            String hats = open("Own", "10");
            assertTrue(hats.contains("title: Hats Only") && hats.contains("0: GOLDEN_HELMET"), hats);
            // Slot 11 of the top menu is another type, which still opens the shared "Select a
            // Cosmetic" menu.
            assertTrue(open("Own", "11").contains("title: Select a Cosmetic"), "other types keep the shared file");
        } finally {
            // Deleting the file and reloading restores the shared selection menu for the tests
            // that follow.
            Files.delete(file);
            server.run("myc reload");
        }
    }
}
