// Stand-in for the framework plug-in's promise: a value that arrives later, with callbacks on the main thread.
package io.lumine.mythic.bukkit.utils.promise;

import io.lumine.mythic.bukkit.utils.Schedulers;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * A result completed once. thenAcceptSync runs its callback on the main thread: at once when the
 * value arrives there, otherwise on the next tick.
 */
public class Promise<V> {

    private final CompletableFuture<V> future = new CompletableFuture<>();

    public static <V> Promise<V> empty() {
        return new Promise<>();
    }

    public boolean complete(V value) {
        return this.future.complete(value);
    }

    public Promise<Void> thenAcceptSync(Consumer<? super V> action) {
        Promise<Void> next = new Promise<>();
        this.future.thenAccept(value -> {
            Runnable run = () -> {
                action.accept(value);
                next.complete(null);
            };
            if (Bukkit.isPrimaryThread()) {
                run.run();
            } else {
                Schedulers.sync().run(run);
            }
        });
        return next;
    }
}
