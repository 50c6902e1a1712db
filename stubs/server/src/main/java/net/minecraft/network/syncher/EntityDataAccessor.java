// Stand-in for the Minecraft server's entity data key: the id and name of one synced value.
package net.minecraft.network.syncher;

/**
 * Names one synced entity value by its protocol id.
 *
 * @param <T> the value type
 */
public record EntityDataAccessor<T>(int id, String name) {
}
