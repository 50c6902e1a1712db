// Stand-in for the framework plug-in's scheduler helpers, on top of the server's scheduler.
package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.tasks.Task;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * sync() runs on the main thread, async() off it. Delays and periods are in ticks. Tasks belong
 * to the framework plug-in (or the first enabled plug-in when it is absent).
 */
public final class Schedulers {

    private static final Scheduler SYNC = new Scheduler(false);
    private static final Scheduler ASYNC = new Scheduler(true);

    private Schedulers() {
    }

    public static Scheduler sync() {
        return SYNC;
    }

    public static Scheduler async() {
        return ASYNC;
    }

    /**
     * Runs work that touches the given location on the thread that owns it: here the main thread,
     * at once when already on it.
     */
    public static void runOnRegion(Location location, Runnable runnable) {
        if (Bukkit.isPrimaryThread()) {
            runnable.run();
        } else {
            SYNC.run(runnable);
        }
    }

    static Plugin owner() {
        Plugin framework = Bukkit.getPluginManager().getPlugin("MythicMobs");
        if (framework != null) {
            return framework;
        }
        Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
        if (plugins.length == 0) {
            throw new IllegalStateException("No plug-in to own a scheduled task");
        }
        return plugins[0];
    }

    /**
     * Schedules on one side (main thread or not).
     */
    public static final class Scheduler {

        private final boolean async;

        private Scheduler(boolean async) {
            this.async = async;
        }

        /**
         * Runs the runnable on the next tick.
         */
        public Task run(Runnable runnable) {
            return runLater(runnable, 0L);
        }

        public Task runLater(Runnable runnable, long delay) {
            OnceTask task = new OnceTask(runnable);
            task.handle = this.async
                    ? Bukkit.getScheduler().runTaskLaterAsynchronously(owner(), task, delay)
                    : Bukkit.getScheduler().runTaskLater(owner(), task, delay);
            return task;
        }

        public Task runRepeating(Runnable runnable, long delay, long period) {
            return runRepeating(task -> runnable.run(), delay, period);
        }

        public Task runRepeating(Consumer<Task> consumer, long delay, long period) {
            RepeatingTask task = new RepeatingTask(consumer);
            task.handle = this.async
                    ? Bukkit.getScheduler().runTaskTimerAsynchronously(owner(), task, delay, period)
                    : Bukkit.getScheduler().runTaskTimer(owner(), task, delay, period);
            return task;
        }
    }

    private abstract static class HandleTask implements Task, Runnable {
        volatile BukkitTask handle;
        volatile boolean stopped;
        volatile int timesRan;

        @Override
        public int getTimesRan() {
            return this.timesRan;
        }

        @Override
        public boolean stop() {
            if (this.stopped) {
                return false;
            }
            this.stopped = true;
            BukkitTask bukkitTask = this.handle;
            if (bukkitTask != null) {
                bukkitTask.cancel();
            }
            return true;
        }

        @Override
        public boolean isClosed() {
            return this.stopped;
        }
    }

    private static final class OnceTask extends HandleTask {
        private final Runnable runnable;

        OnceTask(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (this.stopped) {
                return;
            }
            try {
                this.runnable.run();
            } catch (Throwable t) {
                Log.error("Error in a scheduled task: " + t);
                t.printStackTrace();
            } finally {
                this.timesRan++;
                this.stopped = true;
            }
        }
    }

    private static final class RepeatingTask extends HandleTask {
        private final Consumer<Task> consumer;

        RepeatingTask(Consumer<Task> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void run() {
            if (this.stopped) {
                return;
            }
            try {
                this.consumer.accept(this);
            } catch (Throwable t) {
                Log.error("Error in a repeating task: " + t);
                t.printStackTrace();
            } finally {
                this.timesRan++;
            }
        }
    }
}
