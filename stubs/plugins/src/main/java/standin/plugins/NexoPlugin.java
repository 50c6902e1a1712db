// Stand-in for the Nexo plug-in: loads item definitions from YAML and announces each load.
package standin.plugins;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent;
import com.nexomc.nexo.items.ItemBuilder;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.ConsoleVerbs;

/**
 * Items are the top-level nodes of the files in {@code plugins/Nexo/items/}:
 * <pre>
 * ruby_crown:
 *   material: PAPER
 *   itemname: "&lt;red&gt;Ruby Crown"
 *   lore: ["&lt;gray&gt;Shiny"]
 *   amount: 1
 *   item_model: "nexo:ruby_crown"
 * </pre>
 * An unknown or missing material skips the item (logged). The items are loaded a tick after
 * enabling, when every plug-in is up, and again on the console line {@code nexo reload};
 * {@link NexoItemsLoadedEvent} is fired after each load.
 */
public class NexoPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        new File(getDataFolder(), "items").mkdirs();
        getServer().getScheduler().runTask(this, this::loadItems);
        ConsoleVerbs.register("nexo", (sender, rest) -> loadItems());
    }

    @Override
    public void onDisable() {
        ConsoleVerbs.unregister("nexo");
        NexoItems.replaceItems(Collections.emptyMap());
    }

    private void loadItems() {
        Map<String, ItemBuilder> items = new LinkedHashMap<>();
        for (File file : YamlFiles.files(new File(getDataFolder(), "items"))) {
            YamlFiles.read(file, getLogger()).forEach((id, value) -> {
                Map<String, Object> section = YamlFiles.section(value);
                Material material = Material.matchMaterial(String.valueOf(section.get("material")));
                if (material == null) {
                    getLogger().warning("Item " + id + " in " + file.getName() + ": unknown material " + section.get("material"));
                    return;
                }
                Object model = section.get("item_model");
                items.put(id, new ItemBuilder(id, material, (int) YamlFiles.number(section.get("amount"), 1),
                        section.get("itemname") == null ? null : String.valueOf(section.get("itemname")),
                        YamlFiles.strings(section.get("lore")),
                        model == null ? null : NamespacedKey.fromString(String.valueOf(model))));
            });
        }
        NexoItems.replaceItems(items);
        getLogger().info("Loaded " + items.size() + " item(s).");
        new NexoItemsLoadedEvent().callEvent();
    }
}
