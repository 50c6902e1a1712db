/*
 * Implements the admin subcommand "remaining", which sets a shop's remaining stock directly. It
 * takes a shop id and an integer and passes them to the manager's setRemainingStock. The sender
 * gets a failure or success message depending on the boolean result.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopStockRemainingCommand extends Command<MCCosmeticsPlugin> {
    public SetShopStockRemainingCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Both the shop id and the amount are required; any extra arguments are ignored.
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_REMAINING_SYNTAX));
            return true;
        }

        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        int amount;
        try {
            // This value is not clamped, so a negative number is passed to setRemainingStock
            // unchanged. Non-numeric input gives the invalid-amount message.
            amount = Integer.parseInt(args[1]);
        } catch (NumberFormatException ex) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_INVALID));
            return true;
        }

        if (!getPlugin().getShopNpcManager().setRemainingStock(shop.getId(), amount)) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_REMAINING_FAILED, shop.getId()));
            return true;
        }

        // The message shows the amount clamped at zero, so an input of -3 is reported as 0 even
        // though -3 was passed to the manager.
        CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_REMAINING_SUCCESS, shop.getId(), Math.max(0, amount)));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the shop id is completed; the amount gets no suggestions.
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], ids, new ArrayList<>());
        }
        return Collections.emptyList();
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
        return "remaining";
    }
}
