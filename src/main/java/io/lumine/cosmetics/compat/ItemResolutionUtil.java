/*
 * Turns a configured menu item name into a Bukkit ItemStack. Names with a "nexo:" prefix are built
 * through the plugin's Nexo integration, and every other name is looked up in the Mythic item
 * manager. Each path gives an empty Optional when nothing resolves.
 */
package io.lumine.cosmetics.compat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.ItemExecutor;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public final class ItemResolutionUtil {

    private ItemResolutionUtil() {}

    public static Optional<ItemStack> resolveMenuItem(MCCosmeticsPlugin plugin, String itemName) {
        if (itemName == null || itemName.isBlank()) {
            return Optional.empty();
        }

        String trimmed = itemName.trim();
        // The five-character prefix check ignores case, so "NEXO: sword" yields the id "sword"
        // after trimming. An absent Nexo integration gives an empty result.
        if (trimmed.regionMatches(true, 0, "nexo:", 0, 5)) {
            String nexoId = trimmed.substring(5).trim();
            return plugin.getCompatibility().getNexo().flatMap(nexo -> nexo.buildItem(nexoId));
        }

        return resolveMythicItem(trimmed);
    }

    public static Optional<ItemStack> resolveMythicItem(String itemName) {
        ItemExecutor itemManager = MythicBukkit.inst().getItemManager();
        Optional<MythicItem> maybeItem = itemManager.getItem(itemName);
        if (maybeItem.isEmpty()) {
            return Optional.empty();
        }

        MythicItem mythicItem = maybeItem.get();
        // Generates a stack of amount 1 and converts it to a Bukkit item.
        ItemStack bukkitItem = BukkitAdapter.adapt(mythicItem.generateItemStack(1));
        return Optional.of(bukkitItem);
    }
}
