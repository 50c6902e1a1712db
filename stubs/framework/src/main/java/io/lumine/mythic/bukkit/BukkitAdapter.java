// Stand-in for the framework's converter between host objects and its own adapters.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Converts host entities, players, locations and items to the framework's adapters and back.
 */
public final class BukkitAdapter {

    private BukkitAdapter() {}

    public static AbstractEntity adapt(Entity entity) {
        if (entity == null) return null;
        if (entity instanceof Player player) return new AbstractPlayer(player);
        return new AbstractEntity(entity);
    }

    public static AbstractPlayer adapt(Player player) {
        return player == null ? null : new AbstractPlayer(player);
    }

    public static Player adapt(AbstractPlayer player) {
        return player == null ? null : player.getBukkitEntity();
    }

    public static AbstractLocation adapt(Location location) {
        if (location == null) return null;
        return new AbstractLocation(location.getWorld(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    public static Location adapt(AbstractLocation location) {
        if (location == null) return null;
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    public static ItemStack adapt(AbstractItemStack item) {
        return item == null ? null : item.toBukkit();
    }

    public static AbstractItemStack adapt(ItemStack item) {
        return item == null ? null : new AbstractItemStack(item.clone());
    }
}
