/*
 * Checks that a hat's item can come from a Nexo item file (a `nexo:` name) or from a pack's own
 * item definitions, by reading the hats menu listing and the packets sent when a hat is worn. One
 * server and one opped player, Steve, are set up once and shared by all tests. Each `hatLine` call
 * reopens the menu to find a line by its quoted name, and `equip` clicks that line's slot and
 * returns the packets. The reload test adds a Nexo item file to the shared folder, so it changes
 * what later lookups of SapphireHat find.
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
 * Cosmetics whose Item or Icon.Item names a Nexo item ({@code nexo:<id>}) or a framework item, in
 * the menu and on the player, and Nexo's item reload.
 */
class ItemSourcesIT {

    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        // At start ruby_crown is the only Nexo item; sapphire is left out so SapphireHat stays
        // unresolved until the reload test writes its file.
        write(folder.resolve("plugins/Nexo/items/gems.yml"), """
                ruby_crown:
                  material: GOLDEN_HELMET
                  itemname: "<red>Ruby Crown"
                  item_model: "nexo:ruby_crown"
                """);
        Path pack = PluginServer.mythic(folder).resolve("packs/ItemPack");
        write(pack.resolve("items/caps.yml"), """
                EmeraldCap:
                  Id: LEATHER_HELMET
                  Display: '&aEmerald Cap'
                  Model: mypack:emerald_cap
                """);
        // Each hat covers one case: a Nexo name, a bare pack item name, an upper-case prefix with
        // its own Display, a `nexo:` prefix naming an item that only the pack defines, an Icon
        // item that differs from Material, and a Nexo id not yet defined.
        write(pack.resolve("cosmetics/hats/items.yml"), """
                NexoHat:
                  Item: nexo:ruby_crown
                FrameworkHat:
                  Item: EmeraldCap
                LoudHat:
                  Item: NEXO:ruby_crown
                  Display: '&cLoud Crown'
                GhostHat:
                  Item: nexo:EmeraldCap
                IconHat:
                  Material: DIAMOND_HELMET
                  Icon:
                    Item: EmeraldCap
                    Display: Icon Cap
                SapphireHat:
                  Item: nexo:sapphire
                """);
        server = PluginServer.start(folder);
        server.tick(2);
        server.run("join Steve");
        server.run("op Steve");
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    @Test
    void nexoAndFrameworkItemsShowInTheMenuAndOnThePlayer() {
        String nexo = hatLine("Ruby Crown");
        // The line itself is the failure message, so a mismatch prints what the menu showed.
        assertTrue(nexo.contains(": GOLDEN_HELMET \"Ruby Crown\"") && nexo.contains("model=nexo:ruby_crown"), nexo);
        String framework = hatLine("Emerald Cap");
        assertTrue(framework.contains(": LEATHER_HELMET \"Emerald Cap\"") && framework.contains("model=mypack:emerald_cap"), framework);

        // The worn item is checked in the packet for the HEAD slot, including its item_model
        // component.
        assertTrue(equip(nexo).contains("HEAD, ItemStack[GOLDEN_HELMET x1, minecraft:item_model=nexo:ruby_crown"));
        assertTrue(equip(hatLine("Emerald Cap")).contains("HEAD, ItemStack[LEATHER_HELMET x1, minecraft:item_model=mypack:emerald_cap"));
    }

    @Test
    void nexoItemReloadReloadsThePlugin() throws Exception {
        // Before sapphire.yml exists the hat is listed as an EMERALD under its own id.
        assertTrue(hatLine("SapphireHat").contains(": EMERALD "));
        write(folder.resolve("plugins/Nexo/items/sapphire.yml"), """
                sapphire:
                  material: DIAMOND_HELMET
                  itemname: Sapphire
                  item_model: "nexo:sapphire"
                """);
        // Only Nexo's reload runs here, so the new material and model show only if that reload
        // also makes the cosmetics re-resolve their items.
        server.run("nexo reload");
        String line = hatLine("Sapphire");
        assertTrue(line.contains(": DIAMOND_HELMET ") && line.contains("model=nexo:sapphire"), line);
    }

    @Test
    void prefixIgnoresCaseNeverFallsBackAndIconItemOnlyChangesTheIcon() {
        String loud = hatLine("Loud Crown");
        assertTrue(loud.contains(": GOLDEN_HELMET ") && loud.contains("model=nexo:ruby_crown"), loud);
        // A nexo: name missing from Nexo is not looked up among the framework's items.
        String ghost = hatLine("GhostHat");
        // EMERALD with no model is the same result an undefined Nexo id gives.
        assertTrue(ghost.contains(": EMERALD ") && !ghost.contains("model="), ghost);
        String icon = hatLine("Icon Cap");
        assertTrue(icon.contains(": LEATHER_HELMET ") && icon.contains("model=mypack:emerald_cap"), icon);
        // The worn item is the hat's Material, DIAMOND_HELMET, not the LEATHER_HELMET its icon
        // shows.
        assertTrue(equip(icon).contains("HEAD, ItemStack[DIAMOND_HELMET x1"));
    }

    /** The hats menu's line for the icon named so, below the top row (which shows what is worn). */
    private static String hatLine(String name) {
        server.run("as Steve /cosmetics");
        // Slot 10 of the top menu is the Hats button.
        server.run("click Steve 10");
        String inv = server.run("inv Steve");
        // The pattern needs two or more digits, so slots 0 to 9 are skipped; the worn hat at slot
        // 4 can carry the same name.
        return inv.lines().filter(l -> l.matches("\\d\\d+: .*") && l.contains("\"" + name + "\"")).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not in\n" + inv));
    }

    /** Clicks the icon of that line in the open hats menu; answers the packets Steve was sent. */
    private static String equip(String line) {
        // This read happens before the click and is dropped; the assertions look only at the read
        // taken after the ticks.
        server.run("packets Steve");
        // The slot is the text before the first colon, so "11: LEATHER_HELMET ..." clicks slot 11.
        server.run("click Steve " + line.substring(0, line.indexOf(':')));
        // Ten ticks give the delayed equip time to happen and send its packets.
        server.tick(10);
        String packets = server.run("packets Steve");
        assertFalse(packets.isEmpty());
        return packets;
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
