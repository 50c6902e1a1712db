// Stand-in for the Minecraft server's packet codec: reads a value from a buffer.
package net.minecraft.network.codec;

/**
 * Decodes a value of type V from a buffer of type B.
 */
public interface StreamCodec<B, V> {

    V decode(B buffer);
}
