// Stand-in for the Paper API: a horse.
package org.bukkit.entity;

public interface Horse extends AbstractHorse {
}
