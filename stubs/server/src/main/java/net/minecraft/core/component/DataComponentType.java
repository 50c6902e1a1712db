// Stand-in for the Minecraft server's data component type: the key of one item component.
package net.minecraft.core.component;

/**
 * Names one kind of item component; instances are compared by identity.
 *
 * @param <T> the component's value type
 */
public final class DataComponentType<T> {

    private final String id;

    DataComponentType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
