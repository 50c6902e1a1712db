// Stand-in for the Paper server: converts between the Paper and the Minecraft item stacks.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {

    private CraftItemStack() {
    }

    /** A Minecraft stack holding a copy of the item (EMPTY for null or air). */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType().isAir() || original.getAmount() <= 0) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        return new net.minecraft.world.item.ItemStack(original);
    }

    /** A Paper copy of the Minecraft stack (air for null or empty). */
    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        if (original == null || original.isEmpty()) {
            return new ItemStack(Material.AIR);
        }
        return original.getBukkitStack().clone();
    }
}
