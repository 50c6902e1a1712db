// Stand-in for the Paper API: a cat.
package org.bukkit.entity;

public interface Cat extends Mob {
}
