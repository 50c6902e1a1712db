/*
 * Groups the admin stock subcommands by passing a SetShopStockOverrideCommand and a
 * SetShopStockRemainingCommand to addSubCommands. A bare call answers with the two localized help
 * lines for those children. It uses the shared admin permission node and may be run from the
 * console.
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

public class StockShopCommand extends Command<MCCosmeticsPlugin> {

    public StockShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
        addSubCommands(
                new SetShopStockOverrideCommand(this),
                new SetShopStockRemainingCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Each MCCLang entry is turned into a Component by Text.parse, so this help text comes
        // from the language config rather than from fixed strings here.
        CommandHelper.sendCommandMessage(sender, new Component[] {
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_SET_SHOP_STOCK_OVERRIDE)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_SET_SHOP_STOCK_REMAINING))});
        return true;
    }

    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, String[] args) {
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
        return "stock";
    }
}
