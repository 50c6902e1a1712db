// Stand-in for the Minecraft server's equipment slots.
package net.minecraft.world.entity;

/**
 * An entity's equipment slots, each tied to the bukkit slot of the same place.
 */
public enum EquipmentSlot {
    MAINHAND(org.bukkit.inventory.EquipmentSlot.HAND),
    OFFHAND(org.bukkit.inventory.EquipmentSlot.OFF_HAND),
    FEET(org.bukkit.inventory.EquipmentSlot.FEET),
    LEGS(org.bukkit.inventory.EquipmentSlot.LEGS),
    CHEST(org.bukkit.inventory.EquipmentSlot.CHEST),
    HEAD(org.bukkit.inventory.EquipmentSlot.HEAD),
    BODY(org.bukkit.inventory.EquipmentSlot.BODY);

    private final org.bukkit.inventory.EquipmentSlot bukkitSlot;

    EquipmentSlot(org.bukkit.inventory.EquipmentSlot bukkitSlot) {
        this.bukkitSlot = bukkitSlot;
    }

    /**
     * The bukkit slot of the same place.
     */
    public org.bukkit.inventory.EquipmentSlot getBukkitSlot() {
        return bukkitSlot;
    }
}
