/*
 * Starts one server for all tests on a fresh folder seeded with a legacy player file. The tests
 * then check what start installed and moved, and how the root command and its version, reload and
 * utilities children answer on the console and to a player. Tests share the server and its files;
 * the reload test deletes its language file again, and the reinstall test relies on reinstall to
 * rewrite the config it breaks.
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
 * The start, the admin root command and its version, reload and utilities children.
 */
class StartIT {

    static Path folder;
    static StandinServer server;

    @BeforeAll
    static void start() throws Exception {
        folder = PluginServer.newFolder();
        // Legacy player data under the plug-in's own folder is moved on start.
        Path legacy = folder.resolve("plugins/MythicCosmetics/data/players/legacy.json");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "{}");
        server = PluginServer.start(folder);
    }

    @AfterAll
    static void stop() {
        if (server != null) server.stop();
    }

    @Test
    void startInstallsConfigPacksAndMovesLegacyData() {
        Path mythic = PluginServer.mythic(folder);
        assertTrue(Files.isRegularFile(mythic.resolve("config/config-cosmetics.yml")));
        assertTrue(Files.isDirectory(mythic.resolve("packs/ExamplePack_Cosmetics/cosmetics")));
        assertTrue(Files.isRegularFile(mythic.resolve("data/cosmetics/players/legacy.json")));
        // The file now sits under the shared data folder, and the old data directory is gone
        // entirely.
        assertFalse(Files.exists(folder.resolve("plugins/MythicCosmetics/data")));
    }

    @Test
    void rootCommandPrintsTheAdminHelp() {
        String out = server.run("myc");
        assertTrue(out.contains("/myc reload"), out);
        assertTrue(out.contains("/myc utilities reinstall"), out);
    }

    @Test
    void versionShowsPluginServerAndEdition() {
        String out = server.run("mythiccosmetics version");
        assertTrue(out.contains("Plugin Version: 1.0.0"), out);
        assertTrue(out.contains("Is Premium: false"), out);
        assertTrue(out.contains("Server Version: " + org.bukkit.Bukkit.getMinecraftVersion()), out);
        // The list of supported game versions must appear in the version output.
        assertTrue(out.contains("1.21.6, 1.21.7, 1.21.8, 1.21.9, 1.21.10, 1.21.11, 26.1, 26.2, 26.3"), out);
    }

    @Test
    void reloadRereadsTheLanguage() throws Exception {
        assertTrue(server.run("myc reload").contains("MCCosmetics has been reloaded."));
        Path lang = PluginServer.mythic(folder).resolve("config/lang/en-us/mythiccosmetics.yml");
        Files.createDirectories(lang.getParent());
        // A language file holding only the reload message overrides that one line. finally deletes
        // it and reloads so later output uses the bundled text.
        Files.writeString(lang, "command:\n  reload:\n    reloaded: Cosmetics reloaded again.\n");
        try {
            assertTrue(server.run("myc reload").contains("Cosmetics reloaded again."));
        } finally {
            Files.delete(lang);
            server.run("myc reload");
        }
    }

    @Test
    void reinstallConfigsRewritesTheBundledFiles() throws Exception {
        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        // Breaks the config, so finding GenerateDefaultPacks afterward proves the file was
        // rewritten.
        Files.writeString(config, "Configuration: {}\n");
        String out = server.run("myc utilities reinstall configs");
        assertTrue(out.contains("Reinstalled bundled config and menu files. Replaced"), out);
        assertTrue(Files.readString(config).contains("GenerateDefaultPacks"));
    }

    @Test
    void reinstallWithAnUnknownTargetShowsItsHelp() {
        String out = server.run("myc utilities reinstall nothing");
        assertTrue(out.contains("/myc utilities reinstall assets"), out);
        assertFalse(out.contains("Reinstalled"), out);
    }

    @Test
    void playerWithoutThePermissionIsRefused() {
        server.run("join Alex");
        String out = server.run("as Alex /myc version");
        // Without the permission, no version text is sent; after op, the same command answers.
        assertFalse(out.contains("Plugin Version"), out);
        server.run("op Alex");
        assertTrue(server.run("as Alex /myc version").contains("[to Alex] Plugin Version: 1.0.0"));
        server.run("quit Alex");
    }
}
