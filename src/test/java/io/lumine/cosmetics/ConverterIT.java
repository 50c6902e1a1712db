/*
 * Writes sample cosmetics in the other plug-in's format under the working folder, starts a server
 * once, and checks the pack that conversion produced. The tests run in @Order sequence because
 * they share state. The first opens a menu and checks an icon. The second reads the converted YAML
 * directly. The third restarts the server after deleting a converted file and adding a new sample,
 * so it must come last.
 */
package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Cosmetics in the other plug-in's format are converted on the first start into the pack
 * hmc_converted and load; a second start converts nothing. The converter reads its folder relative
 * to the working folder, so the samples are written there and removed afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConverterIT {

    static final Path SOURCE = Path.of("plugins/HMCCosmetics/cosmetics").toAbsolutePath();
    static Path folder;
    static Path converted;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        // A folder left over from an earlier run would feed stale samples to the converter, so the
        // run stops here instead.
        assertFalse(Files.exists(SOURCE.getParent()), "leftover " + SOURCE.getParent());
        // Only ruby_helmet should come through. old_shirt's CHESTPLATE and odd_slot's TAIL are
        // unsupported slots, and no_slot has none.
        write("hats.yml", """
                ruby_helmet:
                  slot: helmet
                  permission: hmc.ruby
                  dyeable: true
                  item:
                    material: LEATHER_HELMET
                    name: Ruby Helmet
                    lore: [Old lore]
                    model-data: 12
                old_shirt:
                  slot: CHESTPLATE
                  item: {material: LEATHER_CHESTPLATE}
                no_slot:
                  item: {material: STONE}
                odd_slot:
                  slot: TAIL
                """);
        write("more/others.yml", """
                wing_pack:
                  slot: BACKPACK
                  item: {material: PAPER, name: Wing Pack}
                  firstperson-item: {material: PAPER, model-data: 3}
                  height: 2
                red_balloon:
                  slot: BALLOON
                  model: balloon_model
                  show-lead: false
                  balloon-offset: {x: 0.5, y: 2}
                  dyeable-parts: [rope]
                """);
        folder = PluginServer.newFolder();
        converted = PluginServer.mythic(folder).resolve("packs/hmc_converted/cosmetics");
        server = PluginServer.start(folder);
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.stop();
        // Sorting in reverse puts children before their parents, so each folder is already empty
        // when its turn comes. The final delete of the plugins folder succeeds only if nothing
        // else is in it.
        try (Stream<Path> files = Files.walk(SOURCE.getParent())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        SOURCE.getParent().getParent().toFile().delete();
    }

    @Test
    @Order(1)
    void firstStartConvertsIntoThePackAndItsCosmeticsLoad() {
        assertTrue(Files.isRegularFile(converted.resolve("hats/hmc_converted.yml")));
        assertTrue(Files.isRegularFile(converted.resolve("backs/hmc_converted.yml")));
        server.run("join Steve");
        server.run("op Steve");
        server.run("as Steve /cosmetics");
        // Slot 10 of the main menu leads to the menu that lists the converted Ruby Helmet.
        server.run("click Steve 10");
        String ruby = server.run("inv Steve").lines().filter(l -> l.contains("\"Ruby Helmet\"")).findFirst().orElseThrow();
        // model-data is custom model data, not an item model.
        assertFalse(ruby.contains("model="), ruby);
        ItemStack icon = server.getPlayer("Steve").getOpenInventory().getTopInventory()
                .getItem(Integer.parseInt(ruby.substring(0, ruby.indexOf(':'))));
        assertEquals(12, icon.getItemMeta().getCustomModelData());
        server.run("quit Steve");
    }

    @Test
    @Order(2)
    void fieldsAreMappedAndUnsupportedSlotsSkipped() {
        YamlConfiguration hats = YamlConfiguration.loadConfiguration(converted.resolve("hats/hmc_converted.yml").toFile());
        // copyOf keeps the key order, so the check also confirms that no other hat was written.
        assertEquals(List.of("ruby_helmet"), List.copyOf(hats.getKeys(false)));
        assertEquals("HAT", hats.getString("ruby_helmet.Type"));
        assertEquals("LEATHER_HELMET", hats.getString("ruby_helmet.Material"));
        assertEquals("hmc.ruby", hats.getString("ruby_helmet.Permission"));
        assertTrue(hats.getBoolean("ruby_helmet.Colorable"));
        assertEquals(List.of("Old lore"), hats.getStringList("ruby_helmet.Description"));
        assertEquals(List.of("hats", "backs", "accessories").stream().sorted().toList(),
                Stream.of(converted.toFile().list()).sorted().toList());

        YamlConfiguration backs = YamlConfiguration.loadConfiguration(converted.resolve("backs/hmc_converted.yml").toFile());
        // Fields with no equivalent survive only as grey notes in the description.
        assertEquals(List.of("<gray>Note: HMC first-person item PAPER (model-data 3) has no MythicCosmetics equivalent.",
                "<gray>Note: HMC backpack height was 2 (no MythicCosmetics equivalent)."), backs.getStringList("wing_pack.Description"));
        YamlConfiguration balloons = YamlConfiguration.loadConfiguration(converted.resolve("accessories/hmc_converted.yml").toFile());
        assertEquals("ACCESSORY", balloons.getString("red_balloon.Type"));
        assertEquals("balloon_model", balloons.getString("red_balloon.ModelId"));
        assertFalse(balloons.getBoolean("red_balloon.Leashed", true));
        // The missing z falls back to 0, and the two trailing numbers are written as 0.
        assertEquals("0.5, 2.0, 0.0, 0, 0", balloons.getString("red_balloon.Offset"));
    }

    @Test
    @Order(3)
    void aSecondStartConvertsNothing() throws Exception {
        server.stop();
        server = null;
        // The converter must not recreate this file or pick up the new sample. That proves
        // conversion runs only on the first start.
        Files.delete(converted.resolve("backs/hmc_converted.yml"));
        write("late.yml", "late_hat:\n  slot: HELMET\n  item: {material: DIAMOND_HELMET}\n");
        server = PluginServer.start(folder);
        assertFalse(Files.exists(converted.resolve("backs/hmc_converted.yml")));
        assertFalse(Files.readString(converted.resolve("hats/hmc_converted.yml")).contains("late_hat"));
        String info = server.run("myc info");
        assertTrue(info.contains("Hats: 3"), info);
    }

    private static void write(String name, String text) throws Exception {
        Path file = SOURCE.resolve(name);
        // Creates the parent folders so nested sample names such as more/others.yml can be
        // written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
