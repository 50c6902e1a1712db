// Stand-in for the framework plug-in's repeating task handle: counts its runs and can be stopped.
package io.lumine.mythic.bukkit.utils.tasks;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;

/**
 * A repeating task. getTimesRan() is the number of runs finished before the current one (0 on the
 * first run).
 */
public interface Task extends Terminable {

    int getTimesRan();

    /**
     * Stops the task; answers whether it was still running.
     */
    boolean stop();

    default boolean terminate() {
        return stop();
    }

    @Override
    default void close() {
        stop();
    }
}
