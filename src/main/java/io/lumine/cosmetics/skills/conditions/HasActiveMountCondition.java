package io.lumine.cosmetics.skills.conditions;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.mounts.MountManager;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Condition to check if the target player has an active mount summoned.
 * 
 * Usage:
 * - hasActiveMount / isMounted
 * - hasActiveMount{key=dragon} / isMounted{mount=dragon}
 * - Check if any mount is active or a specific mount type
 * 
 * Config options:
 * - key/mount/id: specific mount ID (optional)
 */
@MythicCondition(
    name = "hasActiveMount",
    aliases = {"hasMount", "isMounted"},
    description = "Checks if a player has an active mount summoned"
)
public class HasActiveMountCondition implements IEntityCondition {
    
    private final MCCosmeticsPlugin plugin;
    
    protected String cosmeticKey;
    
    public HasActiveMountCondition(MCCosmeticsPlugin plugin, MythicConditionLoadEvent loader) {
        this.plugin = plugin;
        var config = loader.getConfig();
        
        // The key is optional, and null means any active mount passes. It can be given as key, k,
        // mount or id.
        this.cosmeticKey = config.getString(new String[]{"key", "k", "mount", "id"}, null);
    }
    
    @Override
    public boolean check(AbstractEntity target) {
        if (!target.isPlayer()) return false;
        
        Player player = (Player) target.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        // Players without a loaded profile fail, even if a mount is active.
        if (profile == null) return false;
        
        // The manager is checked before any key is compared, so an unkeyed check stops here.
        if (!plugin.getMountManager().hasActiveMount(player)) {
            return false;
        }
        
        // If no specific key, just check if any mount is active
        if (cosmeticKey == null) {
            return true;
        }
        
        // Check if the active mount matches the requested key
        Optional<MountManager.ActiveMountData> activeMount = plugin.getMountManager().getActiveMount(player);
        // getActiveMount can still be empty after hasActiveMount, so isPresent is tested. Ids are
        // compared ignoring case.
        return activeMount.isPresent() && activeMount.get().mount().getId().equalsIgnoreCase(cosmeticKey);
    }
}
