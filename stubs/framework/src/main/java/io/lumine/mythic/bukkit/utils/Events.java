// Stand-in for the framework plug-in's event helpers: functional subscriptions and event calls.
package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Events.subscribe(type[, priority]).filter(...).handler(...) registers a listener with the server;
 * the returned subscription unregisters it when closed (for example by what it was bound to).
 */
public final class Events {

    private Events() {
    }

    public static <T extends Event> Builder<T> subscribe(Class<T> eventClass) {
        return subscribe(eventClass, EventPriority.NORMAL);
    }

    public static <T extends Event> Builder<T> subscribe(Class<T> eventClass, EventPriority priority) {
        return new Builder<>(eventClass, priority);
    }

    /**
     * Fires an event through the server.
     */
    public static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Collects the filters before the handler is given.
     */
    public static final class Builder<T extends Event> {
        private final Class<T> eventClass;
        private final EventPriority priority;
        private final List<Predicate<? super T>> filters = new ArrayList<>();

        private Builder(Class<T> eventClass, EventPriority priority) {
            this.eventClass = eventClass;
            this.priority = priority;
        }

        /**
         * The handler only sees events that pass every filter.
         */
        public Builder<T> filter(Predicate<? super T> predicate) {
            this.filters.add(predicate);
            return this;
        }

        /**
         * Registers the handler and answers the live subscription.
         */
        public Subscription<T> handler(Consumer<? super T> handler) {
            Subscription<T> subscription = new Subscription<>(this.eventClass, List.copyOf(this.filters), handler);
            Bukkit.getPluginManager().registerEvent(this.eventClass, subscription, this.priority,
                    (listener, event) -> subscription.dispatch(event), Schedulers.owner(), false);
            return subscription;
        }
    }

    /**
     * A registered handler; closing it unregisters it.
     */
    public static final class Subscription<T extends Event> implements Terminable, Listener {
        private final Class<T> eventClass;
        private final List<Predicate<? super T>> filters;
        private final Consumer<? super T> handler;
        private volatile boolean active = true;

        private Subscription(Class<T> eventClass, List<Predicate<? super T>> filters, Consumer<? super T> handler) {
            this.eventClass = eventClass;
            this.filters = filters;
            this.handler = handler;
        }

        void dispatch(Event event) {
            if (!this.active || !this.eventClass.isInstance(event)) {
                return;
            }
            T typed = this.eventClass.cast(event);
            try {
                for (Predicate<? super T> filter : this.filters) {
                    if (!filter.test(typed)) {
                        return;
                    }
                }
                this.handler.accept(typed);
            } catch (Throwable t) {
                Log.error("Error handling " + this.eventClass.getSimpleName() + ": " + t);
                t.printStackTrace();
            }
        }

        @Override
        public boolean isClosed() {
            return !this.active;
        }

        @Override
        public void close() {
            if (this.active) {
                this.active = false;
                HandlerList.unregisterAll(this);
            }
        }
    }
}
