/*
 * Parent node for the shop group admin commands. It attaches the info, refresh and restock
 * subcommands, and when run by itself it prints one help line for each of them.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class GroupShopCommand extends Command<MCCosmeticsPlugin> {

    public GroupShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
        // The subcommands are registered on this node, so their names (such as "info") are
        // resolved beneath "group".
        addSubCommands(
                new GroupInfoShopCommand(this),
                new RefreshShopGroupCommand(this),
                new RestockGroupShopCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The help lines come from the language file and follow the same order as the registered
        // subcommands.
        Component[] messages = new Component[]{
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_GROUP_INFO_SHOP)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_REFRESH_SHOP_GROUP)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_RESTOCK_GROUP_SHOP))
        };

        CommandHelper.sendCommandMessage(sender, messages);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "group";
    }
}
