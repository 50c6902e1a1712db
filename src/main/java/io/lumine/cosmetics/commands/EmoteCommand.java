/*
 * Plays an emote for a player: the command first checks that emotes are enabled, the argument
 * count and that the profile has loaded, then takes the emote by id or from what is equipped. It
 * refuses emotes the player may not use, equips the chosen one if needed, and asks the emote
 * manager to start it on the profile, reporting success through a language key or the manager's
 * own failure text. Tab completion suggests ids of emotes the player may use.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.constants.Permissions;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.cosmetics.types.emotes.EmoteStartResult;

import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /emote [name]: plays the named emote, or the equipped one without a name. A named emote becomes
 * the equipped one first, so the manager starts that one.
 */
public class EmoteCommand extends Command<MCCosmeticsPlugin> {

    public EmoteCommand(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender source, String[] args) {
        // Checked before anything else, so a disabled command answers the same whatever the
        // arguments.
        if (!getPlugin().getConfiguration().isEmoteCommandEnabled()) {
            MCCLang.sendError(source, MCCLang.LangKey.COMMAND_EMOTE_DISABLED);
            return true;
        }

        // Example: "/emote wave now" has two arguments and gets the syntax message; zero or one
        // pass.
        if (args.length > 1) {
            MCCLang.sendError(source, MCCLang.LangKey.COMMAND_EMOTE_SYNTAX);
            return true;
        }

        // The cast needs a player sender; this command reports itself as not console friendly.
        Player player = (Player) source;
        Profile profile = getPlugin().getProfiles().getProfile(player);
        // A profile still loading has nothing to play yet.
        if (profile == null) {
            return true;
        }

        Emote emote;
        if (args.length == 1) {
            // Looks the emote up by the typed id; an unknown id is reported back with that id.
            Optional<Emote> maybeEmote = getPlugin().getEmoteManager().getCosmetic(args[0]);
            if (maybeEmote.isEmpty()) {
                MCCLang.sendError(source, MCCLang.LangKey.COMMAND_EMOTE_NOT_FOUND, args[0]);
                return true;
            }
            emote = maybeEmote.get();
        } else {
            // Without a name the equipped emote plays; with none equipped the syntax is shown.
            Optional<EquippedCosmetic> equipped = profile.getEquipped(Emote.class);
            // The type check also covers an equipped cosmetic that is not an Emote, binding it for
            // the line below.
            if (equipped.isEmpty() || !(equipped.get().getCosmetic() instanceof Emote equippedEmote)) {
                MCCLang.sendError(source, MCCLang.LangKey.COMMAND_EMOTE_SYNTAX);
                return true;
            }
            emote = equippedEmote;
        }

        // Ownership is checked for the equipped emote too, since a permission may have been lost
        // since it was equipped.
        if (!profile.has(emote)) {
            MCCLang.sendError(source, MCCLang.LangKey.COSMETIC_EMOTE_NOT_UNLOCKED);
            return true;
        }

        if (!profile.isEquipped(emote)) {
            profile.equip(emote);
        }

        // The manager takes only the profile and plays whatever emote it has equipped, which is
        // why equipping comes first.
        EmoteStartResult result = getPlugin().getEmoteManager().tryPlayEmote(profile);
        if (result.isSuccess()) {
            MCCLang.sendSuccess(source, MCCLang.LangKey.COSMETIC_EMOTE_PLAYING, emote.getDisplay());
        } else {
            // The failure text comes from the result itself rather than a language key.
            CommandHelper.sendError(source, result.getMessage());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed, and only for players, since suggestions depend on
        // their profile.
        if (args.length != 1 || !(sender instanceof Player player)) {
            return Collections.emptyList();
        }
        // Only emotes the player owns are suggested.
        Profile profile = getPlugin().getProfiles().getProfile(player);
        List<String> owned = new ArrayList<>();
        for (Cosmetic emote : getPlugin().getEmoteManager().getAllCosmetics()) {
            // While the profile is still loading every emote is suggested, as ownership cannot be
            // checked yet.
            if (profile == null || profile.has(emote)) {
                owned.add(emote.getId());
            }
        }
        // Keeps ids starting with the typed text, ignoring case: "wa" keeps "Wave" and "wave_big".
        return StringUtil.copyPartialMatches(args[0], owned, new ArrayList<>());
    }

    @Override
    public String getPermissionNode() {
        return Permissions.COMMAND_EMOTES;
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
