/*
 * Handles the admin subcommand bundle, which sets a shop NPC's fixed offer to one named shop
 * bundle. onCommand looks up the shop id and then the bundle id and refuses bundles with a
 * negative price. It then passes the bundle to the shop NPC manager and reports the manager's
 * boolean result. Tab completion offers shop ids, then bundle ids. It does not read a position, so
 * console senders are allowed.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopBundle;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopOfferBundleCommand extends Command<MCCosmeticsPlugin> {
    public SetShopOfferBundleCommand(Command<MCCosmeticsPlugin> main) {
        super(main);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The shop id and the bundle id are both required; anything after the second argument is
        // ignored.
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_BUNDLE_SYNTAX));
            return true;
        }
        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }
        // Bundles come from the plugin's bundle registry, which is separate from the shop NPC
        // settings used for the shop lookup.
        ShopBundle bundle = getPlugin().getShopBundles().getBundle(args[1]).orElse(null);
        if (bundle == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_BUNDLE_SHOP_NOT_FOUND, args[1]));
            return true;
        }
        // A negative price is refused with the cannot-purchase message; a price of zero passes.
        if (bundle.getPrice() < 0) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.SHOP_CANNOT_PURCHASE));
            return true;
        }
        // A false result from the manager is reported with only the shop id.
        if (!getPlugin().getShopNpcManager().setShopFixedBundleOffer(shop.getId(), bundle)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_BUNDLE_FAILED, shop.getId()));
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_BUNDLE_SUCCESS, shop.getId(), bundle.getId()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> shops = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], shops, new ArrayList<>());
        }
        if (args.length == 2) {
            // Suggests every bundle id whatever its price; the price check happens only when the
            // command runs.
            List<String> bundles = getPlugin().getShopBundles().getAllBundles().stream().map(ShopBundle::getId).toList();
            return StringUtil.copyPartialMatches(args[1], bundles, new ArrayList<>());
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "bundle";
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }
}
