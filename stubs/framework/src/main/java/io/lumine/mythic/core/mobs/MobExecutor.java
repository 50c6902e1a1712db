// Stand-in for the framework's mob manager: mob types from its Mobs folder and the packs' mobs folders.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the mob types written in {@code plugins/<framework>/Mobs/**.yml} and {@code <pack>/mobs/**.yml}
 * (read on the first lookup and again after {@link #reload()}).
 * A type needs {@code Type} (an entity type); {@code Display} is optional.
 */
public class MobExecutor {
    private Map<String, MythicMob> types;

    public MobExecutor(MythicBukkit mythic) {
    }

    /**
     * Looks a type up by id, ignoring case.
     */
    public Optional<MythicMob> getMythicMob(String id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(types().get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Forgets the types, so the next lookup reads the files again.
     */
    public void reload() {
        types = null;
    }

    private synchronized Map<String, MythicMob> types() {
        if (types == null) {
            Map<String, MythicMob> loaded = new ConcurrentHashMap<>();
            MobDefinitions.load("Mobs", "mobs").forEach((id, section) -> {
                Object typeName = MobDefinitions.get(section, "Type");
                var type = MythicMob.parseType(typeName == null ? null : typeName.toString());
                if (type == null) {
                    MythicLogger.error("Mob {0} has no usable Type: {1}", id, typeName);
                    return;
                }
                Object display = MobDefinitions.get(section, "Display");
                loaded.put(id.toLowerCase(Locale.ROOT), new MythicMob(id, type, display == null ? null : display.toString()));
            });
            types = loaded;
        }
        return types;
    }
}
