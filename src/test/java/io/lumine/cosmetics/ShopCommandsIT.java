/*
 * Drives the /myc shop sub-commands on one server, with Admin opped and a fixed shop named Fixed
 * created in setup that several cases rely on. Most checks send a command and look for a substring
 * in its output. The edit and stock tests also read created-shops.yml back to confirm what was
 * saved. Commands that need a position (create, move, node set) run as Admin after a tp, while the
 * others run from the console. Each test places its shop at its own coordinates, so shops and
 * their clickable entities never overlap whatever order the tests run in.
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
 * The /myc shop sub-commands: their syntax and not-found messages, the edits they save, stock
 * overrides and counts, and the info lists.
 */
class ShopCommandsIT {

    /**
     * Kept so that shopsFile can read the saved shops from the same server folder.
     */
    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        server = PluginServer.start(folder);
        // Admin joins, is made operator and stands at 20,64,20, so Fixed is created there.
        server.run("join Admin");
        server.run("op Admin");
        server.run("tp Admin 20 64 20 0 0");
        // Fixed backs several cases below: 'already exists', 'not a grouped shop', the node cases
        // and the failed restock. It also supplies the first line checked by
        // listsDescribeShopsBundlesAndGroups.
        server.run("as Admin /myc shop create Fixed HAT CrownHat");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    static String shopsFile() throws Exception {
        // Read fresh on each call, so it always shows what the last command saved.
        return Files.readString(PluginServer.mythic(folder).resolve("config/cosmetics/shops/created-shops.yml"));
    }

    @Test
    void everySubCommandNamesItsSyntaxAndWhatWasNotFound() {
        // Each pair is a command line and a piece of its expected output. None of these commands
        // may create a shop, which the check after the loop confirms for the name A.
        String[][] cases = {
                {"as Admin /myc shop create", "Syntax: /mythiccosmetics shop create"},
                {"as Admin /myc shop create A -g", "-g <group>"},
                {"as Admin /myc shop create A -b", "-b <bundle>"},
                {"as Admin /myc shop create A HAT Nope", "Specified cosmetic was not found"},
                {"as Admin /myc shop create A PET LoyalWolf", "That cosmetic cannot be purchased."},
                {"as Admin /myc shop create Fixed HAT WizardHat", "'Fixed' already exists"},
                {"as Admin /myc shop create A -g Nope", "Shop group 'Nope' does not exist."},
                {"as Admin /myc shop create A -g DailyStore foo", "valid cosmetic type"},
                {"as Admin /myc shop create A -b Nope", "Shop bundle 'Nope' does not exist."},
                {"myc shop info", "Syntax: /mythiccosmetics shop info"},
                {"myc shop info Nope", "Shop NPC 'Nope' was not found."},
                {"as Admin /myc shop move Nope", "Shop NPC 'Nope' was not found."},
                {"myc shop remove", "Syntax: /mythiccosmetics shop remove"},
                {"myc shop remove Nope", "Shop NPC 'Nope' was not found."},
                {"myc shop restock Nope", "Shop NPC 'Nope' was not found."},
                {"myc shop restock Fixed", "Could not restock shop NPC 'Fixed'."},
                {"myc shop settypes Fixed", "Syntax: /mythiccosmetics shop settypes"},
                {"myc shop settypes Fixed HAT", "is not a grouped shop"},
                {"myc shop bundleinfo Nope", "Shop bundle 'Nope' was not found."},
                {"myc shop group info Nope", "Shop group 'Nope' was not found."},
                {"myc shop group refresh Nope", "Shop group 'Nope' was not found."},
                {"myc shop group restock", "Syntax: /mythiccosmetics shop group restock"},
                {"myc shop node list Nope", "Shop NPC 'Nope' was not found."},
                {"as Admin /myc shop node set Fixed main", "main display node is implicit"},
                {"myc shop node remove Fixed main", "main display node is implicit"},
                {"myc shop node remove Fixed n9", "Could not remove display node 'n9'"},
                {"myc shop offer cosmetic Nope HAT CrownHat", "Shop NPC 'Nope' was not found."},
                {"myc shop offer bundle Fixed Nope", "Shop bundle 'Nope' does not exist."},
                {"myc shop offer group Fixed Nope", "Shop group 'Nope' does not exist."},
                {"myc shop offer bundlemode Fixed SOME", "You must provide ALLOW, DISALLOW, ONLY, or clear."},
                {"myc shop stock set Fixed default", "Syntax: /mythiccosmetics shop stock set"},
                {"myc shop stock set Fixed default many", "Invalid stock amount."},
                {"myc shop stock set Fixed FOO 3", "Stock path must be default, TYPE, or TYPE.rarity."},
                {"myc shop stock set Fixed HAT.rare.x 3", "Stock path must be default, TYPE, or TYPE.rarity."},
                {"myc shop stock remaining Fixed 2", "Could not set remaining stock"},
                {"myc shop open Nobody HAT CrownHat", "That player must be online."},
                {"myc shop open Admin FOO CrownHat", "Invalid cosmetic type"},
        };
        for (String[] c : cases) {
            String out = server.run(c[0]);
            // The failure message carries both the command and the full output.
            assertTrue(out.contains(c[1]), c[0] + " -> " + out);
        }
        // Every create A case above is refused, so no list line for A may appear.
        assertFalse(server.run("myc shop list").contains("- A "));
    }

    @Test
    void editsAreSavedAndShownByInfo() throws Exception {
        server.run("tp Admin 50 64 50 0 0");
        server.run("as Admin /myc shop create Edit HAT CrownHat");
        // The node is saved relative to the shop: standing at x 52 for a shop at x 50 gives the 2
        // that node list shows first.
        server.run("tp Admin 52 64 50 0 0");
        assertTrue(server.run("as Admin /myc shop node set Edit side").contains("Set display node 'side'"));
        assertTrue(server.run("myc shop node list Edit").contains("- side: 2,0,0,0,0"));
        // Offering a group switches Edit to grouped mode. settypes then accepts the lower-case,
        // comma-separated list and stores it as HAT and BACK.
        assertTrue(server.run("myc shop offer group Edit DailyStore HAT").contains("to group 'DailyStore' with allowed types HAT."));
        server.run("myc shop settypes Edit hat,back");
        server.run("myc shop offer bundlemode Edit ONLY");
        String info = server.run("myc shop info Edit");
        assertTrue(info.contains("Mode: GROUPED") && info.contains("Bundle Mode: ONLY"), info);
        assertTrue(info.contains("Allowed Types Override: ") && info.contains("HAT") && info.contains("BACK"), info);
        // Offering a single cosmetic switches the shop back to FIXED and drops the group, so the
        // saved file must no longer mention one.
        server.run("myc shop offer cosmetic Edit HAT WizardHat");
        info = server.run("myc shop info Edit");
        assertTrue(info.contains("Mode: FIXED") && info.contains("Current Offer: WizardHat (cosmetic)"), info);
        assertFalse(shopsFile().contains("Group: "), shopsFile());
        server.run("tp Admin 60 64 60 0 0");
        // move uses Admin's current spot, and the clickable entity must follow to 60,64,60.
        server.run("as Admin /myc shop move Edit");
        assertTrue(server.run("myc shop info Edit").contains("Location: world,60,64,60,0,0"));
        assertTrue(server.run("entities").contains("INTERACTION world 60.00 64.00 60.00"));
        assertTrue(server.run("myc shop node remove Edit side").contains("Removed display node 'side'"));
        // Removal must delete both the saved entry and the clickable entity.
        assertTrue(server.run("myc shop remove Edit").contains("Removed shop NPC 'Edit'."));
        assertFalse(shopsFile().contains("Edit:"));
        assertFalse(server.run("entities").contains("INTERACTION world 60.00 64.00 60.00"));
    }

    @Test
    void stockOverridesOfEveryDepthAreKeptTogether() throws Exception {
        server.run("tp Admin 80 64 80 0 0");
        server.run("as Admin /myc shop create Deep HAT CrownHat");
        // Overrides at three depths are kept side by side, and the most specific one that applies
        // wins. With HAT.rare at 1, HAT at 2 and default at 3, the max is 1, which expects
        // CrownHat to count as rare.
        server.run("myc shop stock set Deep default 3");
        server.run("myc shop stock set Deep HAT 2");
        server.run("myc shop stock set Deep HAT.rare 1");
        assertTrue(server.run("myc shop info Deep").contains("Stock Max: 1"));
        // Clearing HAT.rare falls back to HAT (2), then clearing HAT falls back to default (3);
        // only default stays in the file.
        server.run("myc shop stock set Deep HAT.rare clear");
        assertTrue(server.run("myc shop info Deep").contains("Stock Max: 2"));
        server.run("myc shop stock set Deep HAT clear");
        assertTrue(server.run("myc shop info Deep").contains("Stock Max: 3"));
        assertTrue(shopsFile().contains("Stock: 3"), shopsFile());
    }

    @Test
    void remainingStockIsClampedAndRestockRefills() {
        server.run("tp Admin 100 64 100 0 0");
        server.run("as Admin /myc shop create Count HAT CrownHat");
        server.run("myc shop stock set Count default 5");
        // The remaining count is clamped into the range 0 to max: 9 becomes 5 and -3 becomes 0.
        server.run("myc shop stock remaining Count 9");
        assertTrue(server.run("myc shop info Count").contains("Stock Remaining: 5"));
        server.run("myc shop stock remaining Count -3");
        assertTrue(server.run("myc shop info Count").contains("Stock Remaining: 0"));
        // Restock sets remaining back to the max of 5.
        assertTrue(server.run("myc shop restock Count").contains("Restocked shop NPC 'Count'."));
        assertTrue(server.run("myc shop info Count").contains("Stock Remaining: 5"));
        // DefaultShop is the pack's shop in group DailyStore. Emptying it and then restocking the
        // group refills it to 5, and the message counts one shop.
        server.run("myc shop stock remaining DefaultShop 0");
        assertTrue(server.run("myc shop group restock DailyStore").contains("Restocked 1 shops in group 'DailyStore'."));
        assertTrue(server.run("myc shop info DefaultShop").contains("Stock Remaining: 5"));
    }

    @Test
    void listsDescribeShopsBundlesAndGroups() {
        String list = server.run("myc shop list");
        // Fixed has no stock override, so it is listed as unlimited; groups show their refresh
        // type in brackets.
        assertTrue(list.contains("- Fixed (fixed=CrownHat, offer=CrownHat, stock=unlimited)") && list.contains("- DailyStore (DAILY)"), list);
        assertTrue(server.run("myc shop bundlelist").contains("- GoldenSet (price=600.0, rarity=rare, types=3, cosmetics=3)"));
        String bundle = server.run("myc shop bundleinfo GoldenSet");
        assertTrue(bundle.contains("- HAT: CrownHat") && bundle.contains("- BOOTS: GoldenBoots"), bundle);
        String group = server.run("myc shop group info DailyStore");
        // Group info gives the refresh schedule and each member shop with its current offer.
        assertTrue(group.contains("Refresh: DAILY @ 00:00") && group.contains("- DefaultShop (offer="), group);
    }
}
