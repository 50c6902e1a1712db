/*
 * Creates a shop NPC definition at the issuing player's position in one of three forms chosen by
 * the second argument. "-g" builds a grouped shop from a configured group with optional allowed
 * types, "-b" builds a bundle shop, and anything else is read as a cosmetic type followed by a
 * cosmetic id. Each branch checks its own syntax, rejects an id already used by an existing shop
 * and validates what it sells. It then passes a new ShopNpcDefinition to the shop NPC manager and
 * reports success. Tab completion follows the same three forms argument by argument, and the
 * command is not console friendly because the sender is cast to Player.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopBundle;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class CreateShopCommand extends Command<MCCosmeticsPlugin> {

    public CreateShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The shop id is needed before any branch, so an empty argument list fails here with the
        // general syntax message.
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_SHOP_SYNTAX));
            return true;
        }

        Player player = (Player) sender;
        // The position is copied and its pitch set to zero, so the stored location keeps the
        // player's yaw but faces level.
        Location location = player.getLocation().clone();
        location.setPitch(0.0f);

        // The flag checks come before the three-argument check so that, for example, "myshop -g"
        // with no group id gets the grouped syntax message from createGroupedShop rather than the
        // plain one. Matching ignores case, so "-G" works too.
        if (args.length >= 2 && args[1].equalsIgnoreCase("-g")) {
            return createGroupedShop(sender, location, args);
        }
        if (args.length >= 2 && args[1].equalsIgnoreCase("-b")) {
            return createBundleShop(sender, location, args);
        }

        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_SHOP_SYNTAX));
            return true;
        }

        String shopId = args[0];
        String type = args[1];
        String cosmeticId = args[2];

        // Duplicate shop ids are refused before the cosmetic lookup, so an existing id is reported
        // even when the type or cosmetic is also wrong.
        if (getPlugin().getShopNpcManager().getSettings().getShop(shopId).isPresent()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_SHOP_EXISTS, shopId));
            return true;
        }

        Cosmetic cosmetic = CosmeticUnlocks.findCosmetic(getPlugin(), type, cosmeticId).orElse(null);
        if (cosmetic == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_EQUIP_NOT_FOUND));
            return true;
        }

        // Any negative price is refused with the cannot-purchase message; a price of zero passes.
        if (cosmetic.getPrice() < 0.0d) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.SHOP_CANNOT_PURCHASE));
            return true;
        }

        getPlugin().getShopNpcManager().createShop(new ShopNpcDefinition(shopId, location, cosmetic));
        CommandHelper.sendSuccess(sender, MCCLang.get(
                MCCLang.LangKey.COMMAND_CREATE_SHOP_SUCCESS,
                shopId,
                cosmetic.getType(),
                cosmetic.getId()));
        return true;
    }

    private boolean createGroupedShop(CommandSender sender, Location location, String[] args) {
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_GROUP_SHOP_SYNTAX));
            return true;
        }

        String shopId = args[0];
        String groupId = args[2];

        // The group must exist in the shop NPC settings. It is checked before the duplicate-id
        // check, so an unknown group is reported when both are wrong.
        if (getPlugin().getShopNpcManager().getSettings().getGroup(groupId).isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_GROUP_SHOP_UNKNOWN_GROUP, groupId));
            return true;
        }

        if (getPlugin().getShopNpcManager().getSettings().getShop(shopId).isPresent()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_SHOP_EXISTS, shopId));
            return true;
        }

        // An empty set means no restriction was given and is reported as group defaults. A fourth
        // argument must yield at least one registered type; otherwise the whole command is
        // rejected instead of falling back to defaults.
        Set<String> allowedTypes = Set.of();
        if (args.length >= 4) {
            allowedTypes = parseAllowedTypes(args[3]);
            if (allowedTypes.isEmpty()) {
                CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_GROUP_SHOP_INVALID_TYPES));
                return true;
            }
        }

        getPlugin().getShopNpcManager().createShop(new ShopNpcDefinition(shopId, location, groupId, allowedTypes));
        String typeMessage = allowedTypes.isEmpty() ? "group defaults" : String.join(", ", allowedTypes);
        CommandHelper.sendSuccess(sender, MCCLang.get(
                MCCLang.LangKey.COMMAND_CREATE_GROUP_SHOP_SUCCESS,
                shopId,
                groupId,
                typeMessage));
        return true;
    }

    private boolean createBundleShop(CommandSender sender, Location location, String[] args) {
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_BUNDLE_SHOP_SYNTAX));
            return true;
        }

        String shopId = args[0];
        String bundleId = args[2];

        if (getPlugin().getShopNpcManager().getSettings().getShop(shopId).isPresent()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_SHOP_EXISTS, shopId));
            return true;
        }

        ShopBundle shopBundle = getPlugin().getShopBundles().getBundle(bundleId).orElse(null);
        if (shopBundle == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CREATE_BUNDLE_SHOP_NOT_FOUND, bundleId));
            return true;
        }

        // Same pricing rule as single-cosmetic shops: a negative bundle price blocks creation.
        if (shopBundle.getPrice() < 0.0d) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.SHOP_CANNOT_PURCHASE));
            return true;
        }

        getPlugin().getShopNpcManager().createShop(new ShopNpcDefinition(shopId, location, shopBundle));
        CommandHelper.sendSuccess(sender, MCCLang.get(
                MCCLang.LangKey.COMMAND_CREATE_BUNDLE_SHOP_SUCCESS,
                shopId,
                shopBundle.getId()));
        return true;
    }

    // Keeps only the comma-separated entries that name a registered cosmetic type, upper-cased.
    private Set<String> parseAllowedTypes(String rawTypes) {
        // Insertion-ordered sets keep the types in the order typed, which is the order shown in
        // the success message.
        Set<String> allowedTypes = new LinkedHashSet<>();
        Set<String> registeredTypes = new LinkedHashSet<>();
        for (String type : getPlugin().getCosmetics().getRegisteredTypes()) {
            registeredTypes.add(type.toUpperCase(Locale.ROOT));
        }

        // Example: with types HAT and SPRAY registered, " hat, Spray ,x,,hat" gives {HAT, SPRAY},
        // because x is unknown, the empty part is blank and the second hat is a duplicate.
        for (String part : rawTypes.split(",")) {
            String normalized = part.trim().toUpperCase(Locale.ROOT);
            if (normalized.isBlank() || !registeredTypes.contains(normalized)) {
                continue;
            }
            allowedTypes.add(normalized);
        }

        return allowedTypes;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // For the second argument, the suggestions are the two flags plus every registered type
        // name, filtered by the typed prefix.
        if (args.length == 2) {
            ArrayList<String> completions = new ArrayList<>();
            completions.add("-g");
            completions.add("-b");
            completions.addAll(getPlugin().getCosmetics().getRegisteredTypes());
            return StringUtil.copyPartialMatches(args[1], completions, new ArrayList<>());
        }

        if (args.length == 3 && args[1].equalsIgnoreCase("-g")) {
            List<String> groups = getPlugin().getShopNpcManager().getSettings().getAllGroups().stream()
                    .map(group -> group.getId())
                    .toList();
            return StringUtil.copyPartialMatches(args[2], groups, new ArrayList<>());
        }

        if (args.length == 3 && args[1].equalsIgnoreCase("-b")) {
            List<String> bundleIds = getPlugin().getShopBundles().getAllBundles().stream()
                    .map(shopBundle -> shopBundle.getId())
                    .toList();
            return StringUtil.copyPartialMatches(args[2], bundleIds, new ArrayList<>());
        }

        // In the plain form the second argument names a cosmetic type; an unknown type yields no
        // suggestions.
        if (args.length == 3 && !args[1].equalsIgnoreCase("-g") && !args[1].equalsIgnoreCase("-b")) {
            Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(args[1]);
            if (maybeManager.isEmpty()) {
                return Collections.emptyList();
            }

            Collection<String> cosmeticIds = new ArrayList<>();
            // getAllCosmetics is iterated as plain Objects, and each is cast to Cosmetic to read
            // its id.
            for (Object entry : maybeManager.get().getAllCosmetics()) {
                Cosmetic cosmetic = (Cosmetic) entry;
                cosmeticIds.add(cosmetic.getId());
            }

            return StringUtil.copyPartialMatches(args[2], cosmeticIds, new ArrayList<>());
        }

        if (args.length == 4 && args[1].equalsIgnoreCase("-g")) {
            // For the optional types argument, the only suggestion is the full comma-joined list
            // of registered types, which the user can then trim.
            String joinedTypes = String.join(",", getPlugin().getCosmetics().getRegisteredTypes());
            return StringUtil.copyPartialMatches(args[3], List.of(joinedTypes), new ArrayList<>());
        }

        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "create";
    }
}
