/*
 * Describes one shop NPC: its id, location and source of offers, which may be a fixed cosmetic, a
 * fixed bundle or a group id, plus an optional allowed-type filter, bundle mode override, stock
 * rules and display nodes. The shorter constructors each set one source and default the rest, then
 * delegate to the full constructor. It lowercases the group id, uppercases the types, replaces
 * null stock rules with empty ones and builds a main-first display node list. The query methods
 * then report which source applies and which cosmetic types pass.
 */
package io.lumine.cosmetics.shops;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class ShopNpcDefinition {
    private final String id;
    private final Location location;
    private final Cosmetic cosmetic;
    private final ShopBundle shopBundle;
    private final String groupId;
    private final Set<String> allowedTypes;
    private final BundleMode bundleModeOverride;
    private final ShopStockRules stockRules;
    private final List<ShopDisplayNode> displayNodes;

    public ShopNpcDefinition(String id, Location location, Cosmetic cosmetic) {
        this(id, location, cosmetic, null, null, Collections.emptySet(), null, ShopStockRules.empty(), List.of());
    }

    public ShopNpcDefinition(String id, Location location, ShopBundle shopBundle) {
        this(id, location, null, shopBundle, null, Collections.emptySet(), null, ShopStockRules.empty(), List.of());
    }

    public ShopNpcDefinition(String id, Location location, String groupId) {
        this(id, location, null, null, groupId, Collections.emptySet(), null, ShopStockRules.empty(), List.of());
    }

    public ShopNpcDefinition(String id, Location location, String groupId, Collection<String> allowedTypes) {
        this(id, location, null, null, groupId, allowedTypes, null, ShopStockRules.empty(), List.of());
    }

    public ShopNpcDefinition(String id, Location location, String groupId, Collection<String> allowedTypes, ShopStockRules stockRules) {
        this(id, location, null, null, groupId, allowedTypes, null, stockRules, List.of());
    }

    public ShopNpcDefinition(String id, Location location, Cosmetic cosmetic, ShopBundle shopBundle,
            String groupId, Collection<String> allowedTypes, BundleMode bundleModeOverride,
            ShopStockRules stockRules, Collection<ShopDisplayNode> displayNodes) {
        this.id = id;
        this.location = location;
        this.cosmetic = cosmetic;
        this.shopBundle = shopBundle;
        // The group id is lowercased; a blank id stays stored, but isGrouped treats it as
        // ungrouped.
        this.groupId = groupId == null ? null : groupId.toLowerCase(Locale.ROOT);
        Set<String> normalizedTypes = new LinkedHashSet<>();
        if (allowedTypes != null) {
            for (String type : allowedTypes) {
                // Null and blank types are dropped; uppercasing collapses case variants into one
                // entry.
                if (type == null || type.isBlank()) {
                    continue;
                }
                normalizedTypes.add(type.toUpperCase(Locale.ROOT));
            }
        }
        this.allowedTypes = Collections.unmodifiableSet(normalizedTypes);
        this.bundleModeOverride = bundleModeOverride;
        // Null rules fall back to empty ones, so getStockRules never returns null.
        this.stockRules = stockRules == null ? ShopStockRules.empty() : stockRules;
        this.displayNodes = normalizeNodes(displayNodes);
    }

    public boolean isGrouped() {
        return this.groupId != null && !this.groupId.isBlank();
    }

    public boolean hasFixedOffer() {
        // True when either is set; nothing here prevents both from being set.
        return this.cosmetic != null || this.shopBundle != null;
    }

    public boolean hasFixedBundle() {
        return this.shopBundle != null;
    }

    public boolean hasAllowedTypeOverride() {
        return !this.allowedTypes.isEmpty();
    }

    public boolean allowsType(String type) {
        // An empty set means no restriction and short-circuits; otherwise, e.g. with {HAT}, "hat"
        // passes, and the type must be non-null.
        return this.allowedTypes.isEmpty() || this.allowedTypes.contains(type.toUpperCase(Locale.ROOT));
    }

    public BundleMode getEffectiveBundleMode(ShopNpcGroup group) {
        // The override wins; without one the group's mode is used, so the group must then be
        // non-null.
        return this.bundleModeOverride == null ? group.getBundleMode() : this.bundleModeOverride;
    }

    private List<ShopDisplayNode> normalizeNodes(Collection<ShopDisplayNode> configuredNodes) {
        List<ShopDisplayNode> nodes = new ArrayList<>();
        // The implicit main node always comes first; configured nodes with id "main" are dropped
        // so it appears once, and the rest are sorted by id, e.g. [b, MAIN, a] becomes [main, a,
        // b].
        nodes.add(ShopDisplayNode.main());
        if (configuredNodes != null) {
            configuredNodes.stream()
                    .filter(Objects::nonNull)
                    .filter(node -> !node.isMain())
                    .sorted(Comparator.comparing(ShopDisplayNode::getId, String.CASE_INSENSITIVE_ORDER))
                    .forEach(nodes::add);
        }
        return Collections.unmodifiableList(nodes);
    }
}
