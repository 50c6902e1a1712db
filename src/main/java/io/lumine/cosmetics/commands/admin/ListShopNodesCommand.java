/*
 * Lists the extra display nodes of one shop, each with its id and position and orientation. The
 * main node is never read from the node list. A fixed line instead states that it sits at the
 * shop's location.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopDisplayNode;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class ListShopNodesCommand extends Command<MCCosmeticsPlugin> {

    public ListShopNodesCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_LIST_SHOP_NODES_SYNTAX));
            return true;
        }

        // The Optional is unwrapped to null, and the not-found message is the same one the info
        // command uses.
        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        List<ShopDisplayNode> extraNodes = shop.getDisplayNodes().stream().filter(node -> !node.isMain()).toList();
        List<Component> lines = new ArrayList<>();
        lines.add(Text.parse("<yellow>Shop Nodes: <white>" + shop.getId()));
        // This line is fixed text and is not taken from any node.
        lines.add(Text.parse("<gray>Main: <white>implicit at shop Location"));
        lines.add(Text.parse("<gray>Extra Nodes: <white>" + extraNodes.size()));

        for (ShopDisplayNode node : extraNodes) {
            // Coordinates, yaw and pitch are printed through Orient's short form.
            lines.add(Text.parse("<dark_gray>- <white>" + node.getId() + "<gray>: <white>" + Orient.of(node.getX(), node.getY(), node.getZ(), node.getYaw(), node.getPitch()).serializeShortForm()));
        }

        CommandHelper.sendCommandMessage(sender, lines.toArray(Component[]::new));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes, against all shop ids, by prefix and ignoring case.
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopNpcManager().getSettings().getAllShops().stream()
                    .map(ShopNpcDefinition::getId)
                    .toList();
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
        return "list";
    }
}
