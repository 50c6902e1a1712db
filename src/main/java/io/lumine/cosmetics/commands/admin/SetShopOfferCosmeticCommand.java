/*
 * Handles the admin subcommand cosmetic, which sets a shop NPC's fixed offer to a single cosmetic
 * chosen by type and id. onCommand looks up the shop, then finds the cosmetic through
 * CosmeticUnlocks.findCosmetic using the type and id arguments. It refuses negative prices and
 * hands the cosmetic to the shop NPC manager, reporting its boolean result. Tab completion works
 * in stages: shop ids, then registered cosmetic types, then the ids held by the manager for the
 * typed type.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopOfferCosmeticCommand extends Command<MCCosmeticsPlugin> {
    public SetShopOfferCosmeticCommand(Command<MCCosmeticsPlugin> main) {
        super(main);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Needs three arguments: shop id, cosmetic type and cosmetic id.
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_COSMETIC_SYNTAX));
            return true;
        }
        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        // Type and id go to findCosmetic as separate arguments; an unresolved pair reuses the
        // equip command's not-found message.
        Cosmetic cosmetic = CosmeticUnlocks.findCosmetic(getPlugin(), args[1], args[2]).orElse(null);
        if (cosmetic == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_EQUIP_NOT_FOUND));
            return true;
        }

        // As with bundles, a negative price blocks the cosmetic as an offer, and zero is allowed.
        if (cosmetic.getPrice() < 0) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.SHOP_CANNOT_PURCHASE));
            return true;
        }

        if (!getPlugin().getShopNpcManager().setShopFixedCosmeticOffer(shop.getId(), cosmetic)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_COSMETIC_FAILED, shop.getId()));
            return true;
        }

        // The success message names the shop, the cosmetic type and the cosmetic id.
        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_COSMETIC_SUCCESS, shop.getId(), cosmetic.getType(), cosmetic.getId()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> shops = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], shops, new ArrayList<>());
        }
        if (args.length == 2) {
            // Second-argument suggestions are the registered cosmetic type names.
            return StringUtil.copyPartialMatches(args[1], getPlugin().getCosmetics().getRegisteredTypes(), new ArrayList<>());
        }
        if (args.length == 3) {
            // Ids can be suggested only when the typed type names a known manager; an unrecognised
            // type gives no suggestions.
            Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(args[1]);
            if (maybeManager.isEmpty()) {
                return Collections.emptyList();
            }
            Collection<String> cosmeticIds = new ArrayList<>();
            // Each element from getAllCosmetics is cast to Cosmetic to read its id.
            maybeManager.get().getAllCosmetics().forEach(cos -> cosmeticIds.add(((Cosmetic) cos).getId()));
            return StringUtil.copyPartialMatches(args[2], cosmeticIds, new ArrayList<>());
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "cosmetic";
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
