// Stand-in for the framework plug-in's config-defined menu builder: a menu file's title, size, icons and paged slots.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;

/**
 * Reads one menu section:
 * <pre>
 * Title: '&amp;8Cosmetics'
 * Size: 54                      # a multiple of 9, at most 54
 * PagedSlots: [10-16, 19-25]    # where a list of entries goes (numbers or a-b ranges)
 * Icons:
 *   BACK:                       # key, looked up ignoring case
 *     Material: ARROW
 *     Display: '&amp;cBack'
 *     Lore: [...]
 *     Model: 12                 # custom model data, optional
 *     Slot: 45                  # or Slots: [45, 46] / "45,46" / "45-53"
 * </pre>
 * NEXT_PAGE and PREVIOUS_PAGE icons page the entries and only show when there is such a page.
 */
public class EditableMenuBuilder<T> {

    private final String title;
    private final int size;
    private final List<Integer> pagedSlots;
    private final Map<String, EditableIcon<T>> icons = new LinkedHashMap<>();

    public EditableMenuBuilder(MythicConfig menu) {
        this.title = menu.getString("Title", "");
        int configured = menu.getInteger("Size", 54);
        this.size = Math.max(9, Math.min(54, ((configured + 8) / 9) * 9));
        this.pagedSlots = slots(menu.getStringList("PagedSlots"));
        for (String key : menu.getKeys("Icons")) {
            MythicConfig iconConfig = menu.getNestedConfig("Icons." + key);
            List<String> slotText = iconConfig.isSet("Slots") ? iconConfig.getStringList("Slots") : iconConfig.getStringList("Slot");
            IconBuilder<T> builder = IconBuilder.create();
            String materialName = iconConfig.getString("Material", "STONE");
            Material material = Material.matchMaterial(materialName);
            if (material == null) {
                Log.warn("Unknown material '" + materialName + "' for menu icon " + key + "; using STONE.");
                material = Material.STONE;
            }
            builder.material = material;
            builder.name = iconConfig.getString("Display", null);
            builder.staticLore = iconConfig.getStringList("Lore");
            builder.model = iconConfig.isSet("Model") ? iconConfig.getInteger("Model", 0) : null;
            String normalized = key.toUpperCase(Locale.ROOT);
            this.icons.put(normalized, new EditableIcon<>(normalized, iconConfig, slots(slotText), builder));
        }
    }

    public Optional<EditableIcon<T>> getIcon(String key) {
        return Optional.ofNullable(this.icons.get(key.toUpperCase(Locale.ROOT)));
    }

    public Collection<EditableIcon<T>> getIcons() {
        return Collections.unmodifiableCollection(this.icons.values());
    }

    public Menu<T> build() {
        return new Menu<>(this.title, this.size, this.pagedSlots, new ArrayList<>(this.icons.values()));
    }

    private static List<Integer> slots(List<String> entries) {
        List<Integer> slots = new ArrayList<>();
        for (String entry : entries) {
            for (String part : entry.split(",")) {
                String text = part.trim();
                if (text.isEmpty()) {
                    continue;
                }
                try {
                    int dash = text.indexOf('-', 1);
                    if (dash > 0) {
                        int from = Integer.parseInt(text.substring(0, dash).trim());
                        int to = Integer.parseInt(text.substring(dash + 1).trim());
                        for (int slot = from; slot <= to; slot++) {
                            slots.add(slot);
                        }
                    } else {
                        slots.add(Integer.parseInt(text));
                    }
                } catch (NumberFormatException ex) {
                    Log.warn("Bad menu slot '" + text + "'.");
                }
            }
        }
        return slots;
    }
}
