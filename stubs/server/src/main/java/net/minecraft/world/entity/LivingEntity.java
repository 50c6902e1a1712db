// Stand-in for the Minecraft server's living entity: adds equipment, read from the host entity.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.inventory.EntityEquipment;

/**
 * A living entity; its equipment is the host entity's (a packet-only one wears nothing).
 */
public class LivingEntity extends Entity {

    public LivingEntity(CraftLivingEntity bukkitEntity) {
        super(bukkitEntity);
    }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public CraftLivingEntity getBukkitEntity() {
        return (CraftLivingEntity) super.getBukkitEntity();
    }

    /**
     * A copy of the item in the slot; empty when there is none.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        CraftLivingEntity bukkitEntity = getBukkitEntity();
        EntityEquipment equipment = bukkitEntity == null ? null : bukkitEntity.getEquipment();
        if (equipment == null) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(equipment.getItem(slot.getBukkitSlot()));
    }
}
