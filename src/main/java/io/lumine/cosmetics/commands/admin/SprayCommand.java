/*
 * Admin subcommand that looks up a spray by id in the spray manager and has that manager place it
 * for the player who sent it. Tab completion offers every loaded spray id. A missing argument and
 * an unknown id each get their own error message, and onCommand returns true on every path.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.types.sprays.Spray;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * Syntax is "spray <spray>". An admin uses any loaded spray, owned or not, on the block face they
 * look at.
 */
public class SprayCommand extends Command<MCCosmeticsPlugin> {

    public SprayCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            MCCLang.sendError(sender, MCCLang.LangKey.COMMAND_SPRAY_SYNTAX);
            return true;
        }

        Optional<Spray> spray = getPlugin().getSprayManager().getCosmetic(args[0]);
        if (spray.isEmpty()) {
            MCCLang.sendError(sender, MCCLang.LangKey.COSMETIC_SPRAY_NOT_FOUND);
            return true;
        }

        // The cast needs a player sender; this command reports itself as not console friendly.
        Player player = (Player) sender;
        // The success message is sent only when useSpray returns true; when it returns false, this
        // method sends the sender nothing.
        if (getPlugin().getSprayManager().useSpray(player, spray.get())) {
            MCCLang.sendSuccess(sender, MCCLang.LangKey.COSMETIC_SPRAY_USE, spray.get().getDisplay());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes; any other position gets an empty list.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>();
        for (Cosmetic spray : getPlugin().getSprayManager().getAllCosmetics()) {
            ids.add(spray.getId());
        }
        // copyPartialMatches keeps the ids that start with the typed text, ignoring case; e.g.
        // "he" keeps "heart" but not "the".
        return StringUtil.copyPartialMatches(args[0], ids, new ArrayList<>());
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
        return "spray";
    }
}
