// Stand-in for the Minecraft server's namespaced id under its older name (namespace:path).
package net.minecraft.resources;

import java.util.Objects;

/**
 * A namespaced id such as {@code minecraft:diamond}. Newer versions call it {@link Identifier},
 * which extends this class, so code of either version reads the same values.
 */
public class ResourceLocation {

    private final String namespace;
    private final String path;

    protected ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
