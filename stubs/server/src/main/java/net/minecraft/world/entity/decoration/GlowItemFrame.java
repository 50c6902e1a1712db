// Stand-in for the Minecraft server's glowing item frame, built for packets only.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * An item frame that shows its item at full brightness.
 */
public class GlowItemFrame extends ItemFrame {

    public GlowItemFrame(Level level, BlockPos pos, Direction direction) {
        super(EntityType.GLOW_ITEM_FRAME, level, pos, direction);
    }
}
