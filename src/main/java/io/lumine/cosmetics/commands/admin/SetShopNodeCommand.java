/*
 * Handles the admin subcommand set, which records a named display node for an existing shop NPC at
 * the issuing player's current position. onCommand checks the argument count, looks up the shop by
 * id and refuses the reserved node id main. It then builds the node from the shop's location and
 * the player's location and passes it to the shop NPC manager, reporting the manager's boolean
 * result. Every path returns true, with errors sent as CommandHelper messages. onTabComplete
 * suggests shop ids first, then the shop's non-main node ids followed by left, right and rear.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopDisplayNode;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class SetShopNodeCommand extends Command<MCCosmeticsPlugin> {

    public SetShopNodeCommand(Command<MCCosmeticsPlugin> main) {
        super(main);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Both the shop id and the node id are required; arguments after the second are ignored.
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_NODE_SYNTAX));
            return true;
        }

        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        String nodeId = args[1];
        // The main node is reserved, and the match ignores case, so MAIN and Main are refused too;
        // this runs before the sender's location is read.
        if ("main".equalsIgnoreCase(nodeId)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_NODE_MAIN_FORBIDDEN));
            return true;
        }

        // The cast relies on the sender being a player; isConsoleFriendly returns false for this
        // command.
        Player player = (Player) sender;
        Location target = player.getLocation().clone();
        // fromLocation gets both the shop's location and the player's copied location, so the node
        // comes from the pair rather than from the player position alone.
        ShopDisplayNode node = ShopDisplayNode.fromLocation(nodeId, shop.getLocation(), target);
        // A false return from the manager is reported as a failure naming both the shop id and the
        // node id.
        if (!getPlugin().getShopNpcManager().setShopDisplayNode(shop.getId(), node)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_NODE_FAILED, shop.getId(), node.getId()));
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_NODE_SUCCESS, shop.getId(), node.getId()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // First-argument suggestions come from every configured shop id, kept only where the
            // typed text is a case-insensitive prefix.
            List<String> shops = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], shops, new ArrayList<>());
        }

        if (args.length == 2) {
            List<String> values = new ArrayList<>();
            ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
            // An unknown shop id still yields the three fixed names below.
            if (shop != null) {
                shop.getDisplayNodes().stream()
                        .filter(node -> !node.isMain())
                        .map(ShopDisplayNode::getId)
                        .forEach(values::add);
            }
            // Existing non-main node ids come first, then these three fixed names, all filtered by
            // the typed prefix.
            values.add("left");
            values.add("right");
            values.add("rear");
            return StringUtil.copyPartialMatches(args[1], values, new ArrayList<>());
        }

        // No suggestions are given from the third argument onward.
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "set";
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }
}
