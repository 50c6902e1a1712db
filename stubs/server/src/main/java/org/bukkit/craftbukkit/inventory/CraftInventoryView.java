// Stand-in for the Paper server: the host's inventory window.
package org.bukkit.craftbukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The top inventory over the player's own. Raw slots count the top inventory first, then the player's
 * 27 storage slots (9-35), then the hotbar (0-8).
 */
public class CraftInventoryView implements InventoryView {

    private final CraftPlayer player;
    private final Inventory top;
    private final Component originalTitle;
    private Component title;

    public CraftInventoryView(CraftPlayer player, Inventory top, Component title) {
        this.player = player;
        this.top = top;
        this.originalTitle = title != null ? title : top instanceof CraftInventory ci ? ci.getTitle() : top.getType().defaultTitle();
        this.title = this.originalTitle;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public Component title() {
        return title;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int bottom = rawSlot - top.getSize();
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    @Override
    public int countSlots() {
        // Only the top inventory, storage and hotbar are counted; on Paper, a player's own
        // CRAFTING view also has the armor at raw slots 5-8 and the off hand at 45.
        return top.getSize() + 36;
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inv = getInventory(slot);
        return inv == null ? null : inv.getItem(convertSlot(slot));
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inv = getInventory(slot);
        if (inv != null) {
            inv.setItem(convertSlot(slot), item);
        }
    }

    @Override
    public void close() {
        player.closeInventory();
    }
}
