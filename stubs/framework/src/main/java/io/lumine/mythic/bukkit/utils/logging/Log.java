// Stand-in for the framework plug-in's logger: info, warning, error and debug lines on the server console.
package io.lumine.mythic.bukkit.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

/**
 * Writes to the server's logger (or a plain logger when no server runs). Debug lines are written
 * only after setDebug(true).
 */
public final class Log {

    private static volatile boolean debug;

    private Log() {
    }

    public static void info(String message) {
        logger().log(Level.INFO, message);
    }

    public static void warn(String message) {
        logger().log(Level.WARNING, message);
    }

    public static void error(String message) {
        logger().log(Level.SEVERE, message);
    }

    public static void debug(String message) {
        if (debug) {
            logger().log(Level.INFO, "[DEBUG] " + message);
        }
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    private static Logger logger() {
        return Bukkit.getServer() != null ? Bukkit.getLogger() : Logger.getLogger("Minecraft");
    }
}
