// Stand-in for the Paper server: the host's player inventory.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * 41 slots: 0-8 the hotbar, 9-35 the rest, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 the off hand.
 * The main hand is the held hotbar slot.
 */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {

    private final HumanEntity owner;
    private final CraftInventory craftingGrid;
    /**
     * Nothing here ever changes held, so the main hand is always hotbar slot 0; on Paper it
     * follows the hotbar slot the player selects.
     */
    private int held;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, null);
        this.owner = owner;
        this.craftingGrid = new CraftInventory(owner, InventoryType.CRAFTING, 5, null);
    }

    /** The 2x2 crafting grid shown when no other window is open. */
    public CraftInventory getCraftingGrid() {
        return craftingGrid;
    }

    private static int slotOf(EquipmentSlot slot, int held) {
        return switch (slot) {
            case HAND -> held;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            default -> -1;
        };
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        int index = slotOf(slot, held);
        if (index < 0) {
            throw new IllegalArgumentException("Players have no " + slot + " slot");
        }
        setItem(index, item);
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        int index = slotOf(slot, held);
        if (index < 0) {
            return new ItemStack(Material.AIR);
        }
        ItemStack item = getItem(index);
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(38, chestplate);
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
