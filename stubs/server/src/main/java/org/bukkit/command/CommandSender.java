// Stand-in for the Paper API: who runs a command (the console or a player).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {

    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    void sendMessage(Component message);

    Server getServer();

    String getName();

    default Component name() {
        return Component.text(getName());
    }
}
