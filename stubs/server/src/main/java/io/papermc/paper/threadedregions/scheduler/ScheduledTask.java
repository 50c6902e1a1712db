// Stand-in for the Paper API: a task scheduled on an entity.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();

    boolean isCancelled();
}
