// Stand-in for the framework's item manager: item types from its Items folder and the packs' items folders.
package io.lumine.mythic.core.items;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.MobDefinitions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

/**
 * Knows the item types written in {@code plugins/<framework>/Items/**.yml} and
 * {@code <pack>/items/**.yml}, read on the first lookup and again after {@link #reload()}.
 */
public class ItemExecutor {
    private Map<String, MythicItem> items;

    public ItemExecutor(MythicBukkit mythic) {
    }

    /**
     * Looks an item up by id, ignoring case.
     */
    public Optional<MythicItem> getItem(String id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(items().get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Forgets the items, so the next lookup reads the files again.
     */
    public void reload() {
        items = null;
    }

    private synchronized Map<String, MythicItem> items() {
        if (items == null) {
            Map<String, MythicItem> loaded = new ConcurrentHashMap<>();
            MobDefinitions.load("Items", "items").forEach((id, section) -> {
                Object materialName = MobDefinitions.get(section, "Id", "Material");
                Material material = materialName == null ? null : Material.matchMaterial(materialName.toString());
                if (material == null) {
                    MythicLogger.error("Item {0} has no usable Id/Material: {1}", id, materialName);
                    return;
                }
                Object display = MobDefinitions.get(section, "Display");
                Object model = MobDefinitions.get(section, "Model");
                List<String> lore = new ArrayList<>();
                if (MobDefinitions.get(section, "Lore") instanceof List<?> lines) {
                    lines.forEach(line -> lore.add(String.valueOf(line)));
                }
                loaded.put(id.toLowerCase(Locale.ROOT), new MythicItem(id, material,
                        display == null ? null : display.toString(), lore, model == null ? null : model.toString()));
            });
            items = loaded;
        }
        return items;
    }
}
