// Stand-in for the WorldEdit plug-in: present so that WorldGuard's dependency is there; offers nothing else.
package com.sk89q.worldedit.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Nothing to load or enable.
 */
public class WorldEditPlugin extends JavaPlugin {
}
