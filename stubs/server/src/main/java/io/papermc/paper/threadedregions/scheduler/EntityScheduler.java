// Stand-in for the Paper API: tasks that follow an entity (on this host: the main thread).
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

import java.util.function.Consumer;

public interface EntityScheduler {

    /** Runs the task on the next tick while the entity is valid, else the retired callback; null when the entity is gone. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);

    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks);

    boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay);
}
