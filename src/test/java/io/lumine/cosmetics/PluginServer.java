package io.lumine.cosmetics;

import standin.server.StandinServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the stand-in server with the built plug-in jar in a fresh folder, for one test class.
 */
public final class PluginServer {

    private PluginServer() {
    }

    public static Path newFolder() throws IOException {
        return Files.createTempDirectory("myc-it");
    }

    public static StandinServer start(Path folder) {
        return StandinServer.start(folder.toFile(), new File(System.getProperty("plugin.jar")));
    }

    public static Path mythic(Path folder) {
        return folder.resolve("plugins/MythicMobs");
    }
}
