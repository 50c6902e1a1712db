// Stand-in for the Minecraft server's armor stand, as the plug-in builds one for packets only.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * An armor stand known to clients through packets; it adds the armor stand flags (arms, no base
 * plate, marker).
 */
public class ArmorStand extends LivingEntity {

    private static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15, "armor_stand_flags");
    private static final int CLIENT_FLAG_SHOW_ARMS = 0x04;
    private static final int CLIENT_FLAG_NO_BASE_PLATE = 0x08;
    private static final int CLIENT_FLAG_MARKER = 0x10;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData data) {
        super.defineSynchedData(data);
        data.define(DATA_CLIENT_FLAGS, (byte) 0);
    }

    public void setMarker(boolean marker) {
        setClientFlag(CLIENT_FLAG_MARKER, marker);
    }

    public void setShowArms(boolean showArms) {
        setClientFlag(CLIENT_FLAG_SHOW_ARMS, showArms);
    }

    public void setNoBasePlate(boolean noBasePlate) {
        setClientFlag(CLIENT_FLAG_NO_BASE_PLATE, noBasePlate);
    }

    private void setClientFlag(int flag, boolean value) {
        byte flags = getEntityData().get(DATA_CLIENT_FLAGS);
        getEntityData().set(DATA_CLIENT_FLAGS, (byte) (value ? flags | flag : flags & ~flag));
    }
}
