/*
 * Implements the admin subcommand "settypes", which limits which cosmetic types a grouped shop
 * offers. The second argument is either "clear" or a comma-separated list of types. parseTypes
 * filters the list against the registered types. The result goes to the manager's
 * setShopAllowedTypes. An empty list means the shop falls back to its group defaults, and the
 * success message says so.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopTypesCommand extends Command<MCCosmeticsPlugin> {
    public SetShopTypesCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_TYPES_SYNTAX));
            return true;
        }
        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }
        // Only grouped shops accept a type list; any other shop is refused before the list is
        // parsed.
        if (!shop.isGrouped()) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_TYPES_NOT_GROUPED, shop.getId()));
            return true;
        }
        List<String> types;
        if (args[1].equalsIgnoreCase("clear")) {
            types = List.of();
        } else {
            // If every listed entry is unknown, the set comes back empty and the command errors
            // out. A mistyped list therefore never clears the restriction the way "clear" does.
            types = new ArrayList<>(parseTypes(args[1]));
            if (types.isEmpty()) {
                CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_TYPES_INVALID));
                return true;
            }
        }
        if (!getPlugin().getShopNpcManager().setShopAllowedTypes(shop.getId(), types)) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_TYPES_FAILED, shop.getId()));
            return true;
        }
        // An empty list is shown as "group defaults", because clearing hands the choice back to
        // the group.
        String value = types.isEmpty() ? "group defaults" : String.join(", ", types);
        CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_TYPES_SUCCESS, shop.getId(), value));
        return true;
    }

    /**
     * Trims and upper-cases each comma-separated entry, and drops blanks and unregistered types.
     * Because the set is insertion-ordered, duplicates are dropped and first-seen order is kept.
     * For example, if HAT and SPRAY are registered, " hat,spray,HAT,foo" gives [HAT, SPRAY].
     */
    private Set<String> parseTypes(String raw) {
        Set<String> out = new LinkedHashSet<>();
        Set<String> valid = new LinkedHashSet<>();
        // The registered types are upper-cased as well, so the match ignores case on both sides.
        for (String type : getPlugin().getCosmetics().getRegisteredTypes()) {
            valid.add(type.toUpperCase(Locale.ROOT));
        }
        // Only args[1] is split, so the list must contain no spaces; text after a space arrives as
        // a later argument and is ignored.
        for (String part : raw.split(",")) {
            String normalized = part.trim().toUpperCase(Locale.ROOT);
            if (normalized.isBlank() || !valid.contains(normalized)) continue;
            out.add(normalized);
        }
        return out;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], ids, new ArrayList<>());
        }
        if (args.length == 2) {
            String joinedTypes = String.join(",", getPlugin().getCosmetics().getRegisteredTypes());
            // The second suggestion is one string holding every registered type joined by commas,
            // so the whole list can be completed at once.
            return StringUtil.copyPartialMatches(args[1], List.of("clear", joinedTypes), new ArrayList<>());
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
        return "settypes";
    }
}
