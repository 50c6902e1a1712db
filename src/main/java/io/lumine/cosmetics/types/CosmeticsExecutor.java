package io.lumine.cosmetics.types;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The registry of cosmetic types: one manager per type, keyed by the type name (e.g. "HAT").
 * The standard edition holds at most {@link #NON_PREMIUM_COSMETIC_LIMIT} cosmetics across all
 * types; cosmetics past the limit are not loaded, and the log says so.
 */
public class CosmeticsExecutor {

    public static final int NON_PREMIUM_COSMETIC_LIMIT = 50;

    private final MCCosmeticsPlugin plugin;
    private final Map<String, MCCosmeticsManager> managers = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Cosmetics refused since the last unloadAll, for the summary at the end of loadAll.
     */
    private int skippedOverLimit;

    public CosmeticsExecutor(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds a manager under its type's name; a later manager of the same type replaces it.
     */
    public void register(MCCosmeticsManager<?> manager) {
        this.managers.put(manager.getType(), manager);
    }

    /**
     * Loads every manager that is not loaded yet, in registration order, so the limit falls on the
     * types registered last. Managers that loaded in their own constructor are left as they are.
     */
    public void loadAll() {
        for (MCCosmeticsManager<?> manager : snapshot()) {
            if (!manager.isLoaded()) {
                manager.load(this.plugin);
            }
        }
        if (this.skippedOverLimit > 0) {
            Log.warn("The standard edition loads at most " + NON_PREMIUM_COSMETIC_LIMIT + " cosmetics: "
                    + this.skippedOverLimit + " more were not loaded.");
        }
        Log.info("Loaded " + getLoadedCosmeticCount() + " cosmetics of " + this.managers.size() + " types.");
    }

    /**
     * Unloads every manager, the last registered first.
     */
    public void unloadAll() {
        List<MCCosmeticsManager<?>> list = snapshot();
        Collections.reverse(list);
        for (MCCosmeticsManager<?> manager : list) {
            manager.unload();
        }
        this.skippedOverLimit = 0;
    }

    /**
     * Whether the manager may take one more cosmetic. In the standard edition the count is every
     * other registered manager's cosmetics plus the asking manager's own, which may not be
     * registered yet while it loads in its constructor.
     */
    boolean canRegister(MCCosmeticsManager<?> manager, Cosmetic cosmetic) {
        if (MCCosmeticsPlugin.isPremium()) {
            return true;
        }
        int count = manager.getAllCosmetics().size();
        for (MCCosmeticsManager<?> other : snapshot()) {
            if (other != manager) {
                count += other.getAllCosmetics().size();
            }
        }
        if (count < NON_PREMIUM_COSMETIC_LIMIT) {
            return true;
        }
        if (this.skippedOverLimit == 0) {
            Log.warn("Reached the standard edition's limit of " + NON_PREMIUM_COSMETIC_LIMIT + " cosmetics; "
                    + cosmetic.getType() + " '" + cosmetic.getId() + "' and any further cosmetics are not loaded.");
        }
        this.skippedOverLimit++;
        return false;
    }

    /**
     * Every manager by type name, in registration order. The map cannot be changed.
     */
    public Map<String, MCCosmeticsManager> getCosmeticManagers() {
        synchronized (this.managers) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(this.managers));
        }
    }

    /**
     * The manager of a type named by its name or its folder, in any case.
     */
    public Optional<MCCosmeticsManager> getManager(String type) {
        if (type == null) {
            return Optional.empty();
        }
        MCCosmeticsManager manager = this.managers.get(type.trim().toUpperCase(Locale.ROOT));
        if (manager == null) {
            CosmeticType known = CosmeticType.find(type);
            if (known != null) {
                manager = this.managers.get(known.type());
            }
        }
        return Optional.ofNullable(manager);
    }

    /**
     * The registered type names, in registration order.
     */
    public Collection<String> getRegisteredTypes() {
        synchronized (this.managers) {
            return List.copyOf(this.managers.keySet());
        }
    }

    public int getLoadedCosmeticCount() {
        int count = 0;
        for (MCCosmeticsManager<?> manager : snapshot()) {
            count += manager.getAllCosmetics().size();
        }
        return count;
    }

    public int getNonPremiumCosmeticLimit() {
        return NON_PREMIUM_COSMETIC_LIMIT;
    }

    private List<MCCosmeticsManager<?>> snapshot() {
        synchronized (this.managers) {
            List<MCCosmeticsManager<?>> list = new ArrayList<>();
            for (MCCosmeticsManager<?> manager : this.managers.values()) {
                list.add(manager);
            }
            return list;
        }
    }
}
