// Stand-in for the Paper API: an entity in a world.
package org.bukkit.entity;

import io.papermc.paper.entity.TeleportFlag;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Declares only part of Paper's Entity methods, and Paper's interface also extends further types
 * such as Metadatable and Nameable.
 */
public interface Entity extends CommandSender, PersistentDataHolder {

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    Location getLocation(Location loc);

    World getWorld();

    double getX();

    double getY();

    double getZ();

    float getYaw();

    float getPitch();

    void setRotation(float yaw, float pitch);

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    boolean teleport(Entity destination);

    boolean teleport(Location location, TeleportFlag... teleportFlags);

    void setVelocity(Vector velocity);

    Vector getVelocity();

    boolean isOnGround();

    List<Entity> getNearbyEntities(double x, double y, double z);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean isEmpty();

    boolean eject();

    Entity getVehicle();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    void remove();

    boolean isDead();

    boolean isValid();

    Component customName();

    void customName(Component customName);

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);

    void setPersistent(boolean persistent);

    boolean isPersistent();

    void setInvulnerable(boolean flag);

    void setSilent(boolean flag);

    void setGravity(boolean gravity);

    boolean hasGravity();

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    void setVisibleByDefault(boolean visible);

    boolean isVisibleByDefault();

    /** The players who can see this entity. */
    Set<Player> getTrackedBy();

    EntityScheduler getScheduler();
}
