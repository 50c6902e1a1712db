// Stand-in for the framework plug-in's plug-in base: load/enable/disable hooks, bound terminables and command binding.
package io.lumine.mythic.bukkit.utils.plugin;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.terminable.CompositeTerminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of a plug-in built on the framework. onLoad, onEnable and onDisable call load, enable and
 * disable; whatever was bound to the plug-in is closed after disable.
 */
public abstract class LuminePlugin extends JavaPlugin implements TerminableConsumer {

    private final CompositeTerminable terminables = CompositeTerminable.create();

    @Override
    public void onLoad() {
        load();
    }

    @Override
    public void onEnable() {
        enable();
    }

    @Override
    public void onDisable() {
        try {
            disable();
        } finally {
            this.terminables.close();
        }
    }

    /**
     * Called when the server loads the plug-in.
     */
    protected void load() {
    }

    /**
     * Called when the server enables the plug-in.
     */
    protected void enable() {
    }

    /**
     * Called when the server disables the plug-in, before the bound terminables close.
     */
    protected void disable() {
    }

    @Override
    public <T extends AutoCloseable> T bind(T terminable) {
        return this.terminables.bind(terminable);
    }

    /**
     * Binds the command named in plugin.yml (its aliases come from there too) to a command tree:
     * the tree runs it and completes it.
     */
    public void registerCommand(String name, Command<?> command) {
        PluginCommand pluginCommand = getCommand(name);
        if (pluginCommand == null) {
            Log.warn("Command '" + name + "' is not declared in plugin.yml of " + getName() + "; not registered.");
            return;
        }
        pluginCommand.setExecutor((sender, cmd, label, args) -> command.execute(sender, label, args));
        pluginCommand.setTabCompleter((sender, cmd, label, args) -> complete(command, sender, args));
    }

    private static List<String> complete(Command<?> command, CommandSender sender, String[] args) {
        return command.tabComplete(sender, args);
    }
}
