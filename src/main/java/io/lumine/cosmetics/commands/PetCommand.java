/*
 * Toggles the sender's equipped pet through the profile's equip state. The command first checks
 * that it is enabled and that a pet is equipped. If the pet manager reports an active pet, the pet
 * is unequipped. Otherwise the same pet cosmetic is equipped again and a success message names it.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.pets.Pet;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PetCommand extends Command<MCCosmeticsPlugin> {

    public PetCommand(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender source, String[] args) {
        // The configuration check comes before the equipped check, so a disabled command always
        // reports as disabled.
        if (!getPlugin().getConfiguration().isPetCommandEnabled()) {
            MCCLang.sendError(source, MCCLang.LangKey.COMMAND_PET_DISABLED);
            return true;
        }

        // The sender must be a player, since `isConsoleFriendly` returns false.
        Player player = (Player) source;
        Profile profile = getPlugin().getProfiles().getProfile(player);

        Optional<EquippedCosmetic> equippedPet = profile.getEquipped(Pet.class);
        if (equippedPet.isEmpty()) {
            MCCLang.sendError(source, MCCLang.LangKey.COMMAND_PET_NOT_EQUIPPED);
            return true;
        }

        // an active pet is dismissed by unequipping it; otherwise equipping it again summons it
        if (getPlugin().getPetManager().hasActivePet(player)) {
            profile.unequip(Pet.class);
            MCCLang.sendSuccess(source, MCCLang.LangKey.COMMAND_PET_DISMISSED);
            return true;
        }

        // The cosmetic equipped here is the one that is already equipped, read before this call.
        // The message names that same cosmetic.
        profile.equip(equippedPet.get().getCosmetic());
        MCCLang.sendSuccess(source, MCCLang.LangKey.COMMAND_PET_SUMMONED, equippedPet.get().getCosmetic());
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
