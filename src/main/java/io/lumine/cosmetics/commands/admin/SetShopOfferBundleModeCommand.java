/*
 * Handles the admin subcommand bundlemode, which sets or clears a shop NPC's bundle mode. The
 * second argument is either clear, which passes null to the manager and is reported as group
 * default, or a name that BundleMode.find resolves and whose result must carry that same name. Tab
 * completion offers shop ids, then clear and the three listed mode names.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.BundleMode;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopOfferBundleModeCommand extends Command<MCCosmeticsPlugin> {
    public SetShopOfferBundleModeCommand(Command<MCCosmeticsPlugin> main) {
        super(main);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Needs the shop id and either a mode name or clear.
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_BUNDLE_MODE_SYNTAX));
            return true;
        }

        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        // clear maps to null, which the success message shows as group default; any other text
        // goes through BundleMode.find.
        BundleMode mode = args[1].equalsIgnoreCase("clear") ? null : BundleMode.find(args[1]);
        // A mode is accepted only when the found value's name equals the typed text ignoring case.
        // For example, allow resolving to ALLOW passes, but text for which find returns a
        // differently named value is refused as invalid.
        if (!args[1].equalsIgnoreCase("clear") && !mode.name().equalsIgnoreCase(args[1])) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_BUNDLE_MODE_INVALID));
            return true;
        }

        // mode is null here when clear was given.
        if (!getPlugin().getShopNpcManager().setShopBundleMode(shop.getId(), mode)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_BUNDLE_MODE_FAILED, shop.getId()));
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_BUNDLE_MODE_SUCCESS, shop.getId(), mode == null ? "group default" : mode.name()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> shops = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], shops, new ArrayList<>());
        }
        if (args.length == 2) {
            // These suggestions are a fixed list rather than being read from BundleMode.
            return StringUtil.copyPartialMatches(args[1], List.of("clear", "DISALLOW", "ALLOW", "ONLY"), new ArrayList<>());
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "bundlemode";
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
