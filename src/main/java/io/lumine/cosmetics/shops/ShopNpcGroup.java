/*
 * Holds one shop group's settings and answers the questions a stock picker asks of it: which
 * types, categories, cosmetics and bundles it admits, and what per-rarity and per-type limits
 * apply. The constructor normalizes the schedule fields and fills in defaults. Cycle key and next
 * refresh time are delegated to the group's ShopRefreshType, which reads the hour, minute and day
 * back from this object. Lookups case-fold their input before checking the sets and maps, so those
 * collections must be keyed in the same case to match.
 */
package io.lumine.cosmetics.shops;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class ShopNpcGroup {

    private final String id;
    private final String display;
    private final ShopRefreshType refreshType;
    private final int refreshHour;
    private final int refreshMinute;
    private final DayOfWeek refreshDay;
    private final Location refreshHologramLocation;
    private final Set<String> allowedTypes;
    private final Set<String> includeCategories;
    private final Set<String> excludeCategories;
    private final Set<String> includeCosmetics;
    private final Set<String> excludeCosmetics;
    private final Set<String> includeBundles;
    private final Set<String> excludeBundles;
    private final BundleMode bundleMode;
    private final Map<String, Integer> maxRarities;
    private final Map<String, Integer> maxTypes;
    private final Map<String, Integer> minTypes;
    private final ShopStockRules stockRules;

    /**
     * Hour and minute are clamped rather than rejected, so 25 becomes 23 and -5 becomes 0. A null
     * or blank display falls back to the id, and a null day, bundle mode or stock rules becomes
     * MONDAY, DISALLOW or empty rules. The sets and maps are stored as passed.
     */
    public ShopNpcGroup(
        String id,
        String display,
        ShopRefreshType refreshType,
        int refreshHour,
        int refreshMinute,
        DayOfWeek refreshDay,
        Location refreshHologramLocation,
        Set<String> allowedTypes,
        Set<String> includeCategories,
        Set<String> excludeCategories,
        Set<String> includeCosmetics,
        Set<String> excludeCosmetics,
        Set<String> includeBundles,
        Set<String> excludeBundles,
        BundleMode bundleMode,
        Map<String, Integer> maxRarities,
        Map<String, Integer> maxTypes,
        Map<String, Integer> minTypes,
        ShopStockRules stockRules
    ) {
        this.id = id;
        this.display = display == null || display.isBlank() ? id : display;
        this.refreshType = refreshType;
        this.refreshHour = Math.max(0, Math.min(23, refreshHour));
        this.refreshMinute = Math.max(0, Math.min(59, refreshMinute));
        this.refreshDay = refreshDay == null ? DayOfWeek.MONDAY : refreshDay;
        this.refreshHologramLocation = refreshHologramLocation;
        this.allowedTypes = allowedTypes;
        this.includeCategories = includeCategories;
        this.excludeCategories = excludeCategories;
        this.includeCosmetics = includeCosmetics;
        this.excludeCosmetics = excludeCosmetics;
        this.includeBundles = includeBundles;
        this.excludeBundles = excludeBundles;
        this.bundleMode = bundleMode == null ? BundleMode.DISALLOW : bundleMode;
        this.maxRarities = maxRarities;
        this.maxTypes = maxTypes;
        this.minTypes = minTypes;
        this.stockRules = stockRules == null ? ShopStockRules.empty() : stockRules;
    }

    public String getCycleKey(ZonedDateTime now) {
        return refreshType.getCycleKey(this, now);
    }

    public ZonedDateTime getNextRefresh(ZonedDateTime now) {
        return refreshType.getNextRefresh(this, now);
    }

    /**
     * An empty allowedTypes set means no restriction; otherwise the type is matched upper-cased,
     * so "hat" matches a stored "HAT".
     */
    public boolean allowsType(String type) {
        return allowedTypes.isEmpty() || allowedTypes.contains(type.toUpperCase(Locale.ROOT));
    }

    public boolean hasRarityCap(String rarityKey) {
        return maxRarities.containsKey(rarityKey.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns Integer.MAX_VALUE when no cap is configured, so a caller can compare counts against
     * it without calling hasRarityCap first. Rarity keys are lower-cased, unlike type keys.
     */
    public int getRarityCap(String rarityKey) {
        return maxRarities.getOrDefault(rarityKey.toLowerCase(Locale.ROOT), Integer.MAX_VALUE);
    }

    public boolean hasIncludedCategories() {
        return !includeCategories.isEmpty();
    }

    public boolean includesCategory(String category) {
        return includeCategories.contains(category.toLowerCase(Locale.ROOT));
    }

    public boolean excludesCategory(String category) {
        return excludeCategories.contains(category.toLowerCase(Locale.ROOT));
    }

    public boolean hasIncludedCosmetics() {
        return !includeCosmetics.isEmpty();
    }

    /**
     * Both parts go through ShopCosmeticReference.key, so the set must hold keys built the same
     * way.
     */
    public boolean includesCosmetic(String cosmeticType, String cosmeticId) {
        return includeCosmetics.contains(ShopCosmeticReference.key(cosmeticType, cosmeticId));
    }

    public boolean excludesCosmetic(String cosmeticType, String cosmeticId) {
        return excludeCosmetics.contains(ShopCosmeticReference.key(cosmeticType, cosmeticId));
    }

    public boolean hasIncludedBundles() {
        return !includeBundles.isEmpty();
    }

    public boolean includesBundle(String bundleId) {
        return includeBundles.contains(bundleId.toLowerCase(Locale.ROOT));
    }

    public boolean excludesBundle(String bundleId) {
        return excludeBundles.contains(bundleId.toLowerCase(Locale.ROOT));
    }

    public boolean hasTypeCap(String type) {
        return maxTypes.containsKey(type.toUpperCase(Locale.ROOT));
    }

    /**
     * A type with no entry maps to Integer.MAX_VALUE, which means uncapped; keys are upper-cased
     * as in allowsType.
     */
    public int getTypeCap(String type) {
        return maxTypes.getOrDefault(type.toUpperCase(Locale.ROOT), Integer.MAX_VALUE);
    }

    public boolean hasTypeMinimum(String type) {
        return minTypes.containsKey(type.toUpperCase(Locale.ROOT));
    }

    /**
     * A type with no entry gets a minimum of 0, so groups without minimums impose none.
     */
    public int getTypeMinimum(String type) {
        return minTypes.getOrDefault(type.toUpperCase(Locale.ROOT), 0);
    }
}
