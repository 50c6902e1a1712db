/*
 * Places a spray for the sender. With an argument, the first argument is looked up by name.
 * Without one, the profile's equipped spray is used. In both cases the spray manager is called
 * only if the profile owns the cosmetic. Otherwise the command ends without a message.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.sprays.Spray;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SprayCommand extends Command<MCCosmeticsPlugin> {
    public SprayCommand(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender source, String[] args) {
        // The sender must be a player, as `isConsoleFriendly` returns false.
        Player player = (Player) source;
        Profile profile = getPlugin().getProfiles().getProfile(player);

        // Only the first argument is read, and any further arguments are ignored.
        if (args.length > 0) {
            String spray = args[0];
            var cosmetic = getPlugin().getSprayManager().getCosmetic(spray);
            // An unknown spray name returns quietly, with no error sent to the player.
            if (cosmetic.isEmpty()) return true;

            // Naming a spray does not skip the ownership check, so an unowned spray does nothing.
            if (profile.has(cosmetic.get())) {
                getPlugin().getSprayManager().useSpray(player, cosmetic.get());
            }
        } else {
            var equipped = profile.getEquipped(Spray.class);
            if (equipped.isEmpty()) return true;
            // The cast relies on the cosmetic in the `Spray` slot being a `Spray`.
            Spray cosmetic = (Spray) equipped.get().getCosmetic();

            if (profile.has(cosmetic)) {
                getPlugin().getSprayManager().useSpray(player, cosmetic);
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, String[] strings) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.spray";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "";
    }
}
