// Stand-in for the Minecraft server's item frame, as the plug-in builds one for packets only.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An item frame hanging in a block, against the face opposite its direction; it adds the shown
 * item to the synced data.
 */
public class ItemFrame extends Entity {

    private static final EntityDataAccessor<ItemStack> DATA_ITEM = new EntityDataAccessor<>(8, "item");
    /** How far from the block's centre a frame hangs, towards the face it is on. */
    private static final double HANGING_OFFSET = 0.46875;

    protected ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction direction) {
        super(type, level);
        float yRot = switch (direction) {
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case NORTH -> 180.0F;
            case EAST -> 270.0F;
            default -> 0.0F;
        };
        float xRot = direction == Direction.UP ? -90.0F : direction == Direction.DOWN ? 90.0F : 0.0F;
        snapTo(pos.getX() + 0.5 - direction.getStepX() * HANGING_OFFSET,
                pos.getY() + 0.5 - direction.getStepY() * HANGING_OFFSET,
                pos.getZ() + 0.5 - direction.getStepZ() * HANGING_OFFSET,
                yRot, xRot);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData data) {
        super.defineSynchedData(data);
        data.define(DATA_ITEM, ItemStack.EMPTY);
    }

    /**
     * Shows a copy of the item; there are no neighbouring blocks to update, so the flag is unused.
     */
    public void setItem(ItemStack item, boolean updateNeighbours) {
        getEntityData().set(DATA_ITEM, item.copy());
    }
}
