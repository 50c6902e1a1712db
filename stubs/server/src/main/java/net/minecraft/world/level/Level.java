// Stand-in for the Minecraft server's world base class: a handle on the host's bukkit world.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftEntity;

/**
 * A world seen from the server side; entities are the host world's.
 */
public class Level {

    private final CraftWorld world;

    public Level(CraftWorld world) {
        this.world = world;
    }

    public CraftWorld getWorld() {
        return world;
    }

    /**
     * The host entity with this id in this world, or null; packet-only entities are not found.
     */
    public Entity getEntity(int id) {
        for (org.bukkit.entity.Entity entity : world.getEntities()) {
            if (entity.getEntityId() == id && entity instanceof CraftEntity craftEntity) {
                return craftEntity.getHandle();
            }
        }
        return null;
    }
}
