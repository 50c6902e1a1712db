/*
 * Unlocks a randomly chosen cosmetic of one type for an online player. After it checks the player
 * and the type, it gets the profile's candidates from CosmeticUnlocks.getLockedCosmetics.
 * pickWeightedCosmetic then chooses among them before the cosmetic is unlocked and the result
 * reported. Unlike the single unlock command it takes no cosmetic id, so both the arguments and
 * tab completion stop at the type.
 */
package io.lumine.cosmetics.commands.admin;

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
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class UnlockRandomCommand extends Command<MCCosmeticsPlugin> {

    public UnlockRandomCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Expected arguments are player name and cosmetic type; extra ones are ignored.
        if (args.length < 2) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_RANDOM_SYNTAX));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_PLAYER_NOT_FOUND));
            return true;
        }

        String type = args[1];
        Optional<MCCosmeticsManager> maybeManager = getPlugin().getCosmetics().getManager(type);
        if (maybeManager.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_ERROR_INVALID_COSMETIC_TYPE));
            return true;
        }

        MCCosmeticsManager manager = maybeManager.get();
        Profile profile = getPlugin().getProfiles().getProfile(target);

        List<Cosmetic> lockedCosmetics = CosmeticUnlocks.getLockedCosmetics(getPlugin(), profile, type);

        // An empty candidate list is reported to the sender with the target's name, and nothing is
        // unlocked.
        if (lockedCosmetics.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_RANDOM_NONE_AVAILABLE, target.getName()));
            return true;
        }

        // orElseThrow turns an empty result from the picker into a NoSuchElementException rather
        // than a message; the no-candidates case is handled by the check above.
        Cosmetic selected = CosmeticUnlocks.pickWeightedCosmetic(lockedCosmetics).orElseThrow();
        CosmeticUnlocks.unlock(getPlugin(), profile, selected);

        // As in the single unlock, the displayed type name comes from the manager's cosmetic
        // class, lowercased.
        String typeName = CosmeticType.get(manager.getCosmeticClass()).type().toLowerCase();
        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_RANDOM_SUCCESS,
                typeName, selected.getId(), target.getName()));

        // A self-unlock gets one message; otherwise the target is also told which cosmetic was
        // picked.
        if (!sender.equals(target)) {
            CommandHelper.sendSuccess(target, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_RANDOM_SUCCESS,
                    typeName, selected.getId(), target.getName()));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first two positions complete, with online player names and then registered
        // types, each filtered by the prefix typed so far.
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0],
                    Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), new ArrayList<>());
        }
        if (args.length == 2) {
            return StringUtil.copyPartialMatches(args[1], getPlugin().getCosmetics().getRegisteredTypes(), new ArrayList<>());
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
        return "unlockrandom";
    }
}
