/*
 * Unlocks one named cosmetic for an online player. onCommand checks the player, then the type,
 * then the cosmetic, then whether the profile already has it, and stops at the first failure with
 * a localized error. Only when every check passes does it call CosmeticUnlocks.unlock and report
 * success. Tab completion offers, position by position, the same values that onCommand accepts.
 */
package io.lumine.cosmetics.commands.admin;

import com.google.common.collect.Lists;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class UnlockCommand extends Command<MCCosmeticsPlugin> {

    public UnlockCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Expected arguments are player name, cosmetic type and cosmetic id; anything after the
        // third is ignored.
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_SYNTAX));
            return true;
        }

        // getPlayerExact only finds players who are online, so offline names end here.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_PLAYER_NOT_FOUND));
            return true;
        }

        String type = args[1];
        String cosmeticId = args[2];

        // The type is checked first and on its own, so an unknown type gets the invalid-type error
        // instead of the not-found error from the cosmetic lookup.
        Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(type);
        if (maybeManager.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_ERROR_INVALID_COSMETIC_TYPE));
            return true;
        }

        MCCosmeticsManager manager = maybeManager.get();

        Optional<Cosmetic> maybeCosmetic = CosmeticUnlocks.findCosmetic(getPlugin(), type, cosmeticId);
        if (maybeCosmetic.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_EQUIP_NOT_FOUND));
            return true;
        }

        Cosmetic cosmetic = maybeCosmetic.get();
        Profile profile = getPlugin().getProfiles().getProfile(target);
        // A second unlock of the same cosmetic is refused, and the message names the target.
        if (profile.isUnlocked(cosmetic)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_ALREADY, target.getName()));
            return true;
        }

        CosmeticUnlocks.unlock(getPlugin(), profile, cosmetic);

        // The type shown to users comes from the manager's cosmetic class through CosmeticType,
        // lowercased, not from the string the sender typed.
        String typeName = CosmeticType.get(manager.getCosmeticClass()).type().toLowerCase();
        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_SUCCESS,
                typeName, cosmetic.getId(), target.getName()));

        // When a player unlocks for themselves, sender and target are equal and the message goes
        // out once; a console sender never equals the player, so the target is told as well.
        if (!sender.equals(target)) {
            CommandHelper.sendSuccess(target, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_SUCCESS,
                    typeName, cosmetic.getId(), target.getName()));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Each branch completes the argument being typed by its prefix, ignoring case: online
        // names, then registered types, then the ids of the chosen type.
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0],
                    Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), new ArrayList<>());
        }
        if (args.length == 2) {
            return StringUtil.copyPartialMatches(args[1], getPlugin().getCosmetics().getRegisteredTypes(), new ArrayList<>());
        }
        if (args.length == 3) {
            // With an unknown type in the second slot, no ids can be offered and the list is
            // empty.
            Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(args[1]);
            if (maybeManager.isEmpty()) return Collections.emptyList();
            Collection<String> cosmeticIds = Lists.newArrayList();
            // getAllCosmetics is iterated as Object, so each entry is cast to Cosmetic to read its
            // id.
            for (Object cosmetic : maybeManager.get().getAllCosmetics()) {
                cosmeticIds.add(((Cosmetic) cosmetic).getId());
            }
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
        return "unlock";
    }
}
