// Stand-in for the Minecraft server's world object: a handle on the host's bukkit world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

import org.bukkit.craftbukkit.CraftWorld;

/**
 * The server-side world behind a host world ({@code CraftWorld.getHandle()}).
 */
public class ServerLevel extends Level {

    public ServerLevel(CraftWorld world) {
        super(world);
    }
}
