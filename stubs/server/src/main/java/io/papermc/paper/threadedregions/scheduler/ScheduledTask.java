// Stand-in for the Paper API: a task scheduled on an entity.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface ScheduledTask {

    Plugin getOwningPlugin();

    boolean isRepeatingTask();

    void cancel();

    boolean isCancelled();
}
