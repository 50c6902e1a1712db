// Stand-in for the Minecraft server's relative teleport flags.
package net.minecraft.world.entity;

/**
 * Which parts of a teleport are relative to the current value; an empty set makes it absolute.
 */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
