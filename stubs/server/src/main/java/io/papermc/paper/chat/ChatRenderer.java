// Stand-in for the Paper API: turns a chat message into the line one viewer sees.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

@FunctionalInterface
public interface ChatRenderer {

    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    /** "<name> message". */
    static ChatRenderer defaultRenderer() {
        // Builds the line from literal text, unlike Paper, whose default renderer uses the
        // translatable chat.type.text component.
        return (source, sourceDisplayName, message, viewer) ->
                Component.text().append(Component.text("<")).append(sourceDisplayName).append(Component.text("> ")).append(message).build();
    }

    static ChatRenderer viewerUnaware(ViewerUnaware renderer) {
        return (source, sourceDisplayName, message, viewer) -> renderer.render(source, sourceDisplayName, message);
    }

    interface ViewerUnaware {

        Component render(Player source, Component sourceDisplayName, Component message);
    }
}
