/*
 * Shows the full state of one shop, chosen by id. The static parts come from the shop's
 * definition: location, fixed or grouped mode, group, bundle mode override, allowed types override
 * and extra display nodes. The live parts come from the shop NPC manager: current offer, cycle and
 * stock. Tab completion offers shop ids for the first argument.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ResolvedShopOffer;
import io.lumine.cosmetics.shops.ShopDisplayNode;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class InfoShopCommand extends Command<MCCosmeticsPlugin> {

    public InfoShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_SYNTAX));
            return true;
        }

        Optional<ShopNpcDefinition> maybeShop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]);
        if (maybeShop.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }
        ShopNpcDefinition shop = maybeShop.get();
        // The offer is fetched first because the remaining stock is computed for that specific
        // offer.
        ResolvedShopOffer offer = getPlugin().getShopNpcManager().getCurrentOffer(shop.getId());
        // A null max or remaining stock is shown as "unlimited" in the lines below.
        Integer maxStock = getPlugin().getShopNpcManager().getMaxStock(shop.getId());
        Integer remainingStock = getPlugin().getShopNpcManager().getRemainingStock(shop.getId(), offer);
        String cycle = getPlugin().getShopNpcManager().getCurrentCycle(shop.getId());

        List<Component> lines = new ArrayList<>();
        lines.add(Text.parse("<yellow>Shop: <white>" + shop.getId()));
        lines.add(Text.parse("<gray>Location: <white>" + Point.of(shop.getLocation()).serializeShortForm()));
        // The mode comes only from isGrouped. The group line below reads getGroupId separately, so
        // both are shown exactly as stored.
        lines.add(Text.parse("<gray>Mode: <white>" + (shop.isGrouped() ? "GROUPED" : "FIXED")));
        lines.add(Text.parse("<gray>Group: <white>" + (shop.getGroupId() == null ? "none" : shop.getGroupId())));
        if (shop.getGroupId() != null) {
            // If the group id does not resolve to a configured group, the raw id is shown in place
            // of a display name.
            String groupDisplay = getPlugin().getShopNpcManager().getSettings().getGroup(shop.getGroupId())
                    .map(group -> group.getDisplay())
                    .orElse(shop.getGroupId());
            lines.add(Text.parse("<gray>Group Display: <white>" + groupDisplay));
        }
        // A null override is shown as "group default", and any other value by its enum name.
        lines.add(Text.parse("<gray>Bundle Mode: <white>" + (shop.getBundleModeOverride() == null ? "group default" : shop.getBundleModeOverride().name())));
        lines.add(Text.parse("<gray>Allowed Types Override: <white>" + (shop.getAllowedTypes().isEmpty() ? "none" : String.join(", ", shop.getAllowedTypes()))));
        // The offer is tagged as a bundle or a cosmetic according to isBundle.
        lines.add(Text.parse("<gray>Current Offer: <white>" + (offer == null ? "none" : offer.getId() + (offer.isBundle() ? " (bundle)" : " (cosmetic)"))));
        lines.add(Text.parse("<gray>Cycle: <white>" + (cycle == null ? "none" : cycle)));
        lines.add(Text.parse("<gray>Stock Max: <white>" + (maxStock == null ? "unlimited" : maxStock)));
        lines.add(Text.parse("<gray>Stock Remaining: <white>" + (remainingStock == null ? "unlimited" : remainingStock)));

        // The main node is filtered out, so only the extra nodes are counted and listed.
        List<ShopDisplayNode> extraNodes = shop.getDisplayNodes().stream().filter(node -> !node.isMain()).toList();
        lines.add(Text.parse("<gray>Extra Display Nodes: <white>" + extraNodes.size()));
        for (ShopDisplayNode node : extraNodes) {
            // Each node prints its coordinates plus yaw and pitch through Orient's short form.
            lines.add(Text.parse("<dark_gray>- <white>" + node.getId() + "<gray>: <white>" + Orient.of(node.getX(), node.getY(), node.getZ(), node.getYaw(), node.getPitch()).serializeShortForm()));
        }

        CommandHelper.sendCommandMessage(sender, lines.toArray(Component[]::new));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Completion is offered only for the first argument, matching shop ids by prefix and
        // ignoring case.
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
        return "info";
    }
}
