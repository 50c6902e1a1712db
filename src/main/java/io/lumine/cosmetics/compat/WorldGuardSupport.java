package io.lumine.cosmetics.compat;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.utils.logging.Log;

import org.bukkit.Location;

/**
 * The plug-in's WorldGuard flags: {@code mythiccosmetics-wardrobe} names the wardrobe room a
 * region opens, and {@code mythiccosmetics-cosmetics} (allowed unless denied) says whether players
 * may show cosmetics there. A flag stays null when it could not be registered.
 */
public class WorldGuardSupport {

    public static final String WARDROBE_FLAG_NAME = "mythiccosmetics-wardrobe";
    public static final String COSMETICS_FLAG_NAME = "mythiccosmetics-cosmetics";

    public static StringFlag WARDROBE_FLAG;
    public static StateFlag COSMETICS_FLAG;

    public WorldGuardSupport(MCCosmeticsPlugin plugin) {
        if (WARDROBE_FLAG == null && COSMETICS_FLAG == null) {
            registerFlags();
        }
    }

    /**
     * Registers both flags, or takes over flags of the same name and kind that are already
     * registered (e.g. after a reload). WorldGuard wants flags before it enables, so call this
     * while the plug-in loads.
     */
    public static void registerFlags() {
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        WARDROBE_FLAG = register(registry, new StringFlag(WARDROBE_FLAG_NAME), StringFlag.class);
        COSMETICS_FLAG = register(registry, new StateFlag(COSMETICS_FLAG_NAME, true), StateFlag.class);
    }

    private static <F extends Flag<?>> F register(FlagRegistry registry, F flag, Class<F> kind) {
        try {
            registry.register(flag);
            return flag;
        } catch (FlagConflictException | IllegalStateException ex) {
            Flag<?> existing = registry.get(flag.getName());
            if (kind.isInstance(existing)) {
                return kind.cast(existing);
            }
            Log.error("Could not register the WorldGuard flag " + flag.getName() + ": " + ex.getMessage());
            return null;
        }
    }

    /**
     * The flags' values at a location: the wardrobe room id (null when none) and whether cosmetics
     * are allowed (true unless a region denies them).
     */
    public RegionState getRegionState(Location location) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldedit.util.Location at = BukkitAdapter.adapt(location);

        String wardrobeId = WARDROBE_FLAG == null ? null : query.queryValue(at, null, WARDROBE_FLAG);
        if (wardrobeId != null && wardrobeId.isBlank()) {
            wardrobeId = null;
        }
        boolean allowed = true;
        if (COSMETICS_FLAG != null) {
            StateFlag.State state = query.queryValue(at, null, COSMETICS_FLAG);
            allowed = state != StateFlag.State.DENY;
        }
        return new RegionState(wardrobeId, allowed);
    }

    public record RegionState(String wardrobeId, boolean cosmeticsAllowed) {
    }
}
