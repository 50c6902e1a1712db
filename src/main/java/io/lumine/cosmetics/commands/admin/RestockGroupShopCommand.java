/*
 * Restocks the shops of one NPC group, chosen by id. The handler checks for the argument and that
 * the group exists, then calls restockGroupShops and reports the count it returns. Tab completion
 * offers the configured group ids for the first argument.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.cosmetics.shops.ShopNpcGroup;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class RestockGroupShopCommand extends Command<MCCosmeticsPlugin> {

    public RestockGroupShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Without a group id, only the syntax message is sent.
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_RESTOCK_GROUP_SHOP_SYNTAX));
            return true;
        }

        String groupId = args[0];
        if (getPlugin().getShopNpcManager().getSettings().getGroup(groupId).isEmpty()) {
            // This reuses the group-info not-found key, so the wording matches the group info
            // command.
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_GROUP_INFO_SHOP_NOT_FOUND, groupId));
            return true;
        }

        // There is no failure branch, so a count of 0 still sends SUCCESS. A count of 3 for group
        // "lobby" fills the message with "lobby" and 3.
        int count = getPlugin().getShopNpcManager().restockGroupShops(groupId);
        CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_RESTOCK_GROUP_SHOP_SUCCESS, groupId, count));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Completion applies only to the first argument. Group ids are matched by case-insensitive
        // prefix into a new list.
        if (args.length == 1) {
            List<String> suggestions = getPlugin().getShopNpcManager()
                    .getSettings()
                    .getAllGroups()
                    .stream()
                    .map(ShopNpcGroup::getId)
                    .toList();
            return StringUtil.copyPartialMatches(args[0], suggestions, new ArrayList<>());
        }
        // Later argument positions get no suggestions.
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
        return "restock";
    }
}
