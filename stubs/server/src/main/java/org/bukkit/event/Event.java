// Stand-in for the Paper API: the base of every event.
package org.bukkit.event;

/**
 * An event that the plug-in manager hands to its listeners. Each concrete event class holds a static
 * {@link HandlerList} and answers it from {@link #getHandlers()}.
 */
public abstract class Event {

    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }

    /** Fires this event through the server's plug-in manager; answers whether no listener cancelled it. */
    public boolean callEvent() {
        org.bukkit.Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable c) || !c.isCancelled();
    }

    public enum Result { DENY, DEFAULT, ALLOW }
}
