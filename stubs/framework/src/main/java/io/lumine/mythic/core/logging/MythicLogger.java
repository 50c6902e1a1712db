// Stand-in for the framework's logger.
package io.lumine.mythic.core.logging;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes to the framework plug-in's logger. {@code {0}}, {@code {1}}... in a message are replaced
 * by the arguments in order.
 */
public final class MythicLogger {

    private MythicLogger() {}

    public static void error(String message, Object... args) {
        logger().log(Level.SEVERE, format(message, args));
    }

    static String format(String message, Object... args) {
        if (message == null) return "null";
        String out = message;
        for (int i = 0; i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return out;
    }

    private static Logger logger() {
        MythicBukkit mythic = MythicBukkit.inst();
        return mythic != null ? mythic.getLogger() : Logger.getLogger("Mythic");
    }
}
