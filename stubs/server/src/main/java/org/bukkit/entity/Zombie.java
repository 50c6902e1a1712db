// Stand-in for the Paper API: a zombie.
package org.bukkit.entity;

public interface Zombie extends Mob {
}
