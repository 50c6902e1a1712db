// Stand-in for the framework plug-in's terminable registry: closes every bound terminable, last bound first.
package io.lumine.mythic.bukkit.utils.terminable;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds terminables and closes them together, in the reverse of the order they were bound.
 */
public class CompositeTerminable implements Terminable, TerminableConsumer {

    private final Deque<AutoCloseable> closeables = new ArrayDeque<>();

    public static CompositeTerminable create() {
        return new CompositeTerminable();
    }

    @Override
    public synchronized <T extends AutoCloseable> T bind(T terminable) {
        if (terminable != null) {
            this.closeables.push(terminable);
        }
        return terminable;
    }

    /**
     * Closes everything bound so far; a failing one is reported and the rest still close.
     */
    @Override
    public void close() {
        while (true) {
            AutoCloseable next;
            synchronized (this) {
                next = this.closeables.poll();
            }
            if (next == null) {
                return;
            }
            try {
                next.close();
            } catch (Exception ex) {
                io.lumine.mythic.bukkit.utils.logging.Log.error("Could not close " + next + ": " + ex);
                ex.printStackTrace();
            }
        }
    }
}
