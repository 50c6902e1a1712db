// Stand-in for the Minecraft server's six block directions.
package net.minecraft.core;

/**
 * A block face direction with its protocol value and its unit step.
 */
public enum Direction {
    DOWN(0, 0, -1, 0),
    UP(1, 0, 1, 0),
    NORTH(2, 0, 0, -1),
    SOUTH(3, 0, 0, 1),
    WEST(4, -1, 0, 0),
    EAST(5, 1, 0, 0);

    private final int data3d;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data3d, int stepX, int stepY, int stepZ) {
        this.data3d = data3d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /**
     * The value a hanging entity's spawn packet carries (down 0, up 1, north 2, south 3, west 4,
     * east 5).
     */
    public int get3DDataValue() {
        return data3d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }
}
