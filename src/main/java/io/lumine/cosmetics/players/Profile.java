package io.lumine.cosmetics.players;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.CosmeticVariant;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.CosmeticsExecutor;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A player's cosmetics as stored in their file: unlocked cosmetics, favourites and last-used
 * colours by type, what is equipped per type, and the native currency balance. Types are keyed
 * by their upper-case name (e.g. "HAT"). Every change is saved at once.
 * <p>
 * What is hidden (by a manager, e.g. effects during an emote, or by the region the player stands
 * in) is not stored.
 */
public class Profile implements CosmeticProfile, io.lumine.mythic.bukkit.utils.storage.players.Profile {

    private UUID uniqueId;
    private String name;
    private double currency;
    private Map<String, Set<String>> unlockedCosmetics = new LinkedHashMap<>();
    private Map<String, Set<String>> favoriteCosmetics = new LinkedHashMap<>();
    private Map<String, Map<String, CosmeticCustomizationData>> customizations = new LinkedHashMap<>();
    private Map<String, ProfileCosmeticData> equippedCosmetics = new ConcurrentHashMap<>();

    /**
     * The equipped cosmetics resolved from equippedCosmetics, dropped when the cosmetic they hold
     * is no longer the one the manager has (after a reload).
     */
    private transient Map<String, EquippedCosmetic> resolved = new ConcurrentHashMap<>();
    private transient Set<String> hiddenTypes = ConcurrentHashMap.newKeySet();
    private transient volatile boolean regionHidden;

    /**
     * For the storage adapter, which fills the fields from the file.
     */
    protected Profile() {
    }

    public Profile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    /**
     * Readies a profile read from storage: fills what the file left out and records the player's
     * current name.
     */
    void attach(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        if (name != null) {
            this.name = name;
        }
        this.unlockedCosmetics = this.unlockedCosmetics == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.unlockedCosmetics);
        this.favoriteCosmetics = this.favoriteCosmetics == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.favoriteCosmetics);
        this.customizations = this.customizations == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.customizations);
        this.equippedCosmetics = this.equippedCosmetics == null ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(this.equippedCosmetics);
        this.unlockedCosmetics.replaceAll((type, ids) -> new LinkedHashSet<>(ids));
        this.favoriteCosmetics.replaceAll((type, ids) -> new LinkedHashSet<>(ids));
        this.customizations.replaceAll((type, data) -> new LinkedHashMap<>(data));
        this.resolved = new ConcurrentHashMap<>();
        this.hiddenTypes = ConcurrentHashMap.newKeySet();
        this.regionHidden = false;
    }

    @Override
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Player getPlayer() {
        return this.uniqueId == null ? null : Bukkit.getPlayer(this.uniqueId);
    }

    // ---- Unlocks ----

    public synchronized boolean isUnlocked(Cosmetic cosmetic) {
        Set<String> ids = this.unlockedCosmetics.get(typeOf(cosmetic));
        return ids != null && ids.contains(cosmetic.getId());
    }

    public void unlock(Cosmetic cosmetic) {
        synchronized (this) {
            this.unlockedCosmetics.computeIfAbsent(typeOf(cosmetic), k -> new LinkedHashSet<>()).add(cosmetic.getId());
        }
        save();
    }

    @Override
    public boolean has(Cosmetic cosmetic) {
        if (cosmetic == null) {
            return false;
        }
        if (isUnlocked(cosmetic)) {
            return true;
        }
        Player player = getPlayer();
        return player != null && player.hasPermission(cosmetic.getPermission());
    }

    // ---- Favourites ----

    public synchronized boolean isFavorite(Cosmetic cosmetic) {
        Set<String> ids = this.favoriteCosmetics.get(typeOf(cosmetic));
        return ids != null && ids.contains(cosmetic.getId());
    }

    public void setFavorite(Cosmetic cosmetic, boolean favorite) {
        synchronized (this) {
            if (favorite) {
                this.favoriteCosmetics.computeIfAbsent(typeOf(cosmetic), k -> new LinkedHashSet<>()).add(cosmetic.getId());
            } else {
                Set<String> ids = this.favoriteCosmetics.get(typeOf(cosmetic));
                if (ids != null) {
                    ids.remove(cosmetic.getId());
                    if (ids.isEmpty()) {
                        this.favoriteCosmetics.remove(typeOf(cosmetic));
                    }
                }
            }
        }
        save();
    }

    // ---- Last-used colours ----

    public synchronized Optional<Chroma> getLastUsedColor(Cosmetic cosmetic) {
        Map<String, CosmeticCustomizationData> byId = this.customizations.get(typeOf(cosmetic));
        CosmeticCustomizationData data = byId == null ? null : byId.get(cosmetic.getId());
        return data == null ? Optional.empty() : Optional.ofNullable(data.getColorChroma());
    }

    /**
     * Remembers the colour for the cosmetic; when that cosmetic is worn, it is worn in the new
     * colour at once. A null colour forgets it.
     */
    public void setLastUsedColor(Cosmetic cosmetic, Chroma color) {
        synchronized (this) {
            Map<String, CosmeticCustomizationData> byId = this.customizations.computeIfAbsent(typeOf(cosmetic), k -> new LinkedHashMap<>());
            CosmeticCustomizationData data = byId.computeIfAbsent(cosmetic.getId(), k -> new CosmeticCustomizationData());
            data.setColor(color);
            if (data.isEmpty()) {
                byId.remove(cosmetic.getId());
            }
        }
        if (color != null && isEquipped(cosmetic)) {
            equip(cosmetic, color);
        } else {
            save();
        }
    }

    // ---- Equipped ----

    /**
     * What is stored as equipped, by type. The map cannot be changed.
     */
    public Map<String, ProfileCosmeticData> getEquippedCosmetics() {
        return Collections.unmodifiableMap(this.equippedCosmetics);
    }

    /**
     * Every equipped cosmetic whose type and cosmetic are loaded, by type.
     */
    public Map<String, EquippedCosmetic> getEquipped() {
        Map<String, EquippedCosmetic> map = new LinkedHashMap<>();
        for (String type : this.equippedCosmetics.keySet()) {
            resolve(type).ifPresent(equipped -> map.put(type, equipped));
        }
        return map;
    }

    @Override
    public Optional<EquippedCosmetic> getEquipped(Class<?> cosmeticClass) {
        return resolve(CosmeticType.type(cosmeticClass.asSubclass(Cosmetic.class)));
    }

    @Override
    public boolean isEquipped(Cosmetic cosmetic) {
        ProfileCosmeticData data = this.equippedCosmetics.get(typeOf(cosmetic));
        return data != null && cosmetic.getId().equalsIgnoreCase(data.getId());
    }

    @Override
    public void equip(Cosmetic cosmetic) {
        equip(new EquippedCosmetic(cosmetic));
    }

    @Override
    public void equip(Cosmetic cosmetic, Chroma color) {
        equip(color == null ? new EquippedCosmetic(cosmetic) : new EquippedCosmetic(cosmetic, color));
    }

    public void equip(CosmeticVariant variant) {
        equip(new EquippedCosmetic(variant));
    }

    /**
     * Wears the cosmetic in place of whatever its type had: the old one is taken off through its
     * manager, the new one stored and saved, then shown unless the type is hidden.
     */
    public void equip(EquippedCosmetic equipped) {
        Cosmetic cosmetic = equipped.getCosmetic();
        String type = typeOf(cosmetic);
        MCCosmeticsManager manager = cosmetic.getManager();

        boolean hidden = isHidden(type);
        if (this.equippedCosmetics.containsKey(type) && !hidden && getPlayer() != null) {
            managerOf(type).ifPresent(previous -> previous.unequip(this));
        }

        ProfileCosmeticData data = new ProfileCosmeticData(
                cosmetic.getId(),
                equipped.getVariant() == null ? null : equipped.getVariant().getKey(),
                equipped.getVariant() == null && equipped.getColor() != null ? equipped.getColor().toHexString() : null);
        this.equippedCosmetics.put(type, data);
        this.resolved.put(type, equipped);
        save();

        if (!hidden && getPlayer() != null && manager != null) {
            manager.equip(this);
        }
    }

    @Override
    public void unequip(Cosmetic cosmetic) {
        if (isEquipped(cosmetic)) {
            unequip(typeOf(cosmetic));
        }
    }

    @Override
    public void unequip(Class<? extends Cosmetic> cosmeticClass) {
        unequip(CosmeticType.type(cosmeticClass));
    }

    /**
     * Clears the type's slot first, so a manager asking during its unequip already sees it empty,
     * then lets the manager take the cosmetic away.
     */
    private void unequip(String type) {
        if (this.equippedCosmetics.remove(type) == null) {
            return;
        }
        this.resolved.remove(type);
        save();
        if (getPlayer() != null) {
            managerOf(type).ifPresent(manager -> manager.unequip(this));
        }
    }

    /**
     * Shows every equipped cosmetic that is not hidden, e.g. when the player joins.
     */
    void showEquipped() {
        if (getPlayer() == null) {
            return;
        }
        for (Map.Entry<String, EquippedCosmetic> entry : getEquipped().entrySet()) {
            if (!isHidden(entry.getKey())) {
                entry.getValue().getCosmetic().getManager().equip(this);
            }
        }
    }

    // ---- Hidden ----

    @Override
    public boolean isHidden(Class<? extends Cosmetic> cosmeticClass) {
        return isHidden(CosmeticType.type(cosmeticClass));
    }

    private boolean isHidden(String type) {
        return this.regionHidden || this.hiddenTypes.contains(type);
    }

    /**
     * Hides or shows the type's cosmetic; an equipped one is taken away or shown again through its
     * manager.
     */
    @Override
    public void setHidden(Class<? extends Cosmetic> cosmeticClass, boolean hidden) {
        String type = CosmeticType.type(cosmeticClass);
        boolean wasHidden = isHidden(type);
        if (hidden) {
            this.hiddenTypes.add(type);
        } else {
            this.hiddenTypes.remove(type);
        }
        boolean nowHidden = isHidden(type);
        if (wasHidden != nowHidden) {
            applyVisibility(type, nowHidden);
        }
    }

    /**
     * Hides every cosmetic while the player is in a region that does not allow them, and shows
     * them again when they leave it. May be called from any thread; the managers run on the main
     * thread.
     */
    public void setRegionHidden(boolean regionHidden) {
        if (this.regionHidden == regionHidden) {
            return;
        }
        this.regionHidden = regionHidden;
        Runnable apply = () -> {
            for (String type : this.equippedCosmetics.keySet()) {
                if (!this.hiddenTypes.contains(type)) {
                    applyVisibility(type, this.regionHidden);
                }
            }
        };
        if (Bukkit.isPrimaryThread()) {
            apply.run();
        } else {
            Schedulers.sync().run(apply);
        }
    }

    private void applyVisibility(String type, boolean hidden) {
        if (resolve(type).isEmpty() || getPlayer() == null) {
            return;
        }
        managerOf(type).ifPresent(manager -> {
            if (hidden) {
                manager.unequip(this);
            } else {
                manager.equip(this);
            }
        });
    }

    // ---- Currency ----

    public synchronized double getCurrency() {
        return this.currency;
    }

    public synchronized boolean hasCurrency(double amount) {
        return amount <= this.currency;
    }

    public void depositCurrency(double amount) {
        synchronized (this) {
            this.currency += amount;
        }
        save();
    }

    /**
     * Takes the amount when it is positive and the balance covers it.
     *
     * @return whether it was taken
     */
    public boolean withdrawCurrency(double amount) {
        synchronized (this) {
            if (amount <= 0 || amount > this.currency) {
                return false;
            }
            this.currency -= amount;
        }
        save();
        return true;
    }

    /**
     * Sets the balance; a negative amount sets zero.
     */
    public void setCurrency(double amount) {
        synchronized (this) {
            this.currency = Math.max(0.0D, amount);
        }
        save();
    }

    // ---- Internals ----

    /**
     * The equipped cosmetic of a type, built from what is stored. Empty when nothing is stored or
     * the type or cosmetic is not loaded (the stored entry is kept, so it comes back when it loads
     * again).
     */
    private Optional<EquippedCosmetic> resolve(String type) {
        ProfileCosmeticData data = this.equippedCosmetics.get(type);
        if (data == null || data.getId() == null) {
            return Optional.empty();
        }
        Optional<MCCosmeticsManager> manager = managerOf(type);
        if (manager.isEmpty()) {
            return Optional.empty();
        }
        Optional<?> found = manager.get().getCosmetic(data.getId());
        if (found.isEmpty()) {
            return Optional.empty();
        }
        Cosmetic cosmetic = (Cosmetic) found.get();

        EquippedCosmetic cached = this.resolved.get(type);
        if (cached != null && cached.getCosmetic() == cosmetic) {
            return Optional.of(cached);
        }

        EquippedCosmetic equipped = null;
        if (data.getVariant() != null) {
            equipped = cosmetic.getVariant(data.getVariant()).map(EquippedCosmetic::new).orElse(null);
        }
        if (equipped == null && data.getColor() != null) {
            Chroma chroma = Chroma.of(data.getColor());
            equipped = chroma == null ? null : new EquippedCosmetic(cosmetic, chroma);
        }
        if (equipped == null) {
            equipped = new EquippedCosmetic(cosmetic);
        }
        this.resolved.put(type, equipped);
        return Optional.of(equipped);
    }

    private static Optional<MCCosmeticsManager> managerOf(String type) {
        MCCosmeticsPlugin plugin = MCCosmeticsPlugin.inst();
        CosmeticsExecutor cosmetics = plugin == null ? null : plugin.getCosmetics();
        return cosmetics == null ? Optional.empty() : cosmetics.getManager(type);
    }

    private static String typeOf(Cosmetic cosmetic) {
        return cosmetic.getType().toUpperCase(Locale.ROOT);
    }

    private void save() {
        MCCosmeticsPlugin plugin = MCCosmeticsPlugin.inst();
        if (plugin != null && plugin.getProfiles() != null) {
            plugin.getProfiles().save(this);
        }
    }

    @Override
    public String toString() {
        return "Profile[" + this.name + ", " + this.uniqueId + "]";
    }
}
