// Stand-in for the Paper API: the host's plug-in manager (plug-ins by name, listeners by event class).
package org.bukkit.plugin;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Keeps the plug-ins by name (case-insensitive) and fires events to the listeners registered for the
 * event's own class, in priority order. A listener that throws is logged and the others still run.
 */
public class SimplePluginManager implements PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    /** Adds a loaded plug-in (the host does this before onLoad). */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return name == null ? null : plugins.get(name.toLowerCase());
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java && !java.isEnabled()) {
            try {
                // No PluginEnableEvent is fired after onEnable, unlike Bukkit.
                java.setEnabled(true);
            } catch (Throwable t) {
                Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
                disablePlugin(plugin);
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java && java.isEnabled()) {
            try {
                // No PluginDisableEvent is fired, unlike Bukkit.
                java.setEnabled(false);
            } catch (Throwable t) {
                Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
            }
            Bukkit.getScheduler().cancelTasks(plugin);
            Bukkit.getServicesManager().unregisterAll(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made here, while Bukkit throws IllegalStateException when an
        // asynchronous event is fired on the main thread or a synchronous one off it.
        HandlerList handlers = event.getHandlers();
        for (RegisteredListener listener : handlers.getRegisteredListeners()) {
            if (listener.getPlugin() != null && !listener.getPlugin().isEnabled()) {
                continue;
            }
            try {
                listener.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                String name = listener.getPlugin() == null ? "?" : listener.getPlugin().getName();
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + name, cause);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // A plug-in that is not enabled may register here, where Bukkit throws
        // IllegalPluginAccessException.
        for (Method method : allMethods(listener.getClass())) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> param = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(param)) {
                // Skipped without a message, while Bukkit logs an error for such a handler
                // signature.
                continue;
            }
            method.setAccessible(true);
            Class<? extends Event> eventClass = (Class<? extends Event>) param;
            EventExecutor executor = (l, e) -> {
                try {
                    method.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new EventException(ex);
                }
            };
            registerEvent(eventClass, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    private static java.util.List<Method> allMethods(Class<?> type) {
        java.util.List<Method> methods = new java.util.ArrayList<>();
        // Walks the declared methods of every superclass, so private handlers of a superclass
        // count, while Bukkit takes only the class's public and own declared methods.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            methods.addAll(java.util.Arrays.asList(c.getDeclaredMethods()));
        }
        return methods;
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlerListOf(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled, event));
    }

    /** The static getHandlerList() of the event class or the nearest superclass that declares one. */
    public static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }
}
