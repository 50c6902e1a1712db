/*
 * Defines the parent "shop" admin command. Its constructor creates each shop subcommand with this
 * command as parent and registers them together. Its own onCommand sends a help list built from
 * language entries. The help entries are listed separately and in a different order from the
 * registration.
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

public class ShopCommand extends Command<MCCosmeticsPlugin> {
    public ShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
        // Each subcommand receives this instance as its parent; a new shop subcommand has to be
        // added to this call.
        addSubCommands(
                new BundleInfoShopCommand(this),
                new BundleListShopCommand(this),
                new CreateShopCommand(this),
                new GroupShopCommand(this),
                new InfoShopCommand(this),
                new ListShopsCommand(this),
                new MoveShopCommand(this),
                new NodeShopCommand(this),
                new OfferShopCommand(this),
                new RemoveShopCommand(this),
                new RestockShopCommand(this),
                new StockShopCommand(this),
                new SetShopTypesCommand(this),
                new SingleShopCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Each help line is read from the language entries and parsed into a Component whenever
        // the command runs.
        Component[] messages = new Component[]{
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_BUNDLE_LIST_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_BUNDLE_INFO_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_CREATE_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_LIST_SHOPS)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_INFO_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SHOP_GROUP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SHOP_NODE)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SHOP_OFFER)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_REMOVE_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_MOVE_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_RESTOCK_SHOP)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SHOP_STOCK)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SET_SHOP_TYPES)),
                Text.parse(MCCLang.get(LangKey.COMMAND_ADMIN_HELP_SINGLE_SHOP)),
        };

        // All help lines are sent as one group, wrapped in a single outer array element.
        CommandHelper.sendCommandMessage(sender, new Component[][]{ messages });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        // This is the same permission node the shop subcommands in this package return.
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "shop";
    }
}
