// Stand-in host: the test harness (one server in this JVM, console lines run synchronously).
package standin.server;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;

import java.io.File;

/**
 * Starts the stand-in server in-process for tests. It does not tick by itself: {@link #tick(int)} or the
 * {@code tick} verb move time on, so what a test sees does not hang on the clock.
 */
public final class StandinServer {

    private final Host host;

    private StandinServer(Host host) {
        this.host = host;
    }

    /** Starts a server in the folder with the plug-in jar (null for the stand-ins alone). */
    public static StandinServer start(File dir, File pluginJar) {
        return new StandinServer(Host.start(dir, pluginJar, false));
    }

    /** Executes one console line on the main thread and returns everything printed meanwhile. */
    public String run(String line) {
        StringBuilder capture = Output.beginCapture();
        try {
            host.call(() -> {
                host.execute(line);
                return null;
            });
        } finally {
            Output.endCapture(capture);
        }
        return capture.toString();
    }

    /** Runs n ticks and returns everything printed meanwhile. */
    public String tick(int n) {
        StringBuilder capture = Output.beginCapture();
        try {
            host.tick(n);
        } finally {
            Output.endCapture(capture);
        }
        return capture.toString();
    }

    /** Runs the work on the main thread and returns its answer. */
    public <T> T call(java.util.concurrent.Callable<T> work) {
        return host.call(work);
    }

    public CraftServer getServer() {
        return host.getServer();
    }

    /** The online player with that name, or null. */
    public CraftPlayer getPlayer(String name) {
        return (CraftPlayer) host.getServer().getPlayerExact(name);
    }

    /** Whether lines also go to standard output (on by default). */
    public static void setEcho(boolean echo) {
        Output.setEcho(echo);
    }

    /** Disables the plug-ins and stops the server; another may start afterwards. */
    public void stop() {
        host.stop();
    }
}
