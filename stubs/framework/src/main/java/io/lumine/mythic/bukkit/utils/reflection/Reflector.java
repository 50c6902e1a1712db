// Stand-in for the framework plug-in's field reflector: writes named (also private or final) fields of a class.
package io.lumine.mythic.bukkit.utils.reflection;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens named fields of a class (or its superclasses) and sets them. A field that does not exist
 * fails when it is used, not when the reflector is made.
 */
public class Reflector<T> {

    private final Class<T> type;
    private final Map<String, Field> fields = new ConcurrentHashMap<>();

    public Reflector(Class<T> type, String... fieldNames) {
        this.type = type;
        for (String name : fieldNames) {
            Field field = find(type, name);
            if (field != null) {
                this.fields.put(name, field);
            }
        }
    }

    public void set(T object, String name, Object value) {
        Field field = this.fields.computeIfAbsent(name, key -> find(this.type, key));
        if (field == null) {
            throw new IllegalArgumentException("No field '" + name + "' in " + this.type.getName());
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException("Cannot write " + this.type.getName() + "." + name, ex);
        }
    }

    private static Field find(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
