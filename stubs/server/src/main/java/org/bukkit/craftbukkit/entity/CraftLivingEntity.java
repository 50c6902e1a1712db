// Stand-in for the Paper server: the host's living entity (health, equipment, AI flags).
package org.bukkit.craftbukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.inventory.CraftEntityEquipment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.EntityEquipment;

import java.util.ArrayList;
import java.util.UUID;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {

    private final EntityEquipment equipment;
    /**
     * Every living type starts at 20 here, where Paper starts an entity at its type's maximum
     * health.
     */
    private double health = 20;
    private boolean invisible;
    private boolean ai = true;
    private boolean collidable = true;
    private boolean removeWhenFarAway;

    public CraftLivingEntity(CraftServer server, CraftWorld world, EntityType type, UUID uuid, Location location) {
        super(server, world, type, uuid, location);
        this.equipment = createEquipment();
    }

    protected EntityEquipment createEquipment() {
        return new CraftEntityEquipment(this);
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getHandle() {
        return (net.minecraft.world.entity.LivingEntity) super.getHandle();
    }

    @Override
    protected net.minecraft.world.entity.Entity createHandle() {
        return new net.minecraft.world.entity.LivingEntity(this);
    }

    @Override
    public double getEyeHeight() {
        // Fixed for every type and pose, unlike Paper, where eye height depends on the entity type
        // and pose, such as sneaking.
        return 1.62;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // Health is not checked against 0 or the maximum, which Paper enforces, and reaching 0
        // only fires a PlayerDeathEvent for players, without killing anything.
        boolean dies = this.health > 0 && health <= 0;
        this.health = health;
        if (dies && this instanceof Player player) {
            Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(player, new ArrayList<>(), 0, null));
        }
    }

    @Override
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public boolean isCollidable() {
        return collidable;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    @Override
    public boolean getRemoveWhenFarAway() {
        return removeWhenFarAway;
    }
}
