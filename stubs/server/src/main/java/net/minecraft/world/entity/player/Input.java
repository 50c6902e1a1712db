// Stand-in for the Minecraft server's player input state (movement keys, jump, sneak, sprint).
package net.minecraft.world.entity.player;

/**
 * The keys a client holds, as one input packet reports them.
 */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
}
