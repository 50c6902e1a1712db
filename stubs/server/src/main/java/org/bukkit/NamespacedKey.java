// Stand-in for the Paper API: a "namespace:key" pair.
package org.bukkit;

import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;

import java.util.Locale;
import java.util.regex.Pattern;

/** A lower-case namespace and key; an adventure Key too. */
public final class NamespacedKey implements Key {

    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Parses "ns:key" or "key" (minecraft namespace); null when it is not a valid key. */
    public static NamespacedKey fromString(String string) {
        return fromString(string, null);
    }

    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        // Null or empty input gives null here; Bukkit throws an IllegalArgumentException instead.
        if (string == null || string.isEmpty()) {
            return null;
        }
        String[] parts = string.split(":", 3);
        try {
            if (parts.length == 1) {
                return defaultNamespace == null ? minecraft(parts[0]) : new NamespacedKey(defaultNamespace, parts[0]);
            }
            if (parts.length == 2) {
                // An empty namespace (":key") always becomes minecraft here, even when a plugin
                // namespace is given, unlike Bukkit.
                return new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public String value() {
        return key;
    }

    @Override
    public String asString() {
        return namespace + ":" + key;
    }

    @Override
    public int hashCode() {
        return asString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Key k && namespace.equals(k.namespace()) && key.equals(k.value());
    }

    @Override
    public String toString() {
        return asString();
    }
}
