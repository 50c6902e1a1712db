// Stand-in for the framework plug-in's reloadable module: a part of a plug-in that loads, unloads and reloads.
package io.lumine.mythic.bukkit.utils.plugin;

import io.lumine.mythic.bukkit.utils.terminable.CompositeTerminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;

/**
 * A module of a plug-in. start() calls load(plugin), stop() closes what was bound while loaded
 * and calls unload(), reload() does both. Terminables bound while the module is not loaded (for
 * example in its constructor) belong to the plug-in and live until it is disabled.
 */
public abstract class ReloadableModule<T extends LuminePlugin> implements TerminableConsumer {

    protected final T plugin;
    private CompositeTerminable terminables = CompositeTerminable.create();
    private boolean loaded;

    /**
     * Creates the module and starts it at once.
     */
    public ReloadableModule(T plugin) {
        this(plugin, true);
    }

    /**
     * Creates the module; it is started at once only when doLoad is true.
     */
    public ReloadableModule(T plugin, boolean doLoad) {
        this.plugin = plugin;
        if (doLoad) {
            start();
        }
    }

    public T getPlugin() {
        return this.plugin;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public abstract void load(T plugin);

    public abstract void unload();

    public void start() {
        this.loaded = true;
        load(this.plugin);
    }

    public void stop() {
        CompositeTerminable old = this.terminables;
        this.terminables = CompositeTerminable.create();
        this.loaded = false;
        old.close();
        unload();
    }

    public void reload() {
        stop();
        start();
    }

    @Override
    public <C extends AutoCloseable> C bind(C terminable) {
        if (this.loaded) {
            return this.terminables.bind(terminable);
        }
        return this.plugin.bind(terminable);
    }
}
