/*
 * Toggles the sender's equipped mount. The command first checks that it is enabled in the
 * configuration and that a mount is equipped. If the player is already riding the active mount,
 * the mount is despawned. Otherwise the player mounts the active mount if one exists, or the
 * equipped mount is summoned, and a success message names the equipped cosmetic.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.mounts.Mount;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MountCommand extends Command<MCCosmeticsPlugin> {

    public MountCommand(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender source, String[] args) {
        // The configuration check runs first, so a disabled command reports only that, even to
        // players who have no mount equipped.
        if (!getPlugin().getConfiguration().isMountCommandEnabled()) {
            MCCLang.sendError(source, MCCLang.LangKey.COMMAND_MOUNT_DISABLED);
            return true;
        }

        // The sender must be a player, and `isConsoleFriendly` reports false.
        Player player = (Player) source;
        Profile profile = getPlugin().getProfiles().getProfile(player);

        Optional<EquippedCosmetic> equipped = profile.getEquipped(Mount.class);
        // With nothing equipped, the command stops before any call to the mount manager.
        if (equipped.isEmpty()) {
            MCCLang.sendError(source, MCCLang.LangKey.COMMAND_MOUNT_NOT_EQUIPPED);
            return true;
        }

        // Already riding the active mount? Despawn it.
        if (getPlugin().getMountManager().isRidingActiveMount(player)) {
            getPlugin().getMountManager().despawnMount(player);
            MCCLang.sendSuccess(source, MCCLang.LangKey.COMMAND_MOUNT_DISMISSED);
            return true;
        }

        // Ride the active mount, or summon the equipped one if none is out.
        if (getPlugin().getMountManager().hasActiveMount(player)) {
            // This reuses the mount that is already out instead of summoning a second one.
            getPlugin().getMountManager().mountActiveMount(player);
        } else {
            getPlugin().getMountManager().summonEquippedMount(profile);
        }

        // Both the ride branch and the summon branch send the same message, naming the equipped
        // cosmetic.
        MCCLang.sendSuccess(source, MCCLang.LangKey.COMMAND_MOUNT_SUMMONED, equipped.get().getCosmetic());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, String[] strings) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.base";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }
}
