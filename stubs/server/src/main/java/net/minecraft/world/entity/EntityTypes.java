// Stand-in for the Minecraft server's entity type constants under their newer holder name.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.GlowItemFrame;

/**
 * The same {@link EntityType} instances as the constants of EntityType, so code of either version
 * compares equal types.
 */
public final class EntityTypes {

    public static final EntityType<ArmorStand> ARMOR_STAND = EntityType.ARMOR_STAND;
    public static final EntityType<ServerPlayer> PLAYER = EntityType.PLAYER;
    public static final EntityType<GlowItemFrame> GLOW_ITEM_FRAME = EntityType.GLOW_ITEM_FRAME;

    private EntityTypes() {
    }
}
