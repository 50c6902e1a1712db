// Stand-in for the Paper server: the host's world (flat ground, entities by uuid).
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.entity.CraftArmorStand;
import org.bukkit.craftbukkit.entity.CraftCat;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftHorse;
import org.bukkit.craftbukkit.entity.CraftInteraction;
import org.bukkit.craftbukkit.entity.CraftItemDisplay;
import org.bukkit.craftbukkit.entity.CraftMannequin;
import org.bukkit.craftbukkit.entity.CraftPig;
import org.bukkit.craftbukkit.entity.CraftTextDisplay;
import org.bukkit.craftbukkit.entity.CraftWolf;
import org.bukkit.craftbukkit.entity.CraftZombie;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * A flat world: grass at y = 63, stone below, air above, unless a block was set. Entities are kept in the
 * order they were added.
 */
public class CraftWorld implements World {

    public static final int GROUND = 64;

    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Map<UUID, CraftEntity> entities = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();
    private Location spawn;
    private net.minecraft.server.level.ServerLevel handle;

    public CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.spawn = new Location(this, 0.5, GROUND, 0.5);
    }

    /** The Minecraft view of this world (one per world). */
    public net.minecraft.server.level.ServerLevel getHandle() {
        if (handle == null) {
            handle = new net.minecraft.server.level.ServerLevel(this);
        }
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public void addEntity(CraftEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    public void removeEntity(CraftEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    @Override
    public List<Entity> getEntities() {
        synchronized (entities) {
            return new ArrayList<>(entities.values());
        }
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Only each entity's position is compared with the box here, unlike Paper, which tests whether
     * the entity's bounding box overlaps it.
     */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, java.util.function.Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>(getNearbyEntities(location, x, y, z));
        if (filter != null) {
            out.removeIf(e -> !filter.test(e));
        }
        return out;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, null);
    }

    /** Builds the entity, lets the function set it up, then adds it to the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        // No spawn event is fired and nothing can cancel the spawn here, unlike Paper, which fires
        // spawn events that listeners can cancel.
        Location at = location.clone();
        at.setWorld(this);
        CraftEntity entity = create(clazz, at);
        T typed = clazz.cast(entity);
        if (function != null) {
            function.accept(typed);
        }
        addEntity(entity);
        server.getTracker().spawned(entity);
        return typed;
    }

    @Override
    public Entity spawnEntity(Location loc, EntityType type) {
        if (type.getEntityClass() == null || !type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        return spawn(loc, type.getEntityClass());
    }

    /**
     * Only the classes listed below can be built, and any other class throws, even for a type that
     * EntityType marks as spawnable, while Paper can spawn any spawnable type.
     */
    private CraftEntity create(Class<? extends Entity> clazz, Location at) {
        if (clazz == ArmorStand.class) {
            return new CraftArmorStand(server, this, at);
        } else if (clazz == ItemDisplay.class) {
            return new CraftItemDisplay(server, this, at);
        } else if (clazz == TextDisplay.class) {
            return new CraftTextDisplay(server, this, at);
        } else if (clazz == Interaction.class) {
            return new CraftInteraction(server, this, at);
        } else if (clazz == Horse.class || clazz == AbstractHorse.class) {
            return new CraftHorse(server, this, at);
        } else if (clazz == Pig.class) {
            return new CraftPig(server, this, at);
        } else if (clazz == Zombie.class || clazz == Mob.class) {
            return new CraftZombie(server, this, at);
        } else if (clazz == Wolf.class) {
            return new CraftWolf(server, this, at);
        } else if (clazz == Cat.class) {
            return new CraftCat(server, this, at);
        } else if (clazz == Mannequin.class) {
            return new CraftMannequin(server, this, at);
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
    }

    private static String key(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) {
            return set;
        }
        return y < GROUND - 1 ? Material.STONE : y == GROUND - 1 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    /** Whether a solid block is right below the position. */
    public boolean isOnGround(double x, double y, double z) {
        int by = (int) Math.floor(y - 0.001);
        return y - Math.floor(y) < 0.001 && getType((int) Math.floor(x), by, (int) Math.floor(z)).isSolid();
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
