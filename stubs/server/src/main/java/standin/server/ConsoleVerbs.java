// Stand-in host: the console's verbs (join, quit, op, as, inv, click, tick ...); other lines run as commands.
package standin.server;

import org.bukkit.command.CommandSender;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Verbs by name. A console line whose first word is a verb goes to it with the rest of the line; any
 * other line is a command run by the console. Stand-in plug-ins add verbs of their own with
 * {@link #register}.
 */
public final class ConsoleVerbs {

    private static final Map<String, BiConsumer<CommandSender, String>> VERBS = new ConcurrentHashMap<>();

    private ConsoleVerbs() {
    }

    /** Adds a verb; the handler gets the console sender and the rest of the line after the verb. */
    public static void register(String verb, BiConsumer<CommandSender, String> handler) {
        VERBS.put(verb.toLowerCase(Locale.ROOT), handler);
    }

    public static void unregister(String verb) {
        VERBS.remove(verb.toLowerCase(Locale.ROOT));
    }

    static BiConsumer<CommandSender, String> get(String verb) {
        return VERBS.get(verb.toLowerCase(Locale.ROOT));
    }

    static void clear() {
        VERBS.clear();
    }
}
