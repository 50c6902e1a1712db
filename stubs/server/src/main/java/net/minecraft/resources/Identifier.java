// Stand-in for the Minecraft server's namespaced id (namespace:path).
package net.minecraft.resources;

/**
 * A namespaced id; every id the stand-in makes is one of these, so it also passes as the older
 * {@link ResourceLocation}.
 */
public final class Identifier extends ResourceLocation {

    private Identifier(String namespace, String path) {
        super(namespace, path);
    }

    /**
     * Parses {@code namespace:path}; without a colon the namespace is {@code minecraft}.
     */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new Identifier("minecraft", id);
        }
        return new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }
}
