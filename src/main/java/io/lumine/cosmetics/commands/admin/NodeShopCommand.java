/*
 * Groups the shop display-node admin subcommands under the token "node". The constructor registers
 * the list, remove and set children with this instance as their parent, so they resolve one level
 * beneath it. The command's own handler only sends help text for those children.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class NodeShopCommand extends Command<MCCosmeticsPlugin> {

    public NodeShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);

        // Each child gets this instance as its parent, which nests it under "node". This is how
        // RemoveShopNodeCommand's "remove" is kept apart from the shop-level "remove".
        addSubCommands(
            new ListShopNodesCommand(this),
            new RemoveShopNodeCommand(this),
            new SetShopNodeCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The help order (list, set, remove) is set here and differs from the registration order
        // above. Reordering either one does not affect the other.
        Component[] msg = new Component[] {
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_LIST_SHOP_NODES)),
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SET_SHOP_NODE)),
            Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_REMOVE_SHOP_NODE))
        };
        CommandHelper.sendCommandMessage(sender, msg);
        // Reports the call as handled even though it only printed help, so no extra usage message
        // comes from the return value.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        // This is the same admin node used by every command in this package. Changing it here
        // affects only this help command, not its children.
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "node";
    }
}
