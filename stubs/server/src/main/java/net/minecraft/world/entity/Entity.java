// Stand-in for the Minecraft server's entity: a view over a host entity, or a packet-only fake.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftEntity;

/**
 * Either a thin view over a host entity ({@code new Entity(CraftEntity)}: id, uuid, type and
 * position come from it) or an entity the plug-in builds for packets only
 * ({@code new Entity(type, level)}: own id from the shared counter, own position). The synced
 * data (flags, name, silent, no gravity) is kept here in both cases.
 */
public class Entity {

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = new EntityDataAccessor<>(0, "shared_flags");
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = new EntityDataAccessor<>(2, "custom_name");
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = new EntityDataAccessor<>(3, "custom_name_visible");
    private static final EntityDataAccessor<Boolean> DATA_SILENT = new EntityDataAccessor<>(4, "silent");
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = new EntityDataAccessor<>(5, "no_gravity");
    private static final int FLAG_INVISIBLE = 5;

    private final CraftEntity bukkitEntity;
    private final EntityType<?> type;
    private final int id;
    private final UUID uuid;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    /**
     * A view over a host entity.
     */
    public Entity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
        this.type = EntityType.of(bukkitEntity.getType());
        this.id = bukkitEntity.getEntityId();
        this.uuid = bukkitEntity.getUniqueId();
        defineSynchedData(entityData);
    }

    /**
     * An entity known to clients only through packets; it is never added to a world.
     */
    public Entity(EntityType<?> type, Level level) {
        this.bukkitEntity = null;
        this.type = type;
        this.id = nextEntityId();
        this.uuid = UUID.randomUUID();
        defineSynchedData(entityData);
    }

    /**
     * The next free entity id; the host takes its entities' ids from here too.
     */
    public static int nextEntityId() {
        return ENTITY_COUNTER.incrementAndGet();
    }

    protected void defineSynchedData(SynchedEntityData data) {
        data.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        data.define(DATA_CUSTOM_NAME, Optional.empty());
        data.define(DATA_CUSTOM_NAME_VISIBLE, false);
        data.define(DATA_SILENT, false);
        data.define(DATA_NO_GRAVITY, false);
    }

    /**
     * The host entity this views, or null for a packet-only entity.
     */
    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public double getX() {
        return bukkitEntity != null ? bukkitEntity.getLocation().getX() : x;
    }

    public double getY() {
        return bukkitEntity != null ? bukkitEntity.getLocation().getY() : y;
    }

    public double getZ() {
        return bukkitEntity != null ? bukkitEntity.getLocation().getZ() : z;
    }

    /**
     * Yaw in degrees.
     */
    public float getYRot() {
        return bukkitEntity != null ? bukkitEntity.getLocation().getYaw() : yRot;
    }

    /**
     * Pitch in degrees.
     */
    public float getXRot() {
        return bukkitEntity != null ? bukkitEntity.getLocation().getPitch() : xRot;
    }

    /**
     * Head yaw; the stand-in keeps no separate head rotation, so this is the body yaw.
     */
    public float getYHeadRot() {
        return getYRot();
    }

    /**
     * The yaw the entity's body shows; the stand-in keeps no separate body rotation, so this is the
     * yaw.
     */
    public float getVisualRotationYInDegrees() {
        return getYRot();
    }

    /**
     * Moves the entity at once, sending nothing; a host entity is teleported in its world.
     */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        if (bukkitEntity != null) {
            bukkitEntity.teleport(new Location(bukkitEntity.getWorld(), x, y, z, yRot, xRot));
            return;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public void setCustomName(Component name) {
        entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name));
    }

    public void setCustomNameVisible(boolean visible) {
        entityData.set(DATA_CUSTOM_NAME_VISIBLE, visible);
    }

    public void setSilent(boolean silent) {
        entityData.set(DATA_SILENT, silent);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    private void setSharedFlag(int flag, boolean value) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (value ? flags | (1 << flag) : flags & ~(1 << flag)));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", type=" + type + ", uuid=" + uuid + "]";
    }
}
