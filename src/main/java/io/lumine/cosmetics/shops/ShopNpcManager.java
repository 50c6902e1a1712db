/*
 * Runs cosmetic shop stands in the world. Each second it works out which offer every shop shows,
 * keeps an invisible Interaction entity at each shop for clicks, and syncs per-player trackers and
 * packet text holograms within 48 blocks. Fixed shops show their configured cosmetic or bundle.
 * Grouped shops share one candidate pool that is drawn from with a Random seeded by group and
 * cycle key, so a cycle always yields the same picks. Remaining stock is tied to a cycle key and
 * offer id, reset when either changes, and saved to YAML together with per-group manual refresh
 * counters. Shop and group ids are lower-cased wherever they are used as map keys.
 */
package io.lumine.cosmetics.shops;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.CosmeticRarity;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;

public class ShopNpcManager extends ReloadableModule<MCCosmeticsPlugin> {

    /**
     * Players count as viewers of shops and holograms only within this many blocks and only in the
     * same world.
     */
    private static final double DEFAULT_VIEW_DISTANCE = 48.0;
    /**
     * Squared once so range checks can compare against Location.distanceSquared without a square
     * root; 48 * 48 = 2304.
     */
    private static final double DEFAULT_VIEW_DISTANCE_SQ = DEFAULT_VIEW_DISTANCE * DEFAULT_VIEW_DISTANCE;
    /**
     * Half-extent of the box searched around a shop's location when looking for an already spawned
     * interaction entity, for example one that persisted through a restart.
     */
    private static final double INTERACTION_SEARCH_RADIUS = 0.5;
    /**
     * Holds manual refresh counters per group. Both files live in the plugin's cosmetics data
     * folder.
     */
    private static final String GROUP_STATE_FILE_NAME = "shop_groups.yml";
    /**
     * Holds per-shop stock under a top-level "stock" section, one entry per lower-cased shop id.
     */
    private static final String SHOP_STATE_FILE_NAME = "shops.yml";
    /**
     * The full scoreboard tag is this prefix followed by the lower-cased shop id, e.g. "mcc_shop:"
     * + "market1".
     */
    private static final String SHOP_INTERACTION_TAG_PREFIX = "mcc_shop:";

    @Getter
    private final ShopNpcSettings settings;
    /**
     * Persistent data key that stores the lower-cased shop id on the interaction entity; a second
     * marker besides the scoreboard tag.
     */
    private final NamespacedKey interactionShopIdKey;
    /**
     * Maps each interaction entity UUID to its shop so handleInteraction can tell shop clicks from
     * other entity clicks.
     */
    private final Map<UUID, ShopNpcDefinition> interactionEntities = Maps.newConcurrentMap();
    /**
     * Reverse lookup from lower-cased shop id to its interaction entity UUID; the two maps are
     * always updated together.
     */
    private final Map<String, UUID> interactionEntityIds = Maps.newConcurrentMap();
    /**
     * Player UUID to (lower-cased shop id to tracker); a player's inner map is dropped on quit or
     * once it becomes empty.
     */
    private final Map<UUID, Map<String, ShopNpcTracker>> playerTrackers = Maps.newConcurrentMap();
    /**
     * Offer holograms keyed by lower-cased shop id.
     */
    private final Map<String, PacketTextDisplay<?>> shopHolograms = Maps.newConcurrentMap();
    /**
     * Countdown holograms keyed by lower-cased group id.
     */
    private final Map<String, PacketTextDisplay<?>> refreshHolograms = Maps.newConcurrentMap();
    /**
     * Resolved offer per lower-cased shop id. refreshOffers rebuilds it as a whole; a shop with no
     * entry shows nothing and refuses clicks.
     */
    private final Map<String, ResolvedShopOffer> currentOffers = Maps.newConcurrentMap();
    /**
     * Cycle key the shop's stock belongs to: "fixed:<id>" for fixed shops or the group's computed
     * key for grouped shops.
     */
    private final Map<String, String> currentShopCycles = Maps.newConcurrentMap();
    /**
     * Maximum stock per shop for its current offer; a missing entry means unlimited stock.
     */
    private final Map<String, Integer> currentMaxStocks = Maps.newConcurrentMap();
    /**
     * Remaining stock per shop, stamped with the cycle key and offer id it was counted for so it
     * can be reset when either changes.
     */
    private final Map<String, ShopStockState> stockStates = Maps.newConcurrentMap();
    /**
     * Cycle keys used by the last resolution. A freshly computed map that differs from this one
     * triggers a re-roll.
     */
    private final Map<String, String> activeGroupCycles = Maps.newConcurrentMap();
    /**
     * Manual refresh counter per group. It is part of the cycle key, so bumping it changes the
     * seed and resets stock.
     */
    private final Map<String, Integer> groupRefreshVersions = Maps.newConcurrentMap();
    /**
     * False after clearRuntime so the first refreshOffers(false) still resolves offers even when
     * cycle keys match.
     */
    private boolean offersInitialized;

    public ShopNpcManager(MCCosmeticsPlugin plugin) {
        super(plugin, false);
        this.settings = new ShopNpcSettings(plugin);
        this.interactionShopIdKey = new NamespacedKey(plugin, "shop_interaction_id");
        // Clicks on any entity pass through handleInteraction, which ignores entities that are not
        // known shop interactions.
        Events.subscribe(PlayerInteractEntityEvent.class).handler(this::handleInteraction).bindWith(this);
        // Quitting players have their trackers terminated so no per-player entries are left
        // behind.
        Events.subscribe(PlayerQuitEvent.class).handler(e -> clearPlayer(e.getPlayer())).bindWith(this);
        // tickViewers runs every 20 ticks, about once a second at the normal tick rate, starting
        // 20 ticks after construction.
        Schedulers.sync().runRepeating(this::tickViewers, 20L, 20L).bindWith(this);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        clearRuntime();
        this.settings.load(plugin);
        this.loadState();
        this.refreshOffers(true);
        this.spawnInteractionEntities();
    }

    @Override
    public void unload() {
        this.saveState();
        this.clearRuntime();
        this.settings.unload();
    }

    /**
     * The definition is persisted first, then a full reload rebuilds entities, offers and
     * holograms so the new shop appears.
     */
    public void createShop(ShopNpcDefinition definition) {
        this.settings.saveShop(definition);
        this.load(this.getPlugin());
    }

    /**
     * Reloads only when settings actually removed the shop, so an unknown id costs no rebuild.
     */
    public boolean removeShop(String id) {
        boolean removed = this.settings.removeShop(id);
        if (removed) {
            this.load(this.getPlugin());
        }
        return removed;
    }

    /**
     * Incrementing the counter changes the group's cycle key. For example, version 2 gives
     * "...:manual:3", which reseeds the group's draw and makes reconcileStockStates refill stock.
     * The counter is saved before the forced refresh so it survives a restart.
     */
    public boolean refreshGroup(String id) {
        var maybeGroup = this.settings.getGroup(id);
        if (maybeGroup.isEmpty()) return false;
        String normalizedId = maybeGroup.get().getId().toLowerCase();
        this.groupRefreshVersions.put(normalizedId, this.groupRefreshVersions.getOrDefault(normalizedId, 0) + 1);
        this.saveState();
        this.refreshOffers(true);
        return true;
    }

    /**
     * Refills the shop to its full max stock for the current cycle and offer. Returns false when
     * the shop has no offer, unlimited stock (no max) or no recorded cycle.
     */
    public boolean restockShop(String id) {
        var maybeShop = this.settings.getShop(id);
        if (maybeShop.isEmpty()) return false;
        var shop = maybeShop.get();
        ResolvedShopOffer offer = this.getCurrentOffer(shop);
        if (offer == null) return false;
        Integer maxStock = this.resolveMaxStock(shop, offer);
        if (maxStock == null) return false;
        String cycleKey = this.currentShopCycles.get(shop.getId().toLowerCase());
        if (cycleKey == null) return false;
        this.stockStates.put(shop.getId().toLowerCase(), new ShopStockState(cycleKey, offer.getId(), maxStock));
        this.saveState();
        this.updateHolograms();
        return true;
    }

    /**
     * Returns how many shops of the group were refilled; grouped shops with unlimited stock or no
     * offer are not counted.
     */
    public int restockGroupShops(String groupId) {
        int count = 0;
        for (var shop : this.settings.getAllShops()) {
            if (shop.isGrouped() && shop.getGroupId().equalsIgnoreCase(groupId) && this.restockShop(shop.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Location changes need a full reload so the interaction entity and hologram can be spawned at
     * the new position.
     */
    public boolean moveShop(String id, Location location) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null) return false;
        if (!this.settings.updateShopLocation(shop.getId(), location)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * Only grouped shops take an allowed-type override, since types only filter the group draw.
     */
    public boolean setShopAllowedTypes(String id, List<String> allowedTypes) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || !shop.isGrouped()) return false;
        if (!this.settings.updateShopAllowedTypes(shop.getId(), allowedTypes)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * The main display node cannot be set through this method; only extra nodes can.
     */
    public boolean setShopDisplayNode(String id, ShopDisplayNode node) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || node == null || node.isMain()) return false;
        if (!this.settings.updateShopDisplayNode(shop.getId(), node)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * The node must exist as a non-main node on the shop before settings are asked to remove it;
     * "main" and blank ids are refused.
     */
    public boolean removeShopDisplayNode(String id, String nodeId) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || nodeId == null || nodeId.isBlank() || "main".equalsIgnoreCase(nodeId)) return false;
        boolean exists = shop.getDisplayNodes().stream().anyMatch(node -> node.getId().equalsIgnoreCase(nodeId) && !node.isMain());
        if (!exists) return false;
        if (!this.settings.removeShopDisplayNode(shop.getId(), nodeId)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * A fixed cosmetic makes the shop non-random; the reload resolves it through the fixed-shop
     * branch of refreshOffers.
     */
    public boolean setShopFixedCosmeticOffer(String id, Cosmetic cosmetic) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || cosmetic == null) return false;

        if (!this.settings.updateShopFixedCosmetic(shop.getId(), cosmetic)) return false;
        this.load(this.getPlugin());
        return true;
    }

    public boolean setShopFixedBundleOffer(String id, ShopBundle bundle) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || bundle == null) return false;

        if (!this.settings.updateShopFixedBundle(shop.getId(), bundle)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * The target group must already exist, otherwise the shop would never receive an offer.
     */
    public boolean setShopGroupedOffer(String id, String groupId, List<String> allowedTypes) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || this.settings.getGroup(groupId).isEmpty()) return false;

        if (!this.settings.updateShopGroupedOffer(shop.getId(), groupId, allowedTypes)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * The mode is handed to settings unchecked; null handling depends on updateShopBundleMode.
     */
    public boolean setShopBundleMode(String id, BundleMode mode) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null) return false;
        if (!this.settings.updateShopBundleMode(shop.getId(), mode)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * New rules take effect through the reload, where reconcileStockStates clamps remaining stock
     * to any lower maximum.
     */
    public boolean setShopStockRules(String id, ShopStockRules stockRules) {
        var shop = this.settings.getShop(id).orElse(null);
        if (shop == null || stockRules == null) return false;
        if (!this.settings.updateShopStockRules(shop.getId(), stockRules)) return false;
        this.load(this.getPlugin());
        return true;
    }

    /**
     * The amount is clamped into 0..max before it is stored. With max 10, an amount of 15 stores
     * 10 and an amount of -3 stores 0. Shops with unlimited stock return false.
     */
    public boolean setRemainingStock(String shopId, int amount) {
        var shop = this.settings.getShop(shopId).orElse(null);
        if (shop == null) return false;
        var offer = this.getCurrentOffer(shop);
        if (offer == null) return false;
        Integer maxStock = this.resolveMaxStock(shop, offer);
        if (maxStock == null) return false;
        String cycleKey = this.currentShopCycles.get(shop.getId().toLowerCase());
        if (cycleKey == null) return false;
        this.stockStates.put(shop.getId().toLowerCase(), new ShopStockState(cycleKey, offer.getId(), Math.min(Math.max(0, amount), maxStock)));
        this.saveState();
        this.updateHolograms();
        return true;
    }

    /**
     * A null result means stock is not tracked for this shop, or the stored state belongs to a
     * different offer, and callers treat it as unlimited.
     */
    public Integer getRemainingStock(String shopId, ResolvedShopOffer offer) {
        if (shopId == null || offer == null) return null;
        var state = this.stockStates.get(shopId.toLowerCase());
        if (state == null || !state.getOfferId().equalsIgnoreCase(offer.getId())) return null;
        return state.getRemaining();
    }

    public ResolvedShopOffer getCurrentOffer(String shopId) {
        return shopId == null ? null : this.currentOffers.get(shopId.toLowerCase());
    }

    public String getCurrentCycle(String shopId) {
        return shopId == null ? null : this.currentShopCycles.get(shopId.toLowerCase());
    }

    public Integer getMaxStock(String shopId) {
        return shopId == null ? null : this.currentMaxStocks.get(shopId.toLowerCase());
    }

    /**
     * Untracked (null) stock always counts as available.
     */
    public boolean hasStock(String shopId, ResolvedShopOffer offer) {
        Integer remaining = this.getRemainingStock(shopId, offer);
        return remaining == null || remaining > 0;
    }

    /**
     * Does nothing when stock is untracked or was counted for another offer. Otherwise it
     * decrements, saves at once so a crash keeps the count, and redraws holograms to show the new
     * number.
     */
    public void consumeStock(String shopId, ResolvedShopOffer offer) {
        if (shopId == null || offer == null) return;
        var state = this.stockStates.get(shopId.toLowerCase());
        if (state == null || !state.getOfferId().equalsIgnoreCase(offer.getId())) return;

        state.decrement();
        this.saveState();
        this.updateHolograms();
    }

    /**
     * Used at load time; holograms are refreshed once after every shop has been checked for its
     * entity.
     */
    private void spawnInteractionEntities() {
        for (ShopNpcDefinition definition : this.settings.getAllShops()) {
            this.ensureInteractionEntity(definition);
        }
        this.updateHolograms();
    }

    /**
     * Runs each second. Offers are re-resolved only when a cycle key changed, and interaction
     * entities are re-checked so removed ones or newly loaded chunks get an entity. For each
     * online player a tracker is dropped when the shop is out of range or has no offer, created
     * when missing, and rebuilt when the offer id or preview signature changed. Otherwise the
     * existing tracker is only synced.
     */
    private void tickViewers() {
        this.refreshOffers(false);
        this.ensureInteractionEntities();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Map<String, ShopNpcTracker> playerEntries = this.playerTrackers.computeIfAbsent(player.getUniqueId(),
                    ignored -> Maps.newConcurrentMap());
            for (ShopNpcDefinition definition : this.settings.getAllShops()) {
                ResolvedShopOffer offer = this.getCurrentOffer(definition);
                // Computed for every shop so a player walking out of range loses the tracker on
                // the next tick.
                boolean shouldBeVisible = this.shouldRender(player, definition);
                ShopNpcTracker existing = playerEntries.get(definition.getId().toLowerCase());
                if (!shouldBeVisible || offer == null) {
                    if (existing != null) {
                        existing.terminate();
                        playerEntries.remove(definition.getId().toLowerCase());
                    }
                    continue;
                }
                if (existing == null) {
                    playerEntries.put(definition.getId().toLowerCase(), new ShopNpcTracker(this.getPlugin(), definition, offer, player));
                    continue;
                }
                // A changed preview signature alone forces a rebuild, since the same bundle can
                // show different preview cosmetics after a new cycle.
                if (!existing.getOffer().getId().equalsIgnoreCase(offer.getId())
                        || !existing.getOffer().getPreviewSignature().equalsIgnoreCase(offer.getPreviewSignature())) {
                    existing.terminate();
                    playerEntries.put(definition.getId().toLowerCase(), new ShopNpcTracker(this.getPlugin(), definition, offer, player));
                    continue;
                }
                existing.syncViewerState();
            }
            // Players near no shop keep no map, so the tracker table only holds players who
            // currently see something.
            if (playerEntries.isEmpty()) {
                this.playerTrackers.remove(player.getUniqueId());
            }
        }
        // Holograms refresh last so they reflect any offers re-resolved at the start of this tick.
        this.tickHolograms();
    }

    /**
     * The shop's world is null-checked before the comparison; the range is the same 48 blocks used
     * for holograms.
     */
    private boolean shouldRender(Player player, ShopNpcDefinition definition) {
        World playerWorld = player.getWorld();
        Location shopLocation = definition.getLocation();
        return shopLocation.getWorld() != null
                && playerWorld.equals(shopLocation.getWorld())
                && player.getLocation().distanceSquared(shopLocation) <= DEFAULT_VIEW_DISTANCE_SQ;
    }

    /**
     * Clicks on unknown entities pass through untouched. Clicks on shop interactions are cancelled
     * first, so even refused clicks consume the event.
     */
    private void handleInteraction(PlayerInteractEntityEvent event) {
        ShopNpcDefinition definition = interactionEntities.get(event.getRightClicked().getUniqueId());
        if (definition == null) {
            return;
        }
        event.setCancelled(true);
        ResolvedShopOffer offer = this.getCurrentOffer(definition);
        if (offer == null) {
            CommandHelper.sendError(event.getPlayer(), MCCLang.get(MCCLang.LangKey.SHOP_UNAVAILABLE));
            return;
        }
        // A negative price marks an offer that cannot be bought.
        if (offer.getPrice() < 0.0) {
            CommandHelper.sendError(event.getPlayer(), MCCLang.get(MCCLang.LangKey.SHOP_CANNOT_PURCHASE));
            return;
        }
        Profile profile = this.getPlugin().getProfiles().getProfile(event.getPlayer());
        if (profile == null) {
            Log.warn("Could not open shop NPC '" + definition.getId() + "' because the player's profile was unavailable.");
            return;
        }
        // Ownership is checked before stock so a player who already owns the offer gets that
        // message and not "out of stock".
        if (this.isOfferOwned(profile, event.getPlayer(), offer)) {
            CommandHelper.sendError(event.getPlayer(), MCCLang.get(MCCLang.LangKey.SHOP_ALREADY_UNLOCKED));
            return;
        }
        if (!this.hasStock(definition.getId(), offer)) {
            CommandHelper.sendError(event.getPlayer(), MCCLang.get(MCCLang.LangKey.SHOP_OUT_OF_STOCK));
            return;
        }
        // The shop id is passed along with the offer so the menu is tied to this specific shop.
        this.getPlugin().getMenuManager().openSingleShop(profile, offer, definition.getId());
    }

    private ResolvedShopOffer getCurrentOffer(ShopNpcDefinition definition) {
        return this.currentOffers.get(definition.getId().toLowerCase());
    }

    /**
     * With force false, the work is skipped unless a group's cycle key moved or offers were never
     * resolved since clearRuntime. Offers are built in a local map, then copied in, then stock is
     * reconciled against them.
     */
    private void refreshOffers(boolean force) {
        Map<String, String> cycleKeys = this.computeCycleKeys();
        if (!force && java.util.Objects.equals(this.activeGroupCycles, cycleKeys) && this.offersInitialized) return;

        this.activeGroupCycles.clear();
        this.activeGroupCycles.putAll(cycleKeys);

        Map<String, ResolvedShopOffer> offers = Maps.newHashMap();
        for (ShopNpcDefinition definition : this.settings.getAllShops()) {
            // Grouped shops are filled by the group loop; non-grouped shops without a fixed offer
            // get no entry and stay inactive.
            if (definition.isGrouped() || !definition.hasFixedOffer()) continue;
            // Fixed shops use a constant cycle key, so their bundle preview seed and stock never
            // roll over on time.
            String cycleKey = "fixed:" + definition.getId().toLowerCase();
            // A configured bundle takes precedence over a cosmetic on fixed shops.
            offers.put(definition.getId().toLowerCase(), this.resolveOffer(definition, definition.getShopBundle() != null ? definition.getShopBundle() : new CosmeticShopOffer(definition.getCosmetic()), cycleKey));
        }
        for (ShopNpcGroup group : this.settings.getAllGroups()) {
            // A grouped shop whose group is not in settings is never visited here and so gets no
            // offer.
            this.resolveGroupOffers(group, cycleKeys.get(group.getId().toLowerCase()), offers);
        }
        this.currentOffers.clear();
        this.currentOffers.putAll(offers);
        this.reconcileStockStates(offers, cycleKeys);
        this.offersInitialized = true;
        this.updateHolograms();
    }

    /**
     * Each key is the group's time-based cycle key plus the manual counter; for example, a cycle
     * key "C" with version 0 becomes "C:manual:0".
     */
    private Map<String, String> computeCycleKeys() {
        Map<String, String> cycleKeys = Maps.newHashMap();
        ZonedDateTime now = ZonedDateTime.now();
        for (ShopNpcGroup group : this.settings.getAllGroups()) {
            String normalizedId = group.getId().toLowerCase();
            int refreshVersion = this.groupRefreshVersions.getOrDefault(normalizedId, 0);
            cycleKeys.put(normalizedId, group.getCycleKey(now) + ":manual:" + refreshVersion);
        }
        return cycleKeys;
    }

    /**
     * Shops of the group are sorted by id so, with the sorted candidate list and the seeded
     * Random, the same shop gets the same offer every time the same cycle is resolved. Each chosen
     * offer leaves the pool, so no two shops of one group show the same offer.
     */
    private void resolveGroupOffers(ShopNpcGroup group, String cycleKey, Map<String, ResolvedShopOffer> offers) {
        List<ShopNpcDefinition> groupedShops = this.settings.getAllShops().stream()
                .filter(ShopNpcDefinition::isGrouped)
                .filter(shop -> group.getId().equalsIgnoreCase(shop.getGroupId()))
                .sorted(Comparator.comparing(ShopNpcDefinition::getId, String.CASE_INSENSITIVE_ORDER))
                .toList();
        if (groupedShops.isEmpty()) {
            return;
        }

        // Seeded per group and cycle so every server picks the same offers for the same cycle
        Random random = new Random((group.getId() + ":" + cycleKey).hashCode());
        // Running totals used to enforce the group's rarity caps and its type caps and minimums as
        // shops are filled in order.
        Map<String, Integer> rarityCounts = Maps.newHashMap();
        Map<String, Integer> typeCounts = Maps.newHashMap();
        List<ShopOffer> remaining = new java.util.ArrayList<>(this.collectCandidates(group));
        if (remaining.isEmpty()) {
            Log.warn("Shop group '" + group.getId() + "' has no eligible purchasable cosmetics to offer.");
            return;
        }

        for (ShopNpcDefinition shop : groupedShops) {
            List<ShopOffer> eligible = remaining.stream()
                    .filter(offer -> this.shopAllowsOffer(group, shop, offer, rarityCounts, typeCounts))
                    .toList();
            // A shop with nothing eligible left gets no offer and is hidden until the next cycle.
            if (eligible.isEmpty()) {
                continue;
            }

            var selected = this.selectOfferForShop(group, eligible, typeCounts, random);
            offers.put(shop.getId().toLowerCase(), this.resolveOffer(shop, selected, cycleKey));
            remaining.remove(selected);

            String rarityKey = selected.getRarityKey();
            rarityCounts.put(rarityKey, rarityCounts.getOrDefault(rarityKey, 0) + 1);
            this.incrementTypeCounts(selected, typeCounts);
        }

        // Minimums are best effort; shortfalls are only logged after every shop was filled.
        List<String> unmetTypes = this.getUnmetMinimumTypes(group, typeCounts);
        if (!unmetTypes.isEmpty()) {
            Log.warn("Shop group '" + group.getId() + "' could not satisfy MinTypes for: " + String.join(", ", unmetTypes) + ".");
        }
    }

    /**
     * Builds the group's draw pool from every registered type, ordered case-insensitively.
     * Cosmetics with a negative price are skipped as not purchasable. Mode ONLY leaves out single
     * cosmetics and mode DISALLOW leaves out bundles. The final sort by id makes the pool order
     * independent of manager iteration order, which keeps seeded draws repeatable.
     */
    private List<ShopOffer> collectCandidates(ShopNpcGroup group) {
        List<String> types = this.getPlugin().getCosmetics().getRegisteredTypes().stream().sorted(String.CASE_INSENSITIVE_ORDER).toList();
        List<ShopOffer> candidates = new java.util.ArrayList<>();

        if (group.getBundleMode() != BundleMode.ONLY) {
            for (String type : types) {
                Optional<MCCosmeticsManager> maybeManager = this.getPlugin().getCosmetics().getManager(type);
                if (maybeManager.isEmpty()) {
                    continue;
                }
                for (Object cosmetic : maybeManager.get().getAllCosmetics()) {
                    // getAllCosmetics yields plain objects, so each is cast to Cosmetic.
                    Cosmetic typedCosmetic = (Cosmetic) cosmetic;
                    if (typedCosmetic.getPrice() < 0.0) {
                        continue;
                    }
                    candidates.add(new CosmeticShopOffer(typedCosmetic));
                }
            }
        }

        if (group.getBundleMode() != BundleMode.DISALLOW) {
            candidates.addAll(this.getPlugin().getShopBundles().getAllBundles().stream()
                    .filter(bundle -> bundle.getPrice() >= 0.0)
                    .toList());
        }
        return candidates.stream()
                .filter(offer -> this.isOfferAllowedByIdFilters(group, offer))
                .sorted(Comparator.comparing(ShopOffer::getId, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    /**
     * Rarities without a cap always pass. With a cap of 1 on a rarity, the first pick raises its
     * count to 1 and 1 < 1 then rejects the rest.
     */
    private boolean canUseOffer(ShopNpcGroup group, ShopOffer offer, Map<String, Integer> rarityCounts) {
        String rarityKey = offer.getRarityKey();
        if (!group.hasRarityCap(rarityKey)) {
            return true;
        }
        return rarityCounts.getOrDefault(rarityKey, 0) < group.getRarityCap(rarityKey);
    }

    /**
     * The shop's effective bundle mode can narrow the group's mode per shop. The checks then run
     * in order: bundle mode, categories, allowed types, rarity cap, type caps.
     */
    private boolean shopAllowsOffer(ShopNpcGroup group, ShopNpcDefinition shop, ShopOffer offer, Map<String, Integer> rarityCounts, Map<String, Integer> typeCounts) {
        var packageMode = shop.getEffectiveBundleMode(group);
        if (packageMode == BundleMode.ONLY && !offer.isBundle()) {
            return false;
        }
        if (packageMode == BundleMode.DISALLOW && offer.isBundle()) {
            return false;
        }
        if (!this.isCategoryEligible(group, offer)) {
            return false;
        }
        if (!this.offerAllowedByTypes(group, shop, offer)) {
            return false;
        }
        if (!this.canUseOffer(group, offer, rarityCounts)) {
            return false;
        }
        return this.respectsTypeCaps(group, offer, typeCounts);
    }

    /**
     * Exclusions win over inclusions, and an empty include list admits everything that is not
     * excluded. Bundle ids are lower-cased before lookup, while cosmetic ids are passed as they
     * are.
     */
    private boolean isOfferAllowedByIdFilters(ShopNpcGroup group, ShopOffer offer) {
        if (offer instanceof CosmeticShopOffer cosmeticOffer) {
            Cosmetic cosmetic = cosmeticOffer.cosmetic();
            if (group.excludesCosmetic(cosmetic.getType(), cosmetic.getId())) {
                return false;
            }
            return !group.hasIncludedCosmetics() || group.includesCosmetic(cosmetic.getType(), cosmetic.getId());
        }
        if (offer instanceof ShopBundle bundle) {
            String bundleId = bundle.getId().toLowerCase();
            if (group.excludesBundle(bundleId)) {
                return false;
            }
            return !group.hasIncludedBundles() || group.includesBundle(bundleId);
        }
        return true;
    }

    /**
     * Each contributed type is checked against its cap. With a HAT cap of 2 and HAT already at 2,
     * a hat adds 1 for 3 and is rejected; a bundle holding a hat is rejected the same way.
     */
    private boolean respectsTypeCaps(ShopNpcGroup group, ShopOffer offer, Map<String, Integer> typeCounts) {
        for (var entry : this.getOfferTypeContributions(offer).entrySet()) {
            String type = entry.getKey();
            if (!group.hasTypeCap(type)) {
                continue;
            }
            int next = typeCounts.getOrDefault(type, 0) + entry.getValue();
            if (next > group.getTypeCap(type)) {
                return false;
            }
        }
        return true;
    }

    private void incrementTypeCounts(ShopOffer offer, Map<String, Integer> typeCounts) {
        for (var entry : this.getOfferTypeContributions(offer).entrySet()) {
            typeCounts.put(entry.getKey(), typeCounts.getOrDefault(entry.getKey(), 0) + entry.getValue());
        }
    }

    /**
     * While any minimum type is short, offers that add to a short type are preferred; if none do,
     * the draw falls back to every eligible offer so the shop is not left empty.
     */
    private ShopOffer selectOfferForShop(ShopNpcGroup group, List<ShopOffer> eligible, Map<String, Integer> typeCounts, Random random) {
        List<String> unmetTypes = this.getUnmetMinimumTypes(group, typeCounts);
        if (unmetTypes.isEmpty()) {
            return this.selectWeighted(eligible, random);
        }

        List<ShopOffer> prioritized = eligible.stream()
                .filter(offer -> this.contributesToAnyType(offer, unmetTypes))
                .toList();
        if (!prioritized.isEmpty()) {
            return this.selectWeighted(prioritized, random);
        }
        return this.selectWeighted(eligible, random);
    }

    /**
     * A cosmetic counts 1 for its own type. A bundle counts 1 per distinct type it holds, however
     * many cosmetics of that type it has. Keys are upper-cased with Locale.ROOT.
     */
    private Map<String, Integer> getOfferTypeContributions(ShopOffer offer) {
        Map<String, Integer> contributions = Maps.newHashMap();
        if (offer instanceof CosmeticShopOffer cosmeticOffer) {
            contributions.put(cosmeticOffer.cosmetic().getType().toUpperCase(java.util.Locale.ROOT), 1);
            return contributions;
        }
        if (offer instanceof ShopBundle shopBundle) {
            for (String type : shopBundle.getContents().keySet()) {
                contributions.put(type.toUpperCase(java.util.Locale.ROOT), 1);
            }
        }
        return contributions;
    }

    /**
     * Returns the minimum-type keys whose count is still below their target; with EMOTE minimum 2
     * and one emote placed, EMOTE is returned.
     */
    private List<String> getUnmetMinimumTypes(ShopNpcGroup group, Map<String, Integer> typeCounts) {
        List<String> unmet = new java.util.ArrayList<>();
        for (var entry : group.getMinTypes().entrySet()) {
            String type = entry.getKey();
            if (typeCounts.getOrDefault(type, 0) < entry.getValue()) {
                unmet.add(type);
            }
        }
        return unmet;
    }

    private boolean contributesToAnyType(ShopOffer offer, List<String> types) {
        Map<String, Integer> contributions = this.getOfferTypeContributions(offer);
        for (String type : types) {
            if (contributions.containsKey(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any category that is disabled globally or excluded by the group rejects the offer. If the
     * group lists included categories, at least one must match, so an offer with no categories
     * then fails.
     */
    private boolean isCategoryEligible(ShopNpcGroup group, ShopOffer offer) {
        Set<String> categories = offer.getCategories();
        for (String category : categories) {
            if (!this.getPlugin().getConfiguration().isCategoryEnabled(category)) {
                return false;
            }
            if (group.excludesCategory(category)) {
                return false;
            }
        }

        if (!group.hasIncludedCategories()) {
            return true;
        }

        for (String category : categories) {
            if (group.includesCategory(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A shop's type override replaces the group's types. A bundle passes if it holds any allowed
     * type, and an empty allowed set admits every bundle.
     */
    private boolean offerAllowedByTypes(ShopNpcGroup group, ShopNpcDefinition shop, ShopOffer offer) {
        if (offer instanceof CosmeticShopOffer cosmeticOffer) {
            String type = cosmeticOffer.cosmetic().getType();
            if (shop.hasAllowedTypeOverride()) {
                return shop.allowsType(type);
            }
            return group.allowsType(type);
        }
        if (offer instanceof ShopBundle shopBundle) {
            Set<String> allowedTypes = shop.hasAllowedTypeOverride() ? shop.getAllowedTypes() : group.getAllowedTypes();
            if (allowedTypes.isEmpty()) {
                return true;
            }
            for (String type : allowedTypes) {
                if (shopBundle.containsType(type)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Cumulative weighted roll over positive weights. With A=1 and B=3 the total is 4; a roll of
     * 2.5 misses A (2.5 > 1, leaving 1.5) and lands on B. If no weight is positive, or rounding
     * lets the roll pass the last item, one item is picked uniformly. Callers only pass non-empty
     * lists, since nextInt(0) throws.
     */
    private ShopOffer selectWeighted(List<ShopOffer> cosmetics, Random random) {
        double totalWeight = 0.0;
        for (ShopOffer offer : cosmetics) {
            if (offer.getWeight() > 0.0) {totalWeight += offer.getWeight();}
        }
        if (totalWeight > 0.0) {
            double roll = random.nextDouble() * totalWeight;
            for (ShopOffer offer : cosmetics) {
                if (offer.getWeight() <= 0.0) {continue;}
                if (roll <= offer.getWeight()) {return offer;}
                roll -= offer.getWeight();
            }
        }
        return cosmetics.get(random.nextInt(cosmetics.size()));
    }

    /**
     * Single cosmetics preview themselves. Bundles draw one cosmetic per type with a Random seeded
     * by shop, offer and cycle, so the preview stays stable for the whole cycle. The first preview
     * is a random mannequin-capable cosmetic, else the highest-priority other one. The rest fill
     * the display nodes with mannequin-capable ones first. Example with capacity 3 and hat, back,
     * pet, spray drawn: if hat is picked first, the rest are back then pet (priority 1), and the
     * previews are hat, back, pet.
     */
    private ResolvedShopOffer resolveOffer(ShopNpcDefinition definition, ShopOffer offer, String cycleKey) {
        if (offer instanceof CosmeticShopOffer cosmeticOffer) {
            return new ResolvedShopOffer(offer, List.of(cosmeticOffer.cosmetic()));
        }
        Random random = new Random((definition.getId() + ":" + offer.getId() + ":" + cycleKey).hashCode());
        ShopBundle shopBundle = (ShopBundle) offer;
        // One preview per display node, but at least one even when the shop has no nodes.
        int capacity = Math.max(1, definition.getDisplayNodes().size());
        List<Cosmetic> selected = new java.util.ArrayList<>();
        java.util.ArrayList<String> types = new java.util.ArrayList<>(shopBundle.getContents().keySet());
        types.sort(String.CASE_INSENSITIVE_ORDER);
        // One random cosmetic per bundle type is picked as a preview candidate
        for (String type : types) {
            List<Cosmetic> cosmetics = shopBundle.getContents().get(type);
            if (cosmetics == null || cosmetics.isEmpty()) continue;
            selected.add(cosmetics.get(random.nextInt(cosmetics.size())));
        }

        List<Cosmetic> mannequinCapable = selected.stream()
            .filter(this::isMannequinPreview)
            .sorted(Comparator.comparing(Cosmetic::getType, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Cosmetic::getId, String.CASE_INSENSITIVE_ORDER))
            .collect(java.util.stream.Collectors.toCollection(java.util.ArrayList::new));

        List<Cosmetic> remaining = selected.stream()
            .filter(cosmetic -> !mannequinCapable.contains(cosmetic))
            .sorted(Comparator.comparingInt(this::getPreviewPriority)
                .thenComparing(Cosmetic::getType, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Cosmetic::getId, String.CASE_INSENSITIVE_ORDER))
            .collect(java.util.stream.Collectors.toCollection(java.util.ArrayList::new));

        List<Cosmetic> previews = new java.util.ArrayList<>();
        if (!mannequinCapable.isEmpty()) {
            previews.add(mannequinCapable.remove(random.nextInt(mannequinCapable.size())));
        } else if (!remaining.isEmpty()) {
            previews.add(remaining.remove(0));
        }
        // Leftover mannequin-capable cosmetics go ahead of the priority-sorted others.
        remaining.addAll(0, mannequinCapable);
        for (Cosmetic cosmetic : remaining) {
            if (previews.size() >= capacity) break;
            previews.add(cosmetic);
        }
        return new ResolvedShopOffer(offer, previews);
    }

    /**
     * Types are compared upper-cased, so "hat" and "HAT" both qualify.
     */
    private boolean isMannequinPreview(Cosmetic cosmetic) {
        return switch (cosmetic.getType().toUpperCase()) {
            case "HAT", "BACK", "ACCESSORY", "OFFHAND", "EFFECT", "CHESTPLATE", "LEGGINGS", "BOOTS" -> true;
            default -> false;
        };
    }

    /**
     * Lower values sort first among non-mannequin previews; any unlisted type gets 4 and comes
     * last.
     */
    private int getPreviewPriority(Cosmetic cosmetic) {
        return switch (cosmetic.getType().toUpperCase()) {
            case "PET", "MOUNT" -> 1;
            case "CHATCOLOR", "SHOUTCOLOR", "STICKER", "EMOTE", "EMOTES" -> 2;
            case "SPRAY" -> 3;
            default -> 4;
        };
    }

    /**
     * A cosmetic counts as owned if the profile unlocked it or the player holds its permission.
     * The permission path is skipped for operators because Bukkit grants them permissions by
     * default, which would mark every offer as owned. A bundle is owned only when every cosmetic
     * in it is owned, so an empty bundle counts as owned.
     */
    private boolean isOfferOwned(Profile profile, Player player, ResolvedShopOffer offer) {
        if (!offer.isBundle()) {
            Cosmetic cosmetic = offer.getPrimaryPreview();
            return cosmetic != null && (profile.isUnlocked(cosmetic) || (!player.isOp() && player.hasPermission(cosmetic.getPermission())));
        }
        for (var cosmetic : offer.getBundleOffer().getAllCosmetics()) {
            boolean owned = profile.isUnlocked(cosmetic) || (!player.isOp() && player.hasPermission(cosmetic.getPermission()));
            if (!owned) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trackers are terminated after their map is detached so the tick loop cannot reuse them.
     */
    private void clearPlayer(Player player) {
        Map<String, ShopNpcTracker> trackers = this.playerTrackers.remove(player.getUniqueId());
        if (trackers == null) return;
        trackers.values().forEach(ShopNpcTracker::terminate);
        trackers.clear();
    }

    /**
     * Removes shop interaction entities that can still be found as interaction entities and
     * forgets the rest. Offers, cycles, stock and holograms are dropped; refresh counters stay and
     * are reloaded by loadState.
     */
    private void clearRuntime() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            this.clearPlayer(player);
        }
        for (UUID uuid : interactionEntities.keySet()) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity == null || entity.getType() != EntityType.INTERACTION) continue;
            entity.remove();
        }
        this.interactionEntities.clear();
        this.interactionEntityIds.clear();
        this.clearShopHolograms();
        this.clearRefreshHolograms();
        this.currentOffers.clear();
        this.currentShopCycles.clear();
        this.currentMaxStocks.clear();
        this.stockStates.clear();
        this.activeGroupCycles.clear();
        this.offersInitialized = false;
    }

    /**
     * When holograms are disabled in config every existing one is destroyed. Otherwise each shop
     * with an offer gets an offer hologram, and each group with a configured location gets a
     * countdown hologram.
     */
    private void updateHolograms() {
        if (!this.getPlugin().getConfiguration().areShopHologramsEnabled()) {
            this.clearShopHolograms();
            this.clearRefreshHolograms();
            return;
        }

        for (ShopNpcDefinition definition : this.settings.getAllShops()) {
            ResolvedShopOffer offer = this.getCurrentOffer(definition);
            if (offer == null) {
                this.removeShopHologram(definition.getId());
                continue;
            }
            this.spawnOrUpdateHologram(definition, offer);
        }

        for (ShopNpcGroup group : this.settings.getAllGroups()) {
            if (group.getRefreshHologramLocation() == null) {
                this.removeRefreshHologram(group.getId());
                continue;
            }
            this.spawnOrUpdateRefreshHologram(group);
        }
    }

    /**
     * Keys are copied first because removeShopHologram removes entries from the same map.
     */
    private void clearShopHolograms() {
        for (String shopId : new java.util.ArrayList<>(this.shopHolograms.keySet())) {
            this.removeShopHologram(shopId);
        }
    }

    private void clearRefreshHolograms() {
        for (String groupId : new java.util.ArrayList<>(this.refreshHolograms.keySet())) {
            this.removeRefreshHologram(groupId);
        }
    }

    /**
     * Offer holograms only recompute who sees them. Countdown holograms also rebuild their text
     * each second so the countdown ticks.
     */
    private void tickHolograms() {
        for (PacketTextDisplay<?> display : this.shopHolograms.values()) {
            display.getRenderer().updateRenderedPlayers();
        }

        for (ShopNpcGroup group : this.settings.getAllGroups()) {
            PacketTextDisplay<?> display = this.refreshHolograms.get(group.getId().toLowerCase());
            if (display == null) {
                continue;
            }
            display.setTextComponent(this.buildRefreshHologramText(group));
            display.getRenderer().updateRenderedPlayers();
            display.getRenderer().update();
        }
    }

    /**
     * The hologram sits above the shop by the configured height. An existing display is updated in
     * place; otherwise a new one is built and spawned for the players returned by
     * getHologramViewers for this location.
     */
    private void spawnOrUpdateHologram(ShopNpcDefinition definition, ResolvedShopOffer offer) {
        Location location = this.getHologramLocation(definition.getLocation());
        if (location.getWorld() == null) {
            this.removeShopHologram(definition.getId());
            return;
        }
        Component component = this.buildShopHologramText(definition, offer);
        PacketTextDisplay<?> existing = this.getShopHologram(definition.getId());
        if (existing != null) {
            existing.setTextComponent(component);
            existing.getRenderer().updateRenderedPlayers();
            existing.getRenderer().update();
            return;
        }

        // Center billboarding keeps the text facing each viewer, and brightness 15 keeps it
        // readable in the dark.
        PacketTextDisplay<?> display = PacketTextDisplay.create()
                .textComponent(component)
                .scale(new io.lumine.mythic.api.adapters.AbstractVector(1, 1, 1))
                .billboard(org.bukkit.entity.Display.Billboard.CENTER)
                .brightness(15)
                .build(io.lumine.mythic.bukkit.BukkitAdapter.adapt(location));
        display.getRenderer().spawn(() -> this.getHologramViewers(location));
        this.shopHolograms.put(definition.getId().toLowerCase(), display);
    }

    /**
     * Same flow as the offer hologram but at the group's own refresh location, with the countdown
     * text.
     */
    private void spawnOrUpdateRefreshHologram(ShopNpcGroup group) {
        Location location = group.getRefreshHologramLocation();
        if (location == null || location.getWorld() == null) {
            this.removeRefreshHologram(group.getId());
            return;
        }
        Component component = this.buildRefreshHologramText(group);
        PacketTextDisplay<?> existing = this.refreshHolograms.get(group.getId().toLowerCase());
        if (existing != null) {
            existing.setTextComponent(component);
            existing.getRenderer().updateRenderedPlayers();
            existing.getRenderer().update();
            return;
        }

        PacketTextDisplay<?> display = PacketTextDisplay.create()
                .textComponent(component)
                .scale(new io.lumine.mythic.api.adapters.AbstractVector(1, 1, 1))
                .billboard(org.bukkit.entity.Display.Billboard.CENTER)
                .brightness(15)
                .build(io.lumine.mythic.bukkit.BukkitAdapter.adapt(location));
        display.getRenderer().spawn(() -> this.getHologramViewers(location));
        this.refreshHolograms.put(group.getId().toLowerCase(), display);
    }

    /**
     * The location's world is assumed non-null; both callers check it before spawning. Only
     * players in that world within 48 blocks are returned.
     */
    private List<AbstractPlayer> getHologramViewers(Location location) {
        World world = location.getWorld();
        java.util.ArrayList<AbstractPlayer> viewers = new java.util.ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!world.equals(player.getWorld())) {
                continue;
            }
            if (player.getLocation().distanceSquared(location) > DEFAULT_VIEW_DISTANCE_SQ) {
                continue;
            }
            viewers.add(io.lumine.mythic.bukkit.BukkitAdapter.adapt(player));
        }
        return viewers;
    }

    private void removeShopHologram(String shopId) {
        PacketTextDisplay<?> display = this.shopHolograms.remove(shopId.toLowerCase());
        if (display == null) {
            return;
        }
        display.destroy();
    }

    private void removeRefreshHologram(String groupId) {
        PacketTextDisplay<?> display = this.refreshHolograms.remove(groupId.toLowerCase());
        if (display == null) {
            return;
        }
        display.destroy();
    }

    private PacketTextDisplay<?> getShopHologram(String shopId) {
        return this.shopHolograms.get(shopId.toLowerCase());
    }

    /**
     * Cloned so adding the height does not move the shop's own location.
     */
    private Location getHologramLocation(Location base) {
        return base.clone().add(0.0, this.getPlugin().getConfiguration().getShopHologramHeight(), 0.0);
    }

    /**
     * Each configured line may start with a {has-...} guard that drops the line when its data is
     * missing. Surviving lines have the guard stripped, then their placeholders filled. For
     * example, "{has-stock}Stock: {stock}/{stock_max}" is skipped for unlimited stock and
     * otherwise renders as "Stock: 3/10".
     */
    private Component buildShopHologramText(ShopNpcDefinition definition, ResolvedShopOffer offer) {
        List<String> lines = new java.util.ArrayList<>();
        CosmeticRarity rarity = this.getRarity(offer.getOffer());
        String group = this.getGroupDisplay(definition);
        String type = this.getOfferTypeDisplay(offer);
        String category = this.getPrimaryCategoryDisplay(offer.getOffer());
        Integer remainingStock = this.getRemainingStock(definition.getId(), offer);
        Integer maxStock = this.getMaxStock(definition.getId());
        for (String line : this.getPlugin().getConfiguration().getShopHologramLines()) {
            if (shouldSkipShopHologramLine(line, definition, offer, remainingStock, maxStock, offer.getPrice())) continue;
            lines.add(stripShopHologramPrefixes(line)
                    .replace("{name}", offer.getDisplay())
                    .replace("{bundle}", offer.isBundle() ? offer.getDisplay() : "")
                    .replace("{contents_count}", String.valueOf(this.getBundleContentsCount(offer)))
                    .replace("{bundle_types}", this.getBundleTypeSummary(offer))
                    .replace("{type}", type)
                    .replace("{category}", category)
                    .replace("{rarity}", this.formatRarity(rarity))
                    .replace("{group}", group)
                    .replace("{price}", this.getPlugin().getCurrencyService().formatWithName(offer.getPrice()))
                    .replace("{stock}", this.formatStock(remainingStock))
                    .replace("{stock_max}", this.formatStock(maxStock))
                    .replace("{status}", this.getStockStatus(remainingStock)));
        }
        return Text.parse(String.join("\n", lines));
    }

    private String getOfferTypeDisplay(ResolvedShopOffer offer) {
        if (offer.isBundle()) {
            return MCCLang.get(MCCLang.LangKey.SHOP_BUNDLE_TYPE);
        }
        return offer.getPrimaryPreview() == null ? "" : this.prettifyType(offer.getPrimaryPreview().getType());
    }

    /**
     * Guards are recognized only at the very start of a line. A stock line needs both a remaining
     * and a max value, and a price line is hidden for negative, unbuyable prices.
     */
    private boolean shouldSkipShopHologramLine(String line, ShopNpcDefinition definition, ResolvedShopOffer offer, Integer remainingStock, Integer maxStock, double price) {
        if (line.startsWith("{has-stock}") && (maxStock == null || remainingStock == null)) return true;
        if (line.startsWith("{has-price}") && price < 0.0) return true;
        if (line.startsWith("{has-group}") && !definition.isGrouped()) return true;
        if (line.startsWith("{has-category}") && offer.getOffer().getCategories().isEmpty()) return true;
        if (line.startsWith("{has-bundle}") && !offer.isBundle()) return true;
        return false;
    }

    /**
     * Only the first matching guard is removed, so a line carries at most one effective guard.
     */
    private String stripShopHologramPrefixes(String line) {
        if (line.startsWith("{has-stock}")) return line.substring("{has-stock}".length());
        if (line.startsWith("{has-price}")) return line.substring("{has-price}".length());
        if (line.startsWith("{has-group}")) return line.substring("{has-group}".length());
        if (line.startsWith("{has-category}")) return line.substring("{has-category}".length());
        if (line.startsWith("{has-bundle}")) return line.substring("{has-bundle}".length());
        return line;
    }

    /**
     * Remaining time comes from now up to the group's next refresh; a refresh already past shows
     * "0s" because formatCountdown clamps negatives.
     */
    private Component buildRefreshHologramText(ShopNpcGroup group) {
        ZonedDateTime nextRefresh = group.getNextRefresh(ZonedDateTime.now());
        String countdown = this.formatCountdown(java.time.Duration.between(ZonedDateTime.now(), nextRefresh));
        String nextRefreshString = nextRefresh.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        List<String> lines = new java.util.ArrayList<>();
        for (String line : this.getPlugin().getConfiguration().getShopRefreshHologramLines()) {
            lines.add(line
                    .replace("{group}", group.getDisplay())
                    .replace("{next_refresh}", nextRefreshString)
                    .replace("{countdown}", countdown));
        }
        return Text.parse(String.join("\n", lines));
    }

    /**
     * If the group is missing from settings, its raw id is shown.
     */
    private String getGroupDisplay(ShopNpcDefinition definition) {
        if (!definition.isGrouped()) {
            return "";
        }
        return this.settings.getGroup(definition.getGroupId())
                .map(ShopNpcGroup::getDisplay)
                .orElse(definition.getGroupId());
    }

    /**
     * Splits on underscores and whitespace and capitalizes each word, so "CHAT_COLOR" becomes
     * "Chat Color". Empty pieces, such as one from a leading underscore, are skipped.
     */
    private String prettifyType(String type) {
        String[] words = type.toLowerCase().split("[_\\s]+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * A cosmetic that is not an AbstractCosmetic, or any other offer kind, falls back to the
     * configured default rarity.
     */
    private CosmeticRarity getRarity(ShopOffer offer) {
        if (offer instanceof CosmeticShopOffer cosmeticOffer && cosmeticOffer.cosmetic() instanceof AbstractCosmetic abstractCosmetic) {
            return abstractCosmetic.getRarity();
        } else if (offer instanceof ShopBundle shopBundle) {
            return shopBundle.getRarity();
        }
        return this.getPlugin().getConfiguration().getDefaultRarity();
    }

    /**
     * A rarity with no display text is shown as its key prettified, e.g. "very_rare" as "Very
     * Rare".
     */
    private String formatRarity(CosmeticRarity rarity) {
        if (rarity.getDisplay() == null || rarity.getDisplay().isBlank()) {
            return this.prettifyType(rarity.getKey());
        }
        return rarity.getDisplay();
    }

    /**
     * Uses whichever category the offer's set yields first.
     */
    private String getPrimaryCategoryDisplay(ShopOffer offer) {
        Iterator<String> iterator = offer.getCategories().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        return this.getPlugin().getConfiguration().getCategory(iterator.next()).getDisplay();
    }

    private int getBundleContentsCount(ResolvedShopOffer offer) {
        return offer.isBundle() ? offer.getBundleOffer().getAllCosmetics().size() : 0;
    }

    private String getBundleTypeSummary(ResolvedShopOffer offer) {
        if (!offer.isBundle()) {
            return "";
        }
        return offer.getBundleOffer().getContents().keySet().stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .map(this::prettifyType)
                .collect(java.util.stream.Collectors.joining(", "));
    }

    /**
     * Days drop seconds, and smaller units are omitted once larger ones are zero. 90061 s gives
     * "1d 1h 1m", 3725 s gives "1h 2m 5s", and 45 s gives "45s".
     */
    private String formatCountdown(Duration duration) {
        if (duration.isNegative()) {
            duration = Duration.ZERO;
        }
        long totalSeconds = duration.getSeconds();
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        if (days > 0L) {
            return days + "d " + hours + "h " + minutes + "m";
        }
        if (hours > 0L) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0L) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    /**
     * For each shop with an offer and a max stock, existing stock is kept only when both its cycle
     * key and offer id still match; otherwise it restarts full. If the max dropped, stock is
     * clamped, e.g. saved 8 with a new max of 5 becomes 5. Shops with no offer or unlimited stock
     * lose their state. The cycle and max caches are replaced as a whole at the end.
     */
    private void reconcileStockStates(Map<String, ResolvedShopOffer> offers, Map<String, String> cycleKeys) {
        Map<String, String> resolvedCycles = Maps.newHashMap();
        Map<String, Integer> resolvedMaxStocks = Maps.newHashMap();
        for (ShopNpcDefinition definition : this.settings.getAllShops()) {
            String normalizedShopId = definition.getId().toLowerCase();
            ResolvedShopOffer offer = offers.get(normalizedShopId);
            if (offer == null) {
                this.stockStates.remove(normalizedShopId);
                continue;
            }
            // A grouped shop with no computed key for its group falls back to "group".
            String cycleKey = definition.isGrouped() ? cycleKeys.getOrDefault(definition.getGroupId().toLowerCase(), "group") : "fixed:" + definition.getId().toLowerCase();
            resolvedCycles.put(normalizedShopId, cycleKey);
            Integer maxStock = this.resolveMaxStock(definition, offer);
            if (maxStock == null) {
                this.stockStates.remove(normalizedShopId);
                continue;
            }
            resolvedMaxStocks.put(normalizedShopId, maxStock);
            ShopStockState existing = this.stockStates.get(normalizedShopId);
            if (existing == null || !existing.getCycleKey().equals(cycleKey) || !existing.getOfferId().equalsIgnoreCase(offer.getId())) {
                this.stockStates.put(normalizedShopId, new ShopStockState(cycleKey, offer.getId(), maxStock));
            } else if (existing.getRemaining() > maxStock) {
                existing.setRemaining(maxStock);
            }
        }
        this.currentShopCycles.clear();
        this.currentShopCycles.putAll(resolvedCycles);
        this.currentMaxStocks.clear();
        this.currentMaxStocks.putAll(resolvedMaxStocks);
    }

    /**
     * The shop's own rules win; a grouped shop falls back to its group's rules. Null means
     * unlimited.
     */
    private Integer resolveMaxStock(ShopNpcDefinition definition, ResolvedShopOffer offer) {
        Integer shopStock = this.resolveStockFromRules(definition.getStockRules(), offer);
        if (shopStock != null) return shopStock;
        if (definition.isGrouped()) {
            ShopNpcGroup group = this.settings.getGroup(definition.getGroupId()).orElse(null);
            if (group != null) {
                return this.resolveStockFromRules(group.getStockRules(), offer);
            }
        }
        return null;
    }

    /**
     * Bundles always use the default stock. Single cosmetics are resolved against their preview
     * cosmetic, and no preview means unlimited.
     */
    private Integer resolveStockFromRules(ShopStockRules rules, ResolvedShopOffer offer) {
        if (offer.isBundle()) {
            return rules.getDefaultStock();
        }
        return offer.getPrimaryPreview() == null ? null : rules.resolve(offer.getPrimaryPreview());
    }

    private String formatStock(Integer stock) {
        return stock == null ? "Unlimited" : String.valueOf(stock);
    }

    /**
     * Unlimited (null) stock is shown as in stock; only zero or less reads as sold out.
     */
    private String getStockStatus(Integer stock) {
        if (stock != null && stock <= 0) return MCCLang.get(MCCLang.LangKey.SHOP_SOLD_OUT);
        return MCCLang.get(MCCLang.LangKey.SHOP_IN_STOCK);
    }

    /**
     * Counters for groups missing from settings, and counters of zero or less, are ignored. A
     * stock entry needs a cycle, an offer id and a remaining count of at least 0; otherwise it is
     * skipped. A missing "remaining" reads as -1 and is dropped.
     */
    private void loadState() {
        this.groupRefreshVersions.clear();
        this.stockStates.clear();
        File groupStateFile = this.getGroupStateFile();
        if (groupStateFile.exists()) {
            YamlConfiguration groupConfig = YamlConfiguration.loadConfiguration(groupStateFile);
            for (String key : groupConfig.getKeys(false)) {
                var maybeGroup = this.settings.getGroup(key);
                if (maybeGroup.isEmpty()) {
                    continue;
                }
                int version = Math.max(0, groupConfig.getInt(key, 0));
                if (version > 0) {
                    this.groupRefreshVersions.put(maybeGroup.get().getId().toLowerCase(), version);
                }
            }
        }
        File shopStateFile = this.getShopStateFile();
        if (!shopStateFile.exists()) return;
        YamlConfiguration shopConfig = YamlConfiguration.loadConfiguration(shopStateFile);
        ConfigurationSection stockSection = shopConfig.getConfigurationSection("stock");
        if (stockSection == null) return;
        for (String shopId : stockSection.getKeys(false)) {
            String cycleKey = stockSection.getString(shopId + ".cycle", null);
            // The offer id is read from "offer", else from "cosmetic".
            String cosmeticId = stockSection.getString(shopId + ".offer", stockSection.getString(shopId + ".cosmetic", null));
            int remaining = stockSection.getInt(shopId + ".remaining", -1);
            if (cycleKey == null || cosmeticId == null || remaining < 0) continue;
            this.stockStates.put(shopId.toLowerCase(), new ShopStockState(cycleKey, cosmeticId, remaining));
        }
    }

    /**
     * Rewrites both files in full from memory and creates the data folder when needed. Only
     * counters above zero are written. Save failures are logged and not rethrown, so callers carry
     * on with unsaved state.
     */
    private void saveState() {
        File groupStateFile = this.getGroupStateFile();
        File parent = groupStateFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        YamlConfiguration groupConfig = new YamlConfiguration();
        for (ShopNpcGroup group : this.settings.getAllGroups()) {
            Integer version = this.groupRefreshVersions.getOrDefault(group.getId().toLowerCase(), 0);
            if (version > 0) {
                groupConfig.set(group.getId(), version);
            }
        }
        try {
            groupConfig.save(groupStateFile);
        } catch (IOException ex) {
            Log.warn("Could not save cosmetic shop group state.");
        }
        YamlConfiguration shopConfig = new YamlConfiguration();
        for (var entry : this.stockStates.entrySet()) {
            ShopStockState state = entry.getValue();
            shopConfig.set("stock." + entry.getKey() + ".cycle", state.getCycleKey());
            shopConfig.set("stock." + entry.getKey() + ".offer", state.getOfferId());
            // Setting the key to null keeps only "offer" as the id field in the saved entry.
            shopConfig.set("stock." + entry.getKey() + ".cosmetic", null);
            shopConfig.set("stock." + entry.getKey() + ".remaining", state.getRemaining());
        }
        try {
            shopConfig.save(this.getShopStateFile());
        } catch (IOException ex) {
            Log.warn("Could not save cosmetic shop state.");
        }
    }

    private File getGroupStateFile() {
        return new File(this.getPlugin().getCosmeticsDataFolder(), GROUP_STATE_FILE_NAME);
    }

    private File getShopStateFile() {
        return new File(this.getPlugin().getCosmeticsDataFolder(), SHOP_STATE_FILE_NAME);
    }

    /**
     * Called every second so shops whose chunks load later still get their entity.
     */
    private void ensureInteractionEntities() {
        for (ShopNpcDefinition definition : this.settings.getAllShops()) {
            this.ensureInteractionEntity(definition);
        }
    }

    /**
     * Runs on the scheduler for the shop's region and does nothing while the chunk is unloaded. A
     * still valid known entity is kept. Otherwise a nearby entity carrying this shop's marker is
     * adopted, for example one that persisted through a restart, and any extra marked entities are
     * removed. Only when none exists is the stale id forgotten and a new entity spawned.
     */
    private void ensureInteractionEntity(ShopNpcDefinition definition) {
        String normalizedId = definition.getId().toLowerCase();
        Location location = definition.getLocation();
        World world = location.getWorld();
        if (world == null) {
            return;
        }
        Schedulers.runOnRegion(location, () -> {
            if (!location.isChunkLoaded()) {
                return;
            }
            UUID existingId = this.interactionEntityIds.get(normalizedId);
            if (existingId != null) {
                Entity existing = Bukkit.getEntity(existingId);
                if (existing != null && existing.getType() == EntityType.INTERACTION) {
                    return;
                }
            }
            Collection<Entity> existingInteractions = world.getNearbyEntities(location, INTERACTION_SEARCH_RADIUS, INTERACTION_SEARCH_RADIUS, INTERACTION_SEARCH_RADIUS,
                entity -> entity.getType() == EntityType.INTERACTION && this.hasInteractionMarker(entity, normalizedId));
            if (!existingInteractions.isEmpty()) {
                Iterator<Entity> iterator = existingInteractions.iterator();
                // The first match becomes the shop's entity; the others are duplicates and are
                // deleted so a click maps to one shop entity.
                Entity primary = iterator.next();
                this.interactionEntities.put(primary.getUniqueId(), definition);
                this.interactionEntityIds.put(normalizedId, primary.getUniqueId());
                while (iterator.hasNext()) {
                    Entity duplicate = iterator.next();
                    this.interactionEntities.remove(duplicate.getUniqueId());
                    duplicate.remove();
                }
                return;
            }
            if (existingId != null) {
                this.interactionEntityIds.remove(normalizedId);
                this.interactionEntities.remove(existingId);
            }
            // Properties are applied in the spawn callback, so the entity is configured as it is
            // created. The 0.8 by 1.95 box is about a player's size. It is persistent so it is
            // saved with the chunk and found again by the marker search.
            Interaction interaction = world.spawn(location, Interaction.class, entity -> {
                entity.setInteractionWidth(0.8F);
                entity.setInteractionHeight(1.95F);
                entity.setResponsive(true);
                entity.setPersistent(true);
                entity.setInvulnerable(true);
                entity.customName(null);
                entity.addScoreboardTag(getInteractionTag(normalizedId));
                // Both the scoreboard tag and the data key are written, so either marker can
                // identify the entity later.
                entity.getPersistentDataContainer().set(this.interactionShopIdKey, PersistentDataType.STRING, normalizedId);
            });
            this.interactionEntities.put(interaction.getUniqueId(), definition);
            this.interactionEntityIds.put(normalizedId, interaction.getUniqueId());
        });
    }

    private String getInteractionTag(String normalizedId) {
        return SHOP_INTERACTION_TAG_PREFIX + normalizedId;
    }

    /**
     * Either marker is enough. The stored id is compared ignoring case, and an entity without the
     * key does not match.
     */
    private boolean hasInteractionMarker(Entity entity, String normalizedId) {
        if (entity.getScoreboardTags().contains(this.getInteractionTag(normalizedId))) {
            return true;
        }
        String storedId = entity.getPersistentDataContainer().get(this.interactionShopIdKey, PersistentDataType.STRING);
        return normalizedId.equalsIgnoreCase(storedId);
    }
}
