/*
 * Looks up the sender's loaded profile and opens the customize menu with that profile as its
 * context. The command offers no tab completions and reports itself as not console-friendly, which
 * is what lets it treat every sender as a player.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.constants.Permissions;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /cosmetics: opens the top-level cosmetics menu.
 */
public class CosmeticsCommand extends Command<MCCosmeticsPlugin> {

    public CosmeticsCommand(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender source, String[] args) {
        // The cast assumes a player sender, in line with isConsoleFriendly returning false below.
        Player player = (Player) source;
        Profile profile = getPlugin().getProfiles().getProfile(player);
        // A profile still loading has nothing to show yet.
        if (profile == null) {
            return true;
        }

        // The profile becomes the menu's context, so its icons act on this player's cosmetics.
        getPlugin().getMenuManager().getCustomizeMenu().open(player, profile);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, String[] strings) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return Permissions.COMMAND_BASE;
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }
}
