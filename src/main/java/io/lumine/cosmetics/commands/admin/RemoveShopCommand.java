/*
 * Removes a shop NPC definition, chosen by id. The handler checks for the argument, checks that
 * the shop exists in the manager's settings, and then asks the manager to remove it. Distinct
 * language messages cover missing syntax, an unknown shop, a failed removal and success. Tab
 * completion offers the ids of all configured shops.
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

public class RemoveShopCommand extends Command<MCCosmeticsPlugin> {

    public RemoveShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // With no shop id, only the syntax message is sent, and arguments after args[0] are
        // ignored.
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_SYNTAX));
            return true;
        }

        String shopId = args[0];
        // The existence check comes first so that an unknown id gets the NOT_FOUND key rather than
        // FAILED.
        if (getPlugin().getShopNpcManager().getSettings().getShop(shopId).isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_NOT_FOUND, shopId));
            return true;
        }

        // removeShop returns false when the manager could not complete the removal. That case
        // sends FAILED with the id, and success is not reported.
        if (!getPlugin().getShopNpcManager().removeShop(shopId)) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_FAILED, shopId));
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_SUCCESS, shopId));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed. For example, shops "vendor" and "vault" with input
        // "ve" give ["vendor"].
        if (args.length == 1) {
            List<String> suggestions = getPlugin().getShopNpcManager()
                    .getSettings()
                    .getAllShops()
                    .stream()
                    .map(ShopNpcDefinition::getId)
                    .toList();
            return StringUtil.copyPartialMatches(args[0], suggestions, new ArrayList<>());
        }
        // No suggestions are given past the first argument.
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
        return "remove";
    }
}
