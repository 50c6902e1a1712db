// Stand-in for the Minecraft server's block position.
package net.minecraft.core;

/**
 * The integer position of a block.
 */
public record BlockPos(int x, int y, int z) {

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
