/*
 * A skill mechanic that shows the target player a totem-style animation holding a configured
 * cosmetic's item. It resolves the cosmetic type to a manager, finds the cosmetic by key in that
 * manager, and picks the item to display: the cosmetic item for item cosmetics, or the menu item
 * for stickers. The item is then passed with the adapted player to MythicMobs' entity handler.
 * Nothing is unlocked or equipped by this mechanic.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.chat.Sticker;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        name = "cosmeticUnlockEffect",
        aliases = {},
        description = "Plays the cosmetic unlock effect"
)
public class UnlockEffect implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticType;
    protected String cosmeticKey;

    public UnlockEffect(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;

        MythicLineConfig mlc = loader.getConfig();

        // The type defaults to "HAT" when it is omitted, so a line that gives only a key searches
        // the hat manager. The key has no default and stays null.
        this.cosmeticType = mlc.getString(new String[]{"type", "t"}, "HAT");
        this.cosmeticKey = mlc.getString(new String[]{"key", "k", "cosmetic", "c", "id"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;

        Player bPlayer = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(bPlayer);

        // An unknown type string produces an empty Optional here, which is logged and returned as
        // a configuration error.
        Optional<MCCosmeticsManager> maybeManager = plugin.getCosmetics().getManager(cosmeticType);
        if (maybeManager.isEmpty()) {
            MCLogger.error("Cosmetic Type not found");
            return SkillResult.INVALID_CONFIG;
        }
        MCCosmeticsManager manager = maybeManager.get();

        // The null key case is not checked separately and goes straight into the manager's lookup.
        Optional<Cosmetic> maybeCosmetic = manager.getCosmetic(cosmeticKey);
        if (maybeCosmetic.isEmpty()) {
            MCLogger.error("Cosmetic not found");
            return SkillResult.INVALID_CONFIG;
        }

        Cosmetic cosmetic = maybeCosmetic.get();
        ItemStack show;
        // Only these two kinds carry a displayable item. Any other cosmetic kind returns
        // INVALID_CONFIG without logging, unlike the two lookup failures above.
        if (cosmetic instanceof ItemCosmetic itemCosmetic) {
            show = itemCosmetic.getCosmetic();
        } else if (cosmetic instanceof Sticker sticker) {
            show = sticker.getMenuItem();
        } else {
            return SkillResult.INVALID_CONFIG;
        }

        // The Bukkit player is adapted to MythicMobs' player type because the entity handler's
        // effect call takes an AbstractPlayer.
        AbstractPlayer aPlayer = BukkitAdapter.adapt(bPlayer);
        MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().playTotemEffect(aPlayer, show);

        return SkillResult.SUCCESS;
    }
}
