// Stand-in for the framework's `<…>` placeholder registry and parser.
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.segments.PlaceholderSegmentsManager;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

import standin.server.ConsoleVerbs;

/**
 * Keeps the registered {@code <…>} placeholders and fills them in text.
 * <p>
 * An occurrence is written {@code <scope.name.arg1.arg2>}: the scope is {@code caster},
 * {@code target} or {@code trigger} (left out, it is the caster), the name is the longest registered
 * name that the following dotted parts spell, and the parts after it are its extra arguments. A
 * placeholder that takes no arguments ({@code usedPlaceholderArguments = 0}) does not match an
 * occurrence with some. Occurrences that match nothing are left as written. Each occurrence is built
 * once, from its text, and kept. The console line {@code parse <player|#entity id> <text>} prints a
 * text filled with that player or entity in every scope.
 */
public class PlaceholderExecutor {
    private static final Pattern TOKEN = Pattern.compile("<([^<>\\s]+)>");
    private static final List<String> SCOPES = List.of("caster", "target", "trigger");

    private final Map<String, Registration> placeholders = new ConcurrentHashMap<>();
    private final Map<String, Placeholder> built = new ConcurrentHashMap<>();

    public PlaceholderExecutor(MythicBukkit mythic) {
        register("name", NamePlaceholder.class);
        ConsoleVerbs.register("parse", (sender, rest) -> {
            String[] parts = rest.trim().split(" ", 2);
            Entity entity = parts[0].startsWith("#") ? Bukkit.getWorlds().stream()
                    .flatMap(world -> world.getEntities().stream())
                    .filter(e -> ("#" + e.getEntityId()).equals(parts[0])).findFirst().orElse(null)
                    : Bukkit.getPlayerExact(parts[0]);
            if (entity == null) {
                sender.sendMessage("No player or entity " + parts[0]);
                return;
            }
            AbstractEntity scoped = BukkitAdapter.adapt(entity);
            sender.sendMessage(parse(parts.length > 1 ? parts[1] : "", new PlaceholderContext(scoped, scoped, scoped)));
        });
    }

    /**
     * Registers (or replaces) a placeholder class under a dotted name. The class needs a public
     * constructor taking {@link EntityScopedPlaceholder.EntityScopedPlaceholderArguments}.
     */
    public void register(String name, Class<? extends Placeholder> placeholderClass) {
        MythicPlaceholder annotation = placeholderClass.getAnnotation(MythicPlaceholder.class);
        int usedArguments = annotation == null ? 0 : annotation.usedPlaceholderArguments();
        placeholders.put(name.toLowerCase(Locale.ROOT), new Registration(placeholderClass, usedArguments));
        built.clear();
    }

    /**
     * Fills the placeholders of a text for a context (null when no entity is in scope).
     */
    public String parse(String text, PlaceholderContext ctx) {
        if (text == null || text.indexOf('<') < 0) return text;
        Matcher matcher = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String token = matcher.group(1);
            String value = resolve(token, ctx);
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private String resolve(String token, PlaceholderContext ctx) {
        Placeholder placeholder = built.get(token);
        if (placeholder == null) {
            placeholder = build(token);
            if (placeholder == null) return null;
            built.put(token, placeholder);
        }
        try {
            String value = placeholder.resolve(ctx);
            return value == null ? "" : value;
        } catch (RuntimeException ex) {
            MythicLogger.error("Placeholder <{0}> failed: {1}", token, ex);
            return "";
        }
    }

    private Placeholder build(String token) {
        List<String> parts = new ArrayList<>(Arrays.asList(token.split("\\.")));
        String scope = "caster";
        if (parts.size() > 1 && SCOPES.contains(parts.get(0).toLowerCase(Locale.ROOT))) {
            scope = parts.remove(0).toLowerCase(Locale.ROOT);
        }
        for (int end = parts.size(); end > 0; end--) {
            String name = String.join(".", parts.subList(0, end)).toLowerCase(Locale.ROOT);
            Registration registration = placeholders.get(name);
            if (registration == null) continue;
            int extra = parts.size() - end;
            if (registration.usedArguments() >= 0 && extra > registration.usedArguments()) return null;
            List<GenericPlaceholderSegment> args = parts.subList(end, parts.size()).stream()
                    .map(GenericPlaceholderSegment::new)
                    .toList();
            var arguments = new EntityScopedPlaceholder.EntityScopedPlaceholderArguments(scope,
                    new PlaceholderSegmentsManager(name, args));
            try {
                Constructor<? extends Placeholder> constructor =
                        registration.type().getConstructor(EntityScopedPlaceholder.EntityScopedPlaceholderArguments.class);
                return constructor.newInstance(arguments);
            } catch (ReflectiveOperationException | RuntimeException ex) {
                MythicLogger.error("Could not build placeholder <{0}>: {1}", token, ex);
                return null;
            }
        }
        return null;
    }

    private record Registration(Class<? extends Placeholder> type, int usedArguments) {
    }

    /**
     * {@code <scope.name>}: the scoped entity's name.
     */
    public static class NamePlaceholder extends EntityScopedPlaceholder<String> implements GenericPlaceholderTypes.StringPlaceholder {

        public NamePlaceholder(EntityScopedPlaceholderArguments arguments) {
            super(arguments);
        }

        @Override
        public String applyToScope(PlaceholderContext ctx) {
            AbstractEntity entity = getEntity.get(ctx);
            return entity == null ? null : entity.getName();
        }
    }
}
