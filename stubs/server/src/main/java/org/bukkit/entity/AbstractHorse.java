// Stand-in for the Paper API: a horse-like mount.
package org.bukkit.entity;

public interface AbstractHorse extends Mob {
}
