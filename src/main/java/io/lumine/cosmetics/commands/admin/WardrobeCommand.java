/*
 * Handles the wardrobe subcommand in a fixed order: the config switch first, then leaving when
 * already inside, then opening inline with no argument or the room named by the first argument.
 * Tab completion offers room ids from the wardrobe settings that start with the typed text.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeRoom;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.players.wardrobe.WardrobeExecutor;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * Syntax is "wardrobe [room]". It toggles wardrobe mode: a player already in a wardrobe leaves
 * it; otherwise an inline wardrobe opens, or the named room.
 */
public class WardrobeCommand extends Command<MCCosmeticsPlugin> {

    public WardrobeCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // This check runs before the player cast, so while wardrobes are disabled any sender,
        // console included, only gets the error message.
        if (!getPlugin().getConfiguration().isWardrobeEnabled()) {
            MCCLang.sendError(sender, MCCLang.LangKey.WARDROBE_DISABLED);
            return true;
        }

        Player player = (Player) sender;
        WardrobeExecutor wardrobe = getPlugin().getWardrobeManager();

        // Running the command again leaves, whatever argument is given.
        if (wardrobe.isInWardrobe(player)) {
            wardrobe.closeWardrobe(player);
            return true;
        }

        if (args.length == 0) {
            wardrobe.openWardrobe(player);
            return true;
        }

        // Only args[0] is read and any further arguments are ignored; an unknown id sends the
        // not-found error and leaves the player out of wardrobe mode.
        WardrobeRoom room = wardrobe.getRoom(args[0]);
        if (room == null) {
            MCCLang.sendError(sender, MCCLang.LangKey.WARDROBE_ROOM_NOT_FOUND);
            return true;
        }
        wardrobe.openWardrobe(player, room);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length != 1) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>();
        for (WardrobeRoom room : getPlugin().getWardrobeManager().getSettings().getAllRooms()) {
            ids.add(room.getId());
        }
        // Matching is by prefix ignoring case: typing "lo" against rooms lobby, loft and shop
        // completes to lobby and loft.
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
        return "wardrobe";
    }
}
