// Stand-in for the Paper API: the loader of a plug-in (the host has one; nothing is asked of it).
package org.bukkit.plugin;

public interface PluginLoader {
}
