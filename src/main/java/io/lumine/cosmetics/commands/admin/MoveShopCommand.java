/*
 * Moves an existing shop to where the executing player stands, with the pitch set level. It checks
 * that the shop id exists, then asks the shop NPC manager to move the shop and reports success or
 * failure based on the boolean it returns.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class MoveShopCommand extends Command<MCCosmeticsPlugin> {

    public MoveShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_MOVE_SHOP_SYNTAX));
            return true;
        }
        String shopId = args[0];
        // Existence is checked first, so an unknown id gets the not-found message rather than a
        // move failure.
        if (getPlugin().getShopNpcManager().getSettings().getShop(shopId).isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_SHOP_NOT_FOUND, shopId));
            return true;
        }

        // The cast depends on the sender being a player; this command declares itself not
        // console-friendly.
        Player player = (Player) sender;
        // The location is copied so the pitch change affects only the value handed to moveShop.
        Location location = player.getLocation().clone();
        // Setting the pitch to zero keeps the yaw but makes the shop face level, so a player
        // looking 45° down still produces a level facing.
        location.setPitch(0F);

        // A false result from moveShop is reported as a failed move for this id.
        if (!getPlugin().getShopNpcManager().moveShop(shopId, location)) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_MOVE_SHOP_FAILED, shopId));
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(MCCLang.LangKey.COMMAND_MOVE_SHOP_SUCCESS, shopId));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopNpcManager().getSettings().getAllShops().stream()
                    .map(ShopNpcDefinition::getId)
                    .toList();
            return StringUtil.copyPartialMatches(args[0], ids, new ArrayList<>());
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        // The command needs the sender's own location, so console use is ruled out.
        return false;
    }

    @Override
    public String getName() {
        return "move";
    }
}
