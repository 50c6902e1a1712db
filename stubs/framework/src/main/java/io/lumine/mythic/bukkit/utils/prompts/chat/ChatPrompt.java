// Stand-in for the framework plug-in's chat prompt: takes a player's next chat line(s) as input instead of chat.
package io.lumine.mythic.bukkit.utils.prompts.chat;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.promise.Promise;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.function.Function;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listens to one player's chat: each line is kept out of chat and handed to the handler. When the
 * handler answers ACCEPTED the prompt ends and the promise completes with that line; TRY_AGAIN
 * waits for another line. Leaving the server ends the prompt without completing it.
 */
public final class ChatPrompt {

    private ChatPrompt() {
    }

    public static Promise<String> listen(Player player, Function<String, Response> handler) {
        Promise<String> promise = Promise.empty();
        Events.Subscription<?>[] subscriptions = new Events.Subscription<?>[2];
        Runnable end = () -> {
            for (Events.Subscription<?> subscription : subscriptions) {
                if (subscription != null) {
                    subscription.close();
                }
            }
        };
        subscriptions[0] = Events.subscribe(AsyncChatEvent.class, EventPriority.LOWEST)
                .filter(event -> event.getPlayer().getUniqueId().equals(player.getUniqueId()))
                .handler(event -> {
                    event.setCancelled(true);
                    String input = PlainTextComponentSerializer.plainText().serialize(event.message());
                    if (handler.apply(input) == Response.ACCEPTED) {
                        end.run();
                        promise.complete(input);
                    }
                });
        subscriptions[1] = Events.subscribe(PlayerQuitEvent.class)
                .filter(event -> event.getPlayer().getUniqueId().equals(player.getUniqueId()))
                .handler(event -> end.run());
        return promise;
    }

    /**
     * What the handler makes of a line.
     */
    public enum Response {
        ACCEPTED,
        TRY_AGAIN
    }
}
