// Stand-in for the Paper API: the rank of a registered service.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
