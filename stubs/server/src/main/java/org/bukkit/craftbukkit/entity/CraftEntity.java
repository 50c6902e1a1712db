// Stand-in for the Paper server: the host's entity (real state in fields).
package org.bukkit.craftbukkit.entity;

import io.papermc.paper.entity.TeleportFlag;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * An entity of the stand-in world: id, uuid, place, passengers, name, flags, tags and custom data. Its
 * Minecraft view ({@link #getHandle()}) is made once and reads all of that from here.
 */
public class CraftEntity implements Entity {

    protected final CraftServer server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    protected CraftWorld world;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;
    private Vector velocity = new Vector();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private CraftEntity vehicle;
    private Component customName;
    private boolean customNameVisible;
    private boolean persistent = true;
    private boolean invulnerable;
    private boolean silent;
    private boolean gravity = true;
    private boolean visibleByDefault = true;
    private final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<>());
    private final CraftPersistentDataContainer data = new CraftPersistentDataContainer();
    private volatile boolean removed;
    private net.minecraft.world.entity.Entity handle;

    public CraftEntity(CraftServer server, CraftWorld world, EntityType type, UUID uuid, Location location) {
        this.server = server;
        this.id = net.minecraft.world.entity.Entity.nextEntityId();
        this.uuid = uuid == null ? UUID.randomUUID() : uuid;
        this.type = type;
        this.world = world;
        if (location != null) {
            this.x = location.getX();
            this.y = location.getY();
            this.z = location.getZ();
            this.yaw = location.getYaw();
            this.pitch = location.getPitch();
        }
    }

    /** The Minecraft view of this entity (one per entity). */
    public net.minecraft.world.entity.Entity getHandle() {
        if (handle == null) {
            handle = createHandle();
        }
        return handle;
    }

    protected net.minecraft.world.entity.Entity createHandle() {
        return new net.minecraft.world.entity.Entity(this);
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world);
            loc.set(x, y, z);
            loc.setYaw(yaw);
            loc.setPitch(pitch);
        }
        return loc;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public float getYaw() {
        return yaw;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Moves the entity (and its passengers) without events. */
    public void setPosition(Location to) {
        if (to.getWorld() instanceof CraftWorld w && w != world) {
            world.removeEntity(this);
            world = w;
            w.addEntity(this);
        }
        double dx = to.getX() - x;
        double dy = to.getY() - y;
        double dz = to.getZ() - z;
        x = to.getX();
        y = to.getY();
        z = to.getZ();
        yaw = to.getYaw();
        pitch = to.getPitch();
        for (Entity passenger : passengers) {
            if (passenger instanceof CraftEntity p) {
                Location pl = p.getLocation();
                pl.setWorld(world);
                p.setPosition(pl.add(dx, dy, dz));
            }
        }
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        return teleport(location, new TeleportFlag[0]);
    }

    /** Refused while passengers ride the entity, unless RETAIN_PASSENGERS brings them along, as on Paper. */
    @Override
    public boolean teleport(Location location, TeleportFlag... teleportFlags) {
        // A null location gives false here, where Paper rejects it with an exception.
        if (removed || location == null) {
            return false;
        }
        if (!passengers.isEmpty() && !Arrays.asList(teleportFlags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS)) {
            return false;
        }
        if (vehicle != null) {
            leaveVehicle();
        }
        Location to = location.clone();
        if (to.getWorld() == null) {
            to.setWorld(world);
        }
        moveTo(to, true);
        return true;
    }

    /** Moves the entity (passengers along) and tells the clients: a teleport, or a plain move (self = false). */
    protected void moveTo(Location to, boolean self) {
        CraftWorld from = world;
        setPosition(to);
        server.getTracker().teleported(this, from, self);
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public void setVelocity(Vector velocity) {
        // Any vector is stored as given, while Paper rejects one with non-finite parts.
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    /** The stand-in world has flat ground at y = 64. */
    @Override
    public boolean isOnGround() {
        return world != null && world.isOnGround(x, y, z);
    }

    @Override
    public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>(world.getNearbyEntities(getLocation(), dx, dy, dz));
        out.remove(this);
        return out;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        // No EntityMountEvent is fired here, unlike Paper, so no listener can cancel a mount, and
        // the passenger is set at the vehicle's own position with no seat offset.
        if (passenger == this || passengers.contains(passenger) || !(passenger instanceof CraftEntity p) || p.removed) {
            return false;
        }
        if (p.vehicle != null) {
            p.vehicle.removePassenger(p);
        }
        p.vehicle = this;
        passengers.add(p);
        p.setPosition(new Location(world, x, y, z, p.yaw, p.pitch));
        server.getTracker().passengersChanged(this);
        return true;
    }

    /** EntityDismountEvent first; cancelling it keeps the passenger on unless either of them is being removed. */
    @Override
    public boolean removePassenger(Entity passenger) {
        if (passengers.contains(passenger) && !new EntityDismountEvent(passenger, this).callEvent() && !removed
                && passenger.isValid()) {
            return false;
        }
        if (passengers.remove(passenger)) {
            ((CraftEntity) passenger).vehicle = null;
            server.getTracker().passengersChanged(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) {
            return false;
        }
        for (Entity passenger : getPassengers()) {
            removePassenger(passenger);
        }
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        return vehicle != null && vehicle.removePassenger(this);
    }

    @Override
    public void remove() {
        if (removed) {
            return;
        }
        server.getTracker().removing(this);
        removed = true;
        eject();
        leaveVehicle();
        if (world != null) {
            world.removeEntity(this);
        }
    }

    @Override
    public boolean isDead() {
        // Only removal counts here, so a living entity with health 0 is not dead, unlike Paper,
        // where such an entity is no longer alive.
        return removed;
    }

    @Override
    public boolean isValid() {
        return !removed;
    }

    @Override
    public Component customName() {
        return customName;
    }

    @Override
    public void customName(Component customName) {
        this.customName = customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name);
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        this.invulnerable = flag;
    }

    @Override
    public void setSilent(boolean flag) {
        this.silent = flag;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public Set<String> getScoreboardTags() {
        return tags;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        // Tags have no upper count here, while Paper refuses a new tag once an entity holds 1024.
        return tags.add(tag);
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        List<CraftPlayer> viewers = new ArrayList<>();
        List<Boolean> before = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            viewers.add((CraftPlayer) p);
            before.add(org.bukkit.craftbukkit.EntityTracker.canTrack(p, this));
        }
        this.visibleByDefault = visible;
        for (int i = 0; i < viewers.size(); i++) {
            server.getTracker().visibilityChanged(viewers.get(i), this, before.get(i));
        }
    }

    @Override
    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    /** The online players in this world, other than this entity, who can see it. */
    @Override
    public Set<Player> getTrackedBy() {
        // Distance plays no part: any player in the same world who can see the entity counts,
        // where Paper counts only players within its tracking range.
        Set<Player> out = new LinkedHashSet<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p != this && p.getWorld() == world && p.canSee(this)) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public EntityScheduler getScheduler() {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return runDelayed(plugin, task, retired, 1);
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return schedule(plugin, task, retired, delayTicks);
            }

            @Override
            public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
                return schedule(plugin, t -> run.run(), retired, delay) != null;
            }
        };
    }

    private ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
        if (removed) {
            return null;
        }
        BukkitTask[] holder = new BukkitTask[1];
        ScheduledTask scheduled = new ScheduledTask() {
            @Override
            public void cancel() {
                holder[0].cancel();
            }

            @Override
            public boolean isCancelled() {
                return holder[0].isCancelled();
            }
        };
        Runnable body = () -> {
            // The retired callback runs only when a task comes due after removal, while Paper's
            // entity scheduler runs retired callbacks as the entity is removed.
            if (removed) {
                holder[0].cancel();
                if (retired != null) {
                    retired.run();
                }
                return;
            }
            task.accept(scheduled);
        };
        // A delay below one tick becomes one tick here, while Paper's entity scheduler rejects
        // such a delay with an exception.
        holder[0] = server.getScheduler().runTaskLater(plugin, body, Math.max(1, delay));
        return scheduled;
    }

    /** One tick of this entity's life (the host calls it). */
    public void tick() {
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    // CommandSender: entities other than players drop messages and hold no permissions.

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(Component message) {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return customName != null ? PlainTextComponentSerializer.plainText().serialize(customName) : type.name().toLowerCase();
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission is refused, while on Paper an entity that is not an operator still
        // holds permissions whose default is true.
        return isOp();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of an entity");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftEntity e && e.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", type=" + type + "}";
    }
}
