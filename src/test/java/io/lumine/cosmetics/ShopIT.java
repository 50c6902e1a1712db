/*
 * Places shop NPCs in one shared world and checks them from both sides: the commands and the saved
 * file, and what players receive as packets, menus and messages. create teleports Admin and makes
 * a shop at that spot, interaction reads the clickable entity's id from the entities listing, and
 * near brings a player two blocks off a shop and waits for the shop to show itself. Each test uses
 * far-apart coordinates and new player names, so shops, viewers and balances do not mix. The
 * restart test replaces the shared server, so any test that runs after it uses the restarted one.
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
 * NPC shops in the world: creating them, what nearby players see, right-click, buying, grouped
 * offers, the open command and a restart. Each test works in its own spot, far from the others.
 */
class ShopIT {

    /**
     * Kept so that the restart test can start a new server on the same folder.
     */
    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        server = PluginServer.start(folder);
        Path pack = PluginServer.mythic(folder).resolve("packs/ExamplePack_Cosmetics");
        // Replaces the pack's group file with one group, Rotation: a weekly refresh, a hologram at
        // 1200,66,1300, only HAT and OFFHAND, no rare cosmetics and a stock of 1 per shop.
        Files.writeString(pack.resolve("cosmetic-groups.yml"), """
                Rotation:
                  RefreshType: WEEKLY
                  RefreshHologramLocation: world,1200,66,1300,0,0
                  AllowedTypes: [HAT, OFFHAND]
                  MaxRarities:
                    rare: 0
                  Stock: 1
                """);
        // A pet, a chat colour and a map spray with a price, for the preview kinds.
        price(pack.resolve("cosmetics/pets/pets.yml"), "ShoulderCat:");
        price(pack.resolve("cosmetics/chatcolors/chatcolors.yml"), "Crimson:");
        price(pack.resolve("cosmetics/sprays/sprays.yml"), "Smiley:");
        // The pack files are edited after the server has started, so a reload is needed before the
        // new group and prices apply.
        server.run("myc reload");
        server.run("join Admin");
        server.run("op Admin");
    }

    static void price(Path file, String key) throws Exception {
        // Adds a price line under the key. The key must end its line with a plain \n; otherwise
        // nothing matches and the file is written back unchanged. If the key appears more than
        // once, every match gets the price.
        Files.writeString(file, Files.readString(file).replace(key + "\n", key + "\n  Price: 50\n"));
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    /** The admin creates a shop standing at x 64 z. */
    static String create(int x, int z, String args) {
        // Yaw and pitch are 0 0, so saved locations end in 0,0.
        server.run("tp Admin " + x + " 64 " + z + " 0 0");
        return server.run("as Admin /myc shop create " + args);
    }

    /** The id of the clickable entity at x 64 z. */
    static String interaction(int x, int z) {
        String out = server.run("entities");
        // Coordinates are printed with two decimals, so 600 must appear as 600.00. A missing
        // entity fails the calling test with the full listing.
        Matcher m = Pattern.compile("#(\\d+) INTERACTION world " + x + ".00 64.00 " + z + ".00 ").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /** A player joins next to x 64 z and is seen by the shops there. */
    static void near(String player, int x, int z) {
        server.run("join " + player);
        // The player lands two blocks off in both x and z, e.g. 202,64,12 for a shop at 200,10.
        // The 25 ticks give the shops time to send their display to the newcomer.
        server.run("tp " + player + " " + (x + 2) + " 64 " + (z + 2));
        server.tick(25);
    }

    /** The shop list's lines for the Rotation group's shops. */
    static String rotation() {
        // Lines are matched on group=rotation because the list shows group names in lower case, as
        // group=dailystore does for DailyStore.
        return String.join("\n", server.run("myc shop list").lines().filter(l -> l.contains("group=rotation")).toList());
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so the number of pieces minus one equals the
        // number of matches: "x;x;" split on "x;" gives three pieces, hence 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void adminCreatesCosmeticBundleAndGroupedShopsWhereTheyStand() throws Exception {
        // Crown is created with yaw 90 and pitch 30; the file keeps the yaw but saves the pitch as
        // 0.
        server.run("tp Admin 10 64 10 90 30");
        assertTrue(server.run("as Admin /myc shop create Crown HAT CrownHat").contains("Created shop NPC 'Crown' for HAT CrownHat."));
        assertTrue(create(14, 10, "Golden -b GoldenSet").contains("Created bundle shop NPC 'Golden' for bundle 'GoldenSet'."));
        assertTrue(create(18, 10, "Daily -g DailyStore hat,Back")
                .contains("Created grouped shop NPC 'Daily' for group 'DailyStore' with allowed types HAT, BACK."));
        String file = Files.readString(PluginServer.mythic(folder).resolve("config/cosmetics/shops/created-shops.yml"));
        assertTrue(file.contains("Crown:\n  Location: world,10,64,10,90,0\n  Type: HAT\n  Cosmetic: CrownHat"), file);
        assertTrue(file.contains("Golden:\n  Location: world,14,64,10,0,0\n  Bundle: GoldenSet"), file);
        String list = server.run("myc shop list");
        assertTrue(list.contains("- Crown (fixed=CrownHat, offer=CrownHat, stock=unlimited)"), list);
        assertTrue(list.contains("- Golden (fixed=GoldenSet, offer=GoldenSet"), list);
        assertTrue(list.contains("- Daily (group=dailystore, offer="), list);
        interaction(10, 10);
        // Both the fixed and the grouped shop must have a clickable entity, or interaction fails
        // the test.
        interaction(18, 10);
    }

    @Test
    void nearbyPlayerSeesPreviewAndHologramUntilTheyLeave() {
        create(200, 10, "Near HAT CrownHat");
        // Admin is moved away so only Viewer is near; Far, sixty blocks off in z, must receive
        // nothing.
        server.run("tp Admin 200 64 300");
        server.run("join Far");
        server.run("tp Far 200 64 70");
        near("Viewer", 200, 10);
        String seen = server.run("packets Viewer");
        assertTrue(seen.contains("type=minecraft:armor_stand"), seen);
        assertTrue(seen.contains("(HEAD, ItemStack[GOLDEN_HELMET"), seen);
        // The hologram sits 2.6 above the shop's y of 64 and shows the name, type, rarity, price
        // and stock.
        assertTrue(seen.contains("x=200.0, y=66.6, z=10.0, xRot=0.0, yRot=0.0, type=minecraft:text_display"), seen);
        assertTrue(seen.contains("value=Golden Crown\nHat\nDefault\n250 Coins\nStock: Unlimited\nIn Stock]"), seen);
        assertFalse(server.run("packets Far").contains("Golden Crown"));
        // Once Viewer walks away, the next update must remove the displayed entities.
        server.run("tp Viewer 200 64 200");
        server.tick(25);
        assertTrue(server.run("packets Viewer").contains("ClientboundRemoveEntitiesPacket"));
    }

    @Test
    void previewsTakeTheFormOfTheirType() {
        create(400, 10, "CatStand PET ShoulderCat");
        create(404, 10, "ColourStand CHATCOLOR Crimson");
        create(408, 10, "SprayStand SPRAY Smiley");
        server.run("tp Admin 404 64 200");
        near("Looker", 404, 10);
        String seen = server.run("packets Looker");
        // The chat colour preview is a text display at the shop's own height showing Sample, and
        // the spray preview is an item display holding a filled map.
        assertTrue(seen.contains("x=404.0, y=64.0, z=10.0, xRot=0.0, yRot=0.0, type=minecraft:text_display"), seen);
        assertTrue(seen.contains("name=text, value=Sample]"), seen);
        assertTrue(seen.contains("type=minecraft:item_display"), seen);
        assertTrue(seen.contains("value=ItemStack[FILLED_MAP"), seen);
        // The pet is a real mob that only its viewer sees.
        String entities = server.run("entities");
        assertTrue(entities.lines().anyMatch(l -> l.contains(" CAT world 400.00 64.00 10.00")
                && l.contains("seen-by=[Looker] hidden-from=[") && l.contains("Admin")), entities);
    }

    @Test
    void rightClickOpensTheShopAndBuysWithEnoughCurrency() {
        create(600, 10, "Buy HAT WizardHat");
        server.run("myc shop stock set Buy default 3");
        near("Buyer", 600, 10);
        String id = interaction(600, 10);
        // Opens the 27-slot menu; slot 13 is the slot clicked to buy in every purchase test.
        server.run("interact Buyer " + id);
        String inv = server.run("inv Buyer");
        assertTrue(inv.contains("title: Cosmetic Shop (27 slots)"), inv);
        assertTrue(inv.contains("Price: 100 Coins | Balance: 0 Coins | Stock: 3"), inv);
        // With 0 coins the purchase is refused and nothing is unlocked.
        assertTrue(server.run("click Buyer 13").contains("[to Buyer] [MythicCosmetics] You do not have enough currency."));
        assertEquals("false", server.run("check Buyer hasCosmetic{t=HAT;k=WizardHat}").trim());
        server.run("myc currency add Buyer 150");
        server.run("interact Buyer " + id);
        // Trace: 150 is added and 100 spent, leaving 50, which the two currency checks pin down
        // exactly. Stock drops from 3 to 2 in both the info and the hologram.
        assertTrue(server.run("click Buyer 13").contains("Purchased Wizard Hat for 100 Coins."));
        assertEquals("true", server.run("check Buyer hasCosmetic{t=HAT;k=WizardHat}").trim());
        assertEquals("true", server.run("check Buyer hasCosmeticCurrency{amount=50}").trim());
        assertEquals("false", server.run("check Buyer hasCosmeticCurrency{amount=51}").trim());
        assertTrue(server.run("myc shop info Buy").contains("Stock Remaining: 2"));
        assertTrue(server.run("packets Buyer").contains("Stock: 2\nIn Stock"));
        // Interacting again with a cosmetic already owned is refused with a message.
        assertTrue(server.run("interact Buyer " + id).contains("You already own that cosmetic."));
    }

    @Test
    void bundlePurchaseUnlocksEveryCosmeticInIt() {
        create(800, 10, "Set -b GoldenSet");
        near("Collector", 800, 10);
        // The amount added is exactly the bundle's price of 600, so after the purchase not even 1
        // coin is left.
        server.run("myc currency add Collector 600");
        server.run("interact Collector " + interaction(800, 10));
        String inv = server.run("inv Collector");
        assertTrue(inv.contains("Includes: | Boots: | - Golden Boots | Chestplate: | - Golden Cuirass | Hat: | - Golden Crown"), inv);
        assertTrue(server.run("click Collector 13").contains("Purchased Golden Set for 600 Coins."));
        for (String c : new String[]{"t=HAT;k=CrownHat", "t=CHESTPLATE;k=GoldenCuirass", "t=BOOTS;k=GoldenBoots"}) {
            assertEquals("true", server.run("check Collector hasCosmetic{" + c + "}").trim(), c);
        }
        assertEquals("false", server.run("check Collector hasCosmeticCurrency{amount=1}").trim());
    }

    @Test
    void soldOutOfferIsRefusedAtTheShopAndInAnOpenMenu() {
        create(1000, 10, "Last HAT CrownHat");
        server.run("myc shop stock set Last default 1");
        near("Late", 1000, 10);
        server.run("myc currency add Late 500");
        String id = interaction(1000, 10);
        server.run("interact Late " + id);
        // The stock is emptied while the menu is already open, so the click itself must check
        // stock and leave the 500 coins untouched.
        server.run("myc shop stock remaining Last 0");
        assertTrue(server.run("click Late 13").contains("[to Late] [MythicCosmetics] That shop is out of stock."));
        assertEquals("true", server.run("check Late hasCosmeticCurrency{amount=500}").trim());
        server.run("close Late");
        // Once the menu is closed, interacting is refused and no menu opens, while the hologram
        // shows Sold Out.
        assertTrue(server.run("interact Late " + id).contains("That shop is out of stock."));
        assertTrue(server.run("inv Late").contains("no inventory open"));
        assertTrue(server.run("packets Late").contains("Stock: 0\nSold Out"));
    }

    @Test
    void groupedShopsDrawDistinctOffersByTheGroupRulesAndRefreshRestocks() {
        // Three shops at x 1204, 1208 and 1212 join Rotation.
        for (int i = 1; i <= 3; i++) create(1200 + 4 * i, 1300, "Rot" + i + " -g Rotation");
        String list = rotation();
        // Only the common hat and the common off-hand pass the rules, one shop each.
        assertEquals(1, count(list, "offer=WizardHat, stock=1)"), list);
        assertEquals(1, count(list, "offer=LuckyTotem, stock=1)"), list);
        assertEquals(1, count(list, "offer=none"), list);
        // The shop with no offer does not show stock=0, so only two lines match.
        for (int i = 1; i <= 3; i++) server.run("myc shop stock remaining Rot" + i + " 0");
        assertEquals(2, count(rotation(), "stock=0)"));
        // A manual refresh redraws the offers and refills both offered shops to the stock of 1.
        assertTrue(server.run("myc shop group refresh Rotation").contains("Refreshed shop group 'Rotation'."));
        list = rotation();
        assertEquals(2, count(list, "stock=1)"), list);
        String info = server.run("myc shop info Rot1");
        // The cycle text records the weekly type and a manual refresh count of 1.
        assertTrue(info.contains("Cycle: weekly:") && info.contains(":manual:1"), info);
        near("Watcher", 1200, 1300);
        String seen = server.run("packets Watcher");
        // The group hologram at 1200,66,1300 shows the next refresh as a date at 00:00 and a
        // countdown in days, hours and minutes.
        assertTrue(Pattern.compile("value=Rotation\nNext refresh: \\d{4}-\\d\\d-\\d\\d 00:00\nIn: \\d+d \\d+h \\d+m")
                .matcher(seen).find(), seen);
    }

    @Test
    void openCommandSellsACosmeticWithoutAShop() {
        server.run("join Walker");
        // No shop NPC is involved, so the menu shows no stock line.
        assertTrue(server.run("myc shop open Walker HAT CrownHat").contains("Opened the shop for hat CrownHat for Walker."));
        String inv = server.run("inv Walker");
        assertTrue(inv.contains("GOLDEN_HELMET \"Golden Crown\"") && !inv.contains("Stock:"), inv);
        server.run("myc currency add Walker 250");
        // Golden Crown costs 250, the exact amount added.
        assertTrue(server.run("click Walker 13").contains("Purchased Golden Crown for 250 Coins."));
        // open refuses a cosmetic already owned and one that cannot be bought, such as LoyalWolf.
        assertTrue(server.run("myc shop open Walker HAT CrownHat").contains("You already own that cosmetic."));
        assertTrue(server.run("myc shop open Walker PET LoyalWolf").contains("That cosmetic cannot be purchased."));
    }

    @Test
    void restartKeepsShopsStockAndRefreshes() {
        create(1400, 10, "Kept HAT CrownHat");
        server.run("myc shop stock set Kept default 4");
        server.run("myc shop stock remaining Kept 1");
        // Two manual refreshes of DailyStore, checked as manual:2 after the restart.
        server.run("myc shop group refresh DailyStore");
        server.run("myc shop group refresh DailyStore");
        server.stop();
        // The restarted server replaces the shared field, so AfterAll and any later test use it;
        // Admin must join and be opped again.
        server = PluginServer.start(folder);
        server.run("join Admin");
        server.run("op Admin");
        String info = server.run("myc shop info Kept");
        assertTrue(info.contains("Location: world,1400,64,10,0,0"), info);
        // Max and remaining stock both survive the restart, and the shop's clickable entity is
        // spawned again.
        assertTrue(info.contains("Stock Max: 4") && info.contains("Stock Remaining: 1"), info);
        assertTrue(server.run("myc shop info DefaultShop").contains(":manual:2"));
        interaction(1400, 10);
    }
}
