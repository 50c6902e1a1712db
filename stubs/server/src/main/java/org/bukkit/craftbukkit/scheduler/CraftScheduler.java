// Stand-in for the Paper server: the host's scheduler, driven by the main thread's ticks.
package org.bukkit.craftbukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Tasks wait for their tick. On each {@link #mainThreadHeartbeat()} the main thread runs the sync tasks that
 * are due, in the order they were scheduled, and hands due async tasks to a thread pool. A delay below 1
 * counts as 1 for sync tasks (they run on the next tick), as on the real server.
 */
public class CraftScheduler implements BukkitScheduler {

    private final AtomicInteger ids = new AtomicInteger(1);
    private final ConcurrentLinkedQueue<CraftTask> incoming = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<CraftTask> pending = new PriorityQueue<>(
            Comparator.comparingLong((CraftTask t) -> t.nextRun).thenComparingLong(t -> t.order));
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger order = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    /** A scheduled task. */
    public final class CraftTask implements BukkitTask, Runnable {

        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private final long order;
        private long nextRun;
        private volatile boolean cancelled;

        CraftTask(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.id = ids.getAndIncrement();
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period <= 0 ? -1 : period;
            this.order = CraftScheduler.this.order.getAndIncrement();
            this.nextRun = currentTick + Math.max(sync ? 1 : 0, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        @Override
        public void run() {
            try {
                body.run();
            } catch (Throwable t) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + id + " for " + (owner == null ? "?" : owner.getName())
                        + " generated an exception", t);
            }
        }
    }

    private CraftTask schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
        CraftTask task = new CraftTask(plugin, body, sync, delay, period);
        tasks.put(task.id, task);
        incoming.add(task);
        return task;
    }

    /** Runs one tick: due sync tasks run here, due async tasks go to the pool and are awaited. Called on the main thread. */
    public void mainThreadHeartbeat() {
        currentTick++;
        drainIncoming();
        List<CraftTask> due = new ArrayList<>();
        while (!pending.isEmpty() && pending.peek().nextRun <= currentTick) {
            due.add(pending.poll());
        }
        List<Future<?>> started = new ArrayList<>();
        for (CraftTask task : due) {
            if (task.cancelled) {
                tasks.remove(task.id);
                continue;
            }
            if (task.sync) {
                task.run();
            } else {
                started.add(async.submit(task));
            }
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = currentTick + task.period;
                pending.add(task);
            } else {
                tasks.remove(task.id);
            }
        }
        // Waits (a second at most) for the async runs started this tick, so each ends within its
        // tick as on a real server, and what it prints belongs to that tick.
        for (Future<?> run : started) {
            try {
                run.get(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // still running, or failed (the task logs its own failure)
            }
        }
        drainIncoming();
    }

    private void drainIncoming() {
        CraftTask task;
        while ((task = incoming.poll()) != null) {
            if (!task.cancelled) {
                pending.add(task);
            }
        }
    }

    /** Stops the async pool, waiting a little for running tasks. */
    public void shutdown() {
        tasks.values().forEach(t -> t.cancelled = true);
        async.shutdown();
        try {
            async.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : new ArrayList<>(tasks.values())) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }
}
