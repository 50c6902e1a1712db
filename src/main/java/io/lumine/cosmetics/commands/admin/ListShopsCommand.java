/*
 * Prints an overview of every configured shop and then every shop group, each list sorted
 * case-insensitively by id. For each shop it shows where the offer comes from, the current offer
 * and the remaining stock. For each group it shows the refresh type. No arguments are read.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.shops.ResolvedShopOffer;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.cosmetics.shops.ShopNpcGroup;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class ListShopsCommand extends Command<MCCosmeticsPlugin> {

    public ListShopsCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        List<Component> lines = new ArrayList<>();
        // The count is taken from the full collection before sorting, so it always matches the
        // number of lines listed below.
        lines.add(Text.parse("<yellow>Shops: <white>" + getPlugin().getShopNpcManager().getSettings().getAllShops().size()));
        for (ShopNpcDefinition shop : getPlugin().getShopNpcManager().getSettings().getAllShops().stream().sorted((a, b) -> a.getId().compareToIgnoreCase(b.getId())).toList()) {
            ResolvedShopOffer offer = getPlugin().getShopNpcManager().getCurrentOffer(shop.getId());
            Integer stock = getPlugin().getShopNpcManager().getRemainingStock(shop.getId(), offer);
            // A grouped shop shows "group=<id>". A fixed shop shows its bundle id if it has a
            // bundle, otherwise its cosmetic id, otherwise "none". A fixed shop that has both a
            // bundle and a cosmetic therefore shows only the bundle.
            String descriptor = shop.isGrouped()
                    ? "group=" + shop.getGroupId()
                    : "fixed=" + (shop.getShopBundle() != null
                    ? shop.getShopBundle().getId()
                    : (shop.getCosmetic() == null ? "none" : shop.getCosmetic().getId()));
            String offerText = offer == null ? "none" : offer.getId();
            // A null stock means no stock limit and is printed as "unlimited".
            String stockText = stock == null ? "unlimited" : String.valueOf(stock);
            lines.add(Text.parse("<gray>- <white>" + shop.getId() + " <dark_gray>(" + descriptor + ", offer=" + offerText + ", stock=" + stockText + ")"));
        }
        lines.add(Text.parse("<yellow>Groups: <white>" + getPlugin().getShopNpcManager().getSettings().getAllGroups().size()));
        for (ShopNpcGroup group : getPlugin().getShopNpcManager().getSettings().getAllGroups().stream().sorted((a, b) -> a.getId().compareToIgnoreCase(b.getId())).toList()) {
            lines.add(Text.parse("<gray>- <white>" + group.getId() + " <dark_gray>(" + group.getRefreshType().name() + ")"));
        }
        CommandHelper.sendCommandMessage(sender, lines.toArray(Component[]::new));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // The command takes no arguments, so no completions are offered.
        return List.of();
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
