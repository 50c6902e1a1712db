/*
 * Admin subcommand that runs the plugin's reload and then sends the sender a success message. It
 * takes no arguments, offers no tab completions, needs the reload permission node and also works
 * from the console.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.constants.Permissions;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Reloads the configuration, the language and every module of the plug-in.
 */
public class ReloadCommand extends Command<MCCosmeticsPlugin> {

    public ReloadCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The success message is sent only after reload returns, so the sender hears of it once
        // the reload has finished.
        getPlugin().reload();
        MCCLang.sendSuccess(sender, MCCLang.LangKey.COMMAND_RELOAD_SUCCESS);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return Permissions.COMMAND_RELOAD;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "reload";
    }
}
