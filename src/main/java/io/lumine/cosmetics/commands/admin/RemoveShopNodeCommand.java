/*
 * Removes one display node from a shop, given a shop id and a node id. The handler resolves the
 * shop, refuses the node id "main" in any letter case, and then asks the manager to remove the
 * node, using the shop's own id. Tab completion suggests shop ids first, then the chosen shop's
 * nodes except the main one.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.cosmetics.shops.ShopDisplayNode;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class RemoveShopNodeCommand extends Command<MCCosmeticsPlugin> {

    public RemoveShopNodeCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender s, String[] args) {
        // Both ids are required, so "remove vendor" with only one argument gets the syntax
        // message.
        if (args.length < 2) {
            CommandHelper.sendError(s, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_NODE_SYNTAX));
            return true;
        }

        // The definition is kept so that later messages and the manager call use shop.getId()
        // rather than the raw argument text.
        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            // This reuses the info command's not-found key instead of a key specific to node
            // removal.
            CommandHelper.sendError(s, MCCLang.get(LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        String nodeId = args[1];
        // "main", "Main" and "MAIN" are all rejected here, before the manager is ever called.
        if ("main".equalsIgnoreCase(nodeId)) {
            CommandHelper.sendError(s, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_NODE_MAIN_FORBIDDEN));
            return true;
        }

        // A false result, such as when the node id is not found on the shop, sends FAILED with
        // both the shop id and the node id.
        if (!getPlugin().getShopNpcManager().removeShopDisplayNode(shop.getId(), nodeId)) {
            CommandHelper.sendError(s, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_NODE_FAILED, shop.getId(), nodeId));
            return true;
        }

        CommandHelper.sendSuccess(s, MCCLang.get(LangKey.COMMAND_REMOVE_SHOP_NODE_SUCCESS, shop.getId(), nodeId));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, String[] args) {
        if (args.length == 1) {
            List<String> suggestions = getPlugin().getShopNpcManager()
                    .getSettings()
                    .getAllShops()
                    .stream()
                    .map(ShopNpcDefinition::getId)
                    .toList();
            return StringUtil.copyPartialMatches(args[0], suggestions, new ArrayList<>());
        }

        if (args.length == 2) {
            // Node suggestions depend on the first argument, so an unknown shop id gives an empty
            // list.
            ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
            if (shop == null) {
                return Collections.emptyList();
            }

            // Nodes whose isMain() is true are filtered out, so completion leaves out the main
            // node. For example, nodes main, left and right with input "r" give ["right"].
            List<String> suggestions = shop.getDisplayNodes()
                    .stream()
                    .filter(node -> !node.isMain())
                    .map(ShopDisplayNode::getId)
                    .toList();
            return StringUtil.copyPartialMatches(args[1], suggestions, new ArrayList<>());
        }

        // From the third argument on, nothing is suggested.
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
        // This shares the token "remove" with RemoveShopCommand but is registered under
        // NodeShopCommand, so it runs beneath "node".
        return "remove";
    }
}
