// Stand-in for the Paper API: a world and the entities in it.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Extends nothing here; Paper's World is also, among others, a PluginMessageRecipient and a
 * ForwardingAudience.
 */
public interface World {

    String getName();

    UUID getUID();

    Location getSpawnLocation();

    List<Entity> getEntities();

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, java.util.function.Predicate<? super Entity> filter);

    Entity getEntity(UUID uuid);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    Entity spawnEntity(Location loc, EntityType type);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);
}
