/*
 * Refreshes one shop NPC group, chosen by id. The handler first checks that an argument is
 * present, then checks that the group exists in the shop manager's settings, and only then asks
 * the manager to refresh it. Each outcome sends its own language message: syntax, not found,
 * failed or success. Tab completion offers the configured group ids for the first argument.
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

public class RefreshShopGroupCommand extends Command<MCCosmeticsPlugin> {

    public RefreshShopGroupCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The id is required, and any arguments after args[0] are ignored.
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_REFRESH_SHOP_GROUP_SYNTAX));
            return true;
        }

        String groupId = args[0];
        // getGroup returns an Optional. Checking for a missing group before calling refreshGroup
        // lets an unknown id show "not found" instead of a generic failure.
        if (getPlugin().getShopNpcManager().getSettings().getGroup(groupId).isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_REFRESH_SHOP_GROUP_NOT_FOUND, groupId));
            return true;
        }

        // refreshGroup reports success as a boolean. On false the group id goes into the FAILED
        // message and the command stops.
        if (!getPlugin().getShopNpcManager().refreshGroup(groupId)) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_REFRESH_SHOP_GROUP_FAILED, groupId));
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_REFRESH_SHOP_GROUP_SUCCESS, groupId));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Completion applies only to the first argument. For example, with groups "lobby" and
        // "spawn", typing "LO" gives ["lobby"], because copyPartialMatches does a case-insensitive
        // prefix match into the new list.
        if (args.length == 1) {
            List<String> suggestions = getPlugin().getShopNpcManager()
                    .getSettings()
                    .getAllGroups()
                    .stream()
                    .map(ShopNpcGroup::getId)
                    .toList();
            return StringUtil.copyPartialMatches(args[0], suggestions, new ArrayList<>());
        }
        // Any later argument position gets no suggestions.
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
        return "refresh";
    }
}
