/*
 * Implements the admin subcommand "set", which changes one entry of a shop's stock-limit
 * overrides. Its arguments are a shop id, a stock path and either an amount or "clear". onCommand
 * checks the shop and the amount, then calls updateRules. updateRules builds a new ShopStockRules
 * from copies of the shop's current maps, with one entry changed. onCommand passes that result to
 * the manager's setShopStockRules. A null from updateRules means the path was rejected. Tab
 * completion suggests shop ids, then stock paths, then sample amounts.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.cosmetics.shops.ShopStockRules;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class SetShopStockOverrideCommand extends Command<MCCosmeticsPlugin> {
    public SetShopStockOverrideCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Fewer than three arguments gives the syntax message; any arguments after the third are
        // ignored.
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_OVERRIDE_SYNTAX));
            return true;
        }

        ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
        if (shop == null) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        String stockPath = args[1];
        Integer amount;
        // "clear" in any case becomes a null amount, which updateRules reads as removing the entry
        // or unsetting the default.
        if (args[2].equalsIgnoreCase("clear")) {
            amount = null;
        } else {
            try {
                // Negative numbers are clamped, so "-5" stores 0. Text such as "abc", or a value
                // outside int range such as "99999999999", throws and gives the invalid-amount
                // message.
                amount = Math.max(0, Integer.parseInt(args[2]));
            } catch (NumberFormatException ex) {
                CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_INVALID));
                return true;
            }
        }

        // The shop's current rules are only read here; updateRules makes its edits on new maps and
        // returns a fresh rules object.
        ShopStockRules updated = updateRules(shop.getStockRules(), stockPath, amount);
        if (updated == null) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_OVERRIDE_INVALID_PATH));
            return true;
        }

        // A false result from the manager is reported as a failure, and no success message is
        // sent.
        if (!getPlugin().getShopNpcManager().setShopStockRules(shop.getId(), updated)) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_OVERRIDE_FAILED, shop.getId()));
            return true;
        }

        // A cleared entry is reported with the literal word "cleared" in place of a number.
        CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_SET_SHOP_STOCK_OVERRIDE_SUCCESS, shop.getId(), stockPath, amount == null ? "cleared" : amount));
        return true;
    }

    // Path is "default", "<type>" or "<type>.<rarity>"; a null amount clears the entry
    private ShopStockRules updateRules(ShopStockRules base, String stockPath, Integer amount) {
        // A null or whitespace-only path is rejected before any copying is done.
        if (stockPath == null || stockPath.isBlank()) return null;
        Integer defaultStock = base.getDefaultStock();
        // The type map and each inner rarity map are copied, so the returned rules share no map
        // with base.
        Map<String, Integer> typeStocks = new LinkedHashMap<>(base.getTypeStocks());
        Map<String, Map<String, Integer>> typeRarityStocks = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Integer>> entry : base.getTypeRarityStocks().entrySet()) {
            typeRarityStocks.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }

        // Matching is case-insensitive, and a null amount leaves the default stock unset.
        if (stockPath.equalsIgnoreCase("default")) {
            defaultStock = amount;
            return new ShopStockRules(defaultStock, typeStocks, typeRarityStocks);
        }

        // split drops trailing empty strings, so "hat." gives one part and "..." none. "a.b.c"
        // gives three and falls through to null.
        String[] parts = stockPath.split("\\.");
        if (parts.length == 0) return null;
        // The type is upper-cased with the root locale and must resolve to a registered manager;
        // an unknown type makes the path invalid.
        String type = parts[0].toUpperCase(Locale.ROOT);
        if (getPlugin().getCosmetics().getManager(type).isEmpty()) return null;

        // A one-part path such as "hat" edits the per-type limit under the key "HAT".
        if (parts.length == 1) {
            if (amount == null) {
                typeStocks.remove(type);
            } else {
                typeStocks.put(type, amount);
            }
            return new ShopStockRules(defaultStock, typeStocks, typeRarityStocks);
        }

        if (parts.length == 2) {
            // Rarity keys are stored lower-case, so "hat.Rare" edits type "HAT", rarity "rare".
            String rarity = parts[1].toLowerCase(Locale.ROOT);
            Map<String, Integer> rarityMap = new LinkedHashMap<>(typeRarityStocks.getOrDefault(type, Map.of()));
            if (amount == null) {
                rarityMap.remove(rarity);
            } else {
                rarityMap.put(rarity, amount);
            }
            // Clearing the last rarity of a type also drops that type's key, so no empty inner
            // maps remain.
            if (rarityMap.isEmpty()) {
                typeRarityStocks.remove(type);
            } else {
                typeRarityStocks.put(type, rarityMap);
            }
            return new ShopStockRules(defaultStock, typeStocks, typeRarityStocks);
        }

        // Paths with three or more parts reach this point and are rejected.
        return null;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopNpcManager().getSettings().getAllShops().stream().map(ShopNpcDefinition::getId).toList();
            return StringUtil.copyPartialMatches(args[0], ids, new ArrayList<>());
        }
        if (args.length == 2) {
            ShopNpcDefinition shop = getPlugin().getShopNpcManager().getSettings().getShop(args[0]).orElse(null);
            List<String> suggestions = new ArrayList<>();
            suggestions.add("default");
            // Registered types are suggested exactly as returned; case does not matter, because
            // execution upper-cases the type anyway.
            getPlugin().getCosmetics().getRegisteredTypes().forEach(type -> suggestions.add(type));
            if (shop != null) {
                // The shop's existing type.rarity entries are offered, so current overrides can be
                // found and cleared.
                shop.getStockRules().getTypeRarityStocks().forEach((type, rarityMap) -> rarityMap.keySet().forEach(rarity -> suggestions.add(type + "." + rarity)));
            }
            return StringUtil.copyPartialMatches(args[1], suggestions, new ArrayList<>());
        }
        if (args.length == 3) {
            // These are sample amounts only; any non-negative integer is accepted.
            return StringUtil.copyPartialMatches(args[2], List.of("clear", "0", "1", "5", "10"), new ArrayList<>());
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
        return "set";
    }
}
