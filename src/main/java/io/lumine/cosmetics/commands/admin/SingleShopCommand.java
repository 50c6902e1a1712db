/*
 * Implements the admin subcommand "open", which opens the purchase menu for one cosmetic on an
 * online player's screen. Its arguments are the player name, the cosmetic type and the cosmetic
 * id. Checks run in order: the player is resolved, the type's manager is found, the cosmetic is
 * looked up, its price is checked, and ownership is checked. Only then does the menu manager open
 * the single-item shop. Tab completion offers player names, registered types, and then the ids
 * held by the typed type's manager.
 */
package io.lumine.cosmetics.commands.admin;

import com.google.common.collect.Lists;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.config.MCCLang.LangKey;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

@SuppressWarnings({"UnstableApiUsage"})
public class SingleShopCommand extends Command<MCCosmeticsPlugin> {
    public SingleShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // All three arguments are required; any extra arguments are ignored.
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_SINGLE_SHOP_SYNTAX));
            return true;
        }

        // Only a player who is online is resolved; otherwise the player-not-found message is sent.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_UNLOCK_PLAYER_NOT_FOUND));
            return true;
        }

        String type = args[1];
        String cosmeticId = args[2];

        // The type is checked before the cosmetic lookup, so an unknown type gets the type error
        // rather than the not-found error.
        Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(type);
        if (maybeManager.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_ERROR_INVALID_COSMETIC_TYPE));
            return true;
        }

        Optional<Cosmetic> maybeCosmetic = CosmeticUnlocks.findCosmetic(getPlugin(), type, cosmeticId);
        if (maybeCosmetic.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.COMMAND_EQUIP_NOT_FOUND));
            return true;
        }
        
        // The profile belongs to the target player, not the sender; the ownership check below uses
        // it.
        Profile profile = getPlugin().getProfiles().getProfile(target);
        Cosmetic cosmetic = maybeCosmetic.get();

        // Protect against illegal purchases 
        if (cosmetic.getPrice() < 0) {
            CommandHelper.sendError(sender, MCCLang.get(LangKey.SHOP_CANNOT_PURCHASE));
            return true;
        }

        // The menu opens only when the profile has not unlocked the cosmetic and the target is an
        // operator or lacks the cosmetic's permission. A non-operator holding that permission gets
        // "already unlocked", while an operator is still offered the purchase.
        if (!profile.isUnlocked(cosmetic) && (target.isOp() || !target.hasPermission(cosmetic.getPermission()))) {
            getPlugin().getMenuManager().openSingleShop(profile, maybeCosmetic.get());
            // The type name shown in the message comes from the manager's cosmetic class, not from
            // the raw argument, and is lower-cased.
            String typeName = CosmeticType.get(maybeManager.get().getCosmeticClass()).type().toLowerCase();
            // The confirmation goes to the sender; the menu itself opens for the target.
            CommandHelper.sendSuccess(sender, MCCLang.get(LangKey.COMMAND_SINGLE_SHOP_OPENED, typeName, cosmetic.getId(), target.getName()));
            return true;
        }
        CommandHelper.sendError(sender, MCCLang.get(LangKey.SHOP_ALREADY_UNLOCKED));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), new ArrayList<>());
        }
        else if (args.length == 2) {
            return StringUtil.copyPartialMatches(args[1], getPlugin().getCosmetics().getRegisteredTypes(), new ArrayList<>());
        }
        else if (args.length == 3) {
            // An unknown type typed as the second argument gives no id suggestions.
            Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(args[1]);
            if (maybeManager.isEmpty())
                return Collections.emptyList();

            Collection<String> cosmeticIds = Lists.newArrayList();
            // Each element from getAllCosmetics is cast to Cosmetic so its id can be read for
            // matching.
            for (Iterator<?> iterator = maybeManager.get().getAllCosmetics().iterator(); iterator.hasNext();)
                cosmeticIds.add(((Cosmetic) iterator.next()).getId());

            return StringUtil.copyPartialMatches(args[2], cosmeticIds, new ArrayList<>());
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
        return "open";
    }
}
