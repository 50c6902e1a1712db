package io.lumine.cosmetics.logging;

import io.lumine.mythic.bukkit.utils.logging.Log;

import java.text.MessageFormat;

/**
 * The plug-in's error log; messages take {0}-style arguments.
 */
public class MCLogger {

    public static void error(String message, Object... args) {
        Log.error(args.length == 0 ? message : MessageFormat.format(message.replace("'", "''"), args));
    }
}
