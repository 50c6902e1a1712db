// Stand-in for the Paper API: the listeners registered for one event class.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one event class, kept in priority order. Every list made is remembered so that a
 * plug-in's listeners can be dropped from all of them when it disables.
 */
public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).getPriority().ordinal() <= listener.getPriority().ordinal()) {
            i++;
        }
        listeners.add(i, listener);
    }

    public synchronized void unregister(RegisteredListener listener) {
        listeners.remove(listener);
    }

    public synchronized void unregister(Listener listener) {
        listeners.removeIf(l -> l.getListener() == listener);
    }

    public synchronized void unregister(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) {
            list.unregister(listener);
        }
    }

    public static void unregisterAll() {
        for (HandlerList list : ALL) {
            list.listeners.clear();
        }
    }

    public static List<HandlerList> getHandlerLists() {
        return Collections.unmodifiableList(new ArrayList<>(ALL));
    }
}
