/*
 * Removes the sender's placed spray by passing the player to the spray manager. No arguments are
 * read and no message is sent.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SprayRemoveCommand extends Command<MCCosmeticsPlugin> {
    public SprayRemoveCommand(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender source, String[] args) {
        // The sender must be a player, because `isConsoleFriendly` is false.
        Player player = (Player) source;
        getPlugin().getSprayManager().removeSpray(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, String[] strings) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        // This shares its permission node with the spray command, so any sender allowed to place
        // sprays may also remove them.
        return "mythiccosmetics.command.spray";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "";
    }
}
