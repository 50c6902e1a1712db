// Stand-in for the Paper API: a mannequin.
package org.bukkit.entity;

public interface Mannequin extends LivingEntity {
}
