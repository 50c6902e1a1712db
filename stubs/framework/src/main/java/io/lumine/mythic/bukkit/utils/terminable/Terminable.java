// Stand-in for the framework plug-in's terminable: something that can be closed once, alone or with what owns it.
package io.lumine.mythic.bukkit.utils.terminable;

/**
 * A resource that can be closed: an event subscription, a task, a module's state.
 */
public interface Terminable extends AutoCloseable {

    @Override
    void close();

    /**
     * Whether this has been closed.
     */
    default boolean isClosed() {
        return false;
    }

    /**
     * Hands this to the consumer, which closes it when it is closed itself.
     */
    default void bindWith(TerminableConsumer consumer) {
        consumer.bind(this);
    }
}
