// Stand-in for the framework's PlaceholderAPI hook: plug-ins' `%…%` placeholders.
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the {@code %identifier_placeholder[_args]%} placeholders plug-ins register, the identifier
 * being the plug-in's name in lower case. {@link #setPlaceholders(OfflinePlayer, String)} fills
 * them; the PlaceholderAPI stand-in asks it for the identifiers it doesn't know itself.
 */
public class PlaceholderAPISupport {
    private static final Pattern TOKEN = Pattern.compile("%([^%\\s]+)%");

    private final Map<String, Map<String, PAPIPlaceholder<?>>> expansions = new ConcurrentHashMap<>();

    public PlaceholderAPISupport(MythicBukkit mythic) {
    }

    /**
     * Builds every {@link MythicPAPIPlaceholder} class in the package (constructor taking the
     * plug-in) and registers it under the plug-in's identifier, replacing the plug-in's earlier set.
     */
    public void registerPlaceholders(Plugin plugin, String packageName) {
        Map<String, PAPIPlaceholder<?>> placeholders = new ConcurrentHashMap<>();
        for (Class<?> clazz : AnnotationUtil.getAnnotatedClasses(plugin, packageName, MythicPAPIPlaceholder.class)) {
            if (!PAPIPlaceholder.class.isAssignableFrom(clazz)) continue;
            String name = clazz.getAnnotation(MythicPAPIPlaceholder.class).placeholder().toLowerCase(Locale.ROOT);
            try {
                placeholders.put(name, build(clazz, plugin));
            } catch (ReflectiveOperationException | RuntimeException ex) {
                MythicLogger.error("Failed to load PlaceholderAPI placeholder {0}: {1}", clazz.getName(), ex);
            }
        }
        expansions.put(plugin.getName().toLowerCase(Locale.ROOT), placeholders);
    }

    /**
     * Fills the registered placeholders in the text; others are left as written.
     */
    public String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || text.indexOf('%') < 0) return text;
        Matcher matcher = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String value = request(player, matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * One placeholder without its percent signs, e.g. {@code <plugin>_currency_full}; null when
     * nothing registered answers it. The longest registered name the parameters start with wins; the
     * rest, split at {@code _}, are the arguments.
     */
    public String request(OfflinePlayer player, String token) {
        int underscore = token.indexOf('_');
        if (underscore <= 0) return null;
        Map<String, PAPIPlaceholder<?>> placeholders = expansions.get(token.substring(0, underscore).toLowerCase(Locale.ROOT));
        if (placeholders == null) return null;
        String params = token.substring(underscore + 1);
        String lower = params.toLowerCase(Locale.ROOT);
        String best = null;
        for (String name : placeholders.keySet()) {
            if ((lower.equals(name) || lower.startsWith(name + "_")) && (best == null || name.length() > best.length())) {
                best = name;
            }
        }
        if (best == null) return null;
        String rest = params.length() > best.length() ? params.substring(best.length() + 1) : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("_");
        try {
            return placeholders.get(best).onPlaceholderRequest(player, Arrays.copyOf(args, args.length));
        } catch (RuntimeException ex) {
            MythicLogger.error("PlaceholderAPI placeholder %{0}% failed: {1}", token, ex);
            return "";
        }
    }

    private static PAPIPlaceholder<?> build(Class<?> clazz, Plugin plugin) throws ReflectiveOperationException {
        for (Constructor<?> constructor : clazz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 1 && types[0].isInstance(plugin)) {
                return (PAPIPlaceholder<?>) constructor.newInstance(plugin);
            }
        }
        throw new NoSuchMethodException(clazz.getName() + " has no public constructor taking " + plugin.getClass().getName());
    }
}
