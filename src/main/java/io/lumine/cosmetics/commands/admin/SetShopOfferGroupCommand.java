/*
 * Handles the admin subcommand group, which points a shop NPC's offer at a named shop group,
 * optionally narrowed to a comma-separated list of cosmetic types. onCommand looks up the shop and
 * the group. If a third argument is present, it runs it through parseTypes, and an empty result is
 * an error. If the argument is left out, an empty list is sent, which the success message reports
 * as group defaults. parseTypes matches type names in upper case against the registered types.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.cosmetics.shops.ShopNpcGroup;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopOfferGroupCommand extends Command<MCCosmeticsPlugin> {
    public SetShopOfferGroupCommand(Command<MCCosmeticsPlugin> main) {
        super(main);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The type list is optional, so only the shop id and the group id are required.
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_GROUP_SYNTAX));
            return true;
        }

        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        // The group is only checked for existence; the manager is given the raw args[1] text, not
        // the resolved group.
        Optional<ShopNpcGroup> group = getPlugin().getShopNpcManager().getSettings().getGroup(args[1]);
        if (group.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_GROUP_SHOP_UNKNOWN_GROUP, args[1]));
            return true;
        }

        // Empty by default, meaning no type filter; the variable is only reassigned, never changed
        // in place.
        List<String> types = List.of();
        if (args.length >= 3) {
            types = new ArrayList<>(parseTypes(args[2]));
            // A supplied list that matches no registered type is rejected rather than falling back
            // to the group defaults that leaving the argument out would give.
            if (types.isEmpty()) {
                CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_GROUP_SHOP_INVALID_TYPES));
                return true;
            }
        }

        if (!getPlugin().getShopNpcManager().setShopGroupedOffer(shop.getId(), args[1], types)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_GROUP_FAILED, shop.getId()));
            return true;
        }

        // The last placeholder is either the comma-joined upper-case types or the phrase group
        // defaults when none were given.
        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_SET_SHOP_OFFER_GROUP_SUCCESS,
                shop.getId(),
                args[1],
                types.isEmpty() ? "group defaults" : String.join(", ", types)));
        return true;
    }

    /**
     * Splits raw on commas, trims and upper-cases each part, and keeps only parts matching an
     * upper-cased registered type, dropping blank and unknown parts without notice. LinkedHashSet
     * keeps first-seen order and drops repeats: "hat, HAT ,bogus,back" with hat and back
     * registered gives [HAT, BACK].
     */
    private Set<String> parseTypes(String raw) {
        Set<String> out = new LinkedHashSet<>();
        Set<String> valid = new LinkedHashSet<>();
        for (String type : getPlugin().getCosmetics().getRegisteredTypes()) {
            // Locale.ROOT keeps the case conversion independent of the server's default locale.
            valid.add(type.toUpperCase(java.util.Locale.ROOT));
        }
        for (String part : raw.split(",")) {
            String normalized = part.trim().toUpperCase(java.util.Locale.ROOT);
            if (normalized.isBlank()) {
                continue;
            }
            if (valid.contains(normalized)) {
                out.add(normalized);
            }
        }
        return out;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> shops = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], shops, new ArrayList<>());
        }
        if (args.length == 2) {
            List<String> groups = getPlugin().getShopNpcManager().getSettings().getAllGroups().stream().map(ShopNpcGroup::getId).toList();
            return StringUtil.copyPartialMatches(args[1], groups, new ArrayList<>());
        }
        if (args.length == 3) {
            String joinedTypes = String.join(",", getPlugin().getCosmetics().getRegisteredTypes());
            // Offers one suggestion, every registered type joined by commas, shown only while the
            // typed text is a prefix of that whole string.
            return StringUtil.copyPartialMatches(args[2], List.of(joinedTypes), new ArrayList<>());
        }
        // No suggestions are given past the third argument.
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "group";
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
