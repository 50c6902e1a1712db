// Stand-in for the Paper API: where plug-ins offer services to each other.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Services by class, best priority first. */
public class ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        synchronized (list) {
            // No ServiceRegisterEvent is fired here, unlike Bukkit's services manager.
            list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            Collections.sort(list);
        }
    }

    public void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> {
            synchronized (list) {
                // No ServiceUnregisterEvent is fired for removed entries, unlike Bukkit.
                list.removeIf(p -> p.getPlugin() == plugin);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list == null) {
            return null;
        }
        synchronized (list) {
            return list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
        }
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> reg = getRegistration(service);
        return reg == null ? null : reg.getProvider();
    }

    public boolean isProvidedFor(Class<?> service) {
        return getRegistration(service) != null;
    }
}
