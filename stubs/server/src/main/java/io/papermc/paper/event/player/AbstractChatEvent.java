// Stand-in for the Paper API: a player's chat message with its viewers and renderer.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

import java.util.Set;

public abstract class AbstractChatEvent extends PlayerEvent implements Cancellable {

    private final Set<Audience> viewers;
    private final Component originalMessage;
    private ChatRenderer renderer;
    private Component message;
    private boolean cancelled;

    protected AbstractChatEvent(boolean async, Player player, Set<Audience> viewers, ChatRenderer renderer, Component message, Component originalMessage) {
        super(player, async);
        this.viewers = viewers;
        this.renderer = renderer;
        this.message = message;
        this.originalMessage = originalMessage;
    }

    public final Set<Audience> viewers() {
        return viewers;
    }

    /**
     * Stores null as given, unlike Paper, whose setter rejects a null renderer with a
     * NullPointerException.
     */
    public final void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }

    public final ChatRenderer renderer() {
        return renderer;
    }

    public final Component message() {
        return message;
    }

    /**
     * A null message is kept here as well, where Paper throws.
     */
    public final void message(Component message) {
        this.message = message;
    }

    public final Component originalMessage() {
        return originalMessage;
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
