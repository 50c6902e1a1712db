// Stand-in for the Paper server: a player who is not online.
package org.bukkit.craftbukkit;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import java.util.UUID;

public record CraftOfflinePlayer(CraftServer server, UUID uuid, String name) implements OfflinePlayer {

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public String getName() {
        // Returns the stored name, whereas Paper prefers an online player's current name.
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean isOp() {
        return server.isOp(uuid);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(uuid, value);
    }
}
