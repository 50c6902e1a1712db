/*
 * Wraps Nexo's item API. Construction subscribes to Nexo's items-loaded event so the plugin
 * reloads each time Nexo finishes loading, with the subscription bound to the plugin. buildItem
 * turns a Nexo id into a built ItemStack.
 */
package io.lumine.cosmetics.compat;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent;
import com.nexomc.nexo.items.ItemBuilder;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.utils.Events;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public class NexoCompatibility {



    public NexoCompatibility(MCCosmeticsPlugin plugin) {
        Events.subscribe(NexoItemsLoadedEvent.class)
                .handler(event -> plugin.reload())
                .bindWith(plugin);
    }

    public Optional<ItemStack> buildItem(String id) {
        ItemBuilder nexoItem = NexoItems.itemFromId(id);
        // An unknown id gives an empty Optional.
        if (nexoItem != null) {
            return Optional.of(nexoItem.build());
        }
        return Optional.empty();
    }

}
