// Stand-in for the WorldGuard API: a region flag holding text.
package com.sk89q.worldguard.protection.flags;

/**
 * Any stored value is read as its text.
 */
public class StringFlag extends Flag<String> {

    private final String def;

    public StringFlag(String name) {
        this(name, null);
    }

    public StringFlag(String name, String def) {
        super(name);
        this.def = def;
    }

    @Override
    public String getDefault() {
        return def;
    }

    @Override
    public String unmarshal(Object stored) {
        return stored == null ? null : stored.toString();
    }

    @Override
    public Object marshal(String value) {
        return value;
    }
}
