package io.lumine.cosmetics.types;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.ProfileManager;
import io.lumine.cosmetics.players.wardrobe.WardrobeExecutor;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Loads and holds the cosmetics of one type. On load it reads every pack's cosmetics/ folder:
 * a node is this type's when its Type names the type, or, without a Type, when its file lies under
 * the type's folder (e.g. cosmetics/hats/). Ids are matched without regard to case.
 * <p>
 * Whatever a manager binds while loaded (event subscriptions, tasks) is closed on unload, so a
 * reload never doubles them.
 */
public abstract class MCCosmeticsManager<T extends Cosmetic> extends ReloadableModule<MCCosmeticsPlugin> {

    @Getter private final Class<T> cosmeticClass;
    @Getter private final String type;

    /**
     * Lookup by lower-cased id; the list keeps load order for menus.
     */
    private final Map<String, T> cosmetics = new ConcurrentHashMap<>();
    private final List<T> ordered = new CopyOnWriteArrayList<>();
    private final List<AutoCloseable> bound = new ArrayList<>();

    @Getter private volatile boolean loaded;

    public MCCosmeticsManager(MCCosmeticsPlugin plugin, Class<T> cosmeticClass) {
        super(plugin, false);
        this.cosmeticClass = cosmeticClass;
        this.type = CosmeticType.type(cosmeticClass);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        // A manager loaded twice without an unload drops what the first load held.
        if (this.loaded) {
            this.unload();
        }
        this.loaded = true;

        CosmeticType cosmeticType = CosmeticType.get(this.cosmeticClass);
        for (Pack pack : MythicBukkit.inst().getPackManager().getPacks()) {
            File cosmeticsFolder = pack.getPackFolder("cosmetics");
            if (cosmeticsFolder == null || !cosmeticsFolder.isDirectory()) {
                continue;
            }
            for (File file : getYamlFiles(cosmeticsFolder)) {
                loadFile(pack, cosmeticsFolder, file, cosmeticType);
            }
        }

        Log.info("Loaded " + this.ordered.size() + " " + this.type.toLowerCase(Locale.ROOT) + " cosmetics.");
    }

    /**
     * Closes what was bound while loaded and forgets every cosmetic.
     */
    @Override
    public void unload() {
        List<AutoCloseable> toClose;
        synchronized (this.bound) {
            toClose = new ArrayList<>(this.bound);
            this.bound.clear();
        }
        Collections.reverse(toClose);
        for (AutoCloseable closeable : toClose) {
            try {
                closeable.close();
            } catch (Exception ex) {
                Log.error("Could not close a " + this.type + " task: " + ex.getMessage());
            }
        }
        this.cosmetics.clear();
        this.ordered.clear();
        this.loaded = false;
    }

    @Override
    public <A extends AutoCloseable> A bind(A terminable) {
        synchronized (this.bound) {
            this.bound.add(terminable);
        }
        return terminable;
    }

    /**
     * Builds one cosmetic from its node; the node name is the cosmetic's key.
     */
    public abstract T build(Pack pack, MythicConfig config, String node);

    /**
     * Shows what the profile has equipped of this type.
     */
    public abstract void equip(CosmeticProfile profile);

    /**
     * Takes away what {@link #equip(CosmeticProfile)} showed.
     */
    public abstract void unequip(CosmeticProfile profile);

    /**
     * Puts a cosmetic of this type on a wardrobe mannequin; types without a preview do nothing.
     */
    public void equipMannequin(Mannequin mannequin, EquippedCosmetic equipped) {
    }

    public void unequipMannequin(Mannequin mannequin) {
    }

    /**
     * Adds a cosmetic. A cosmetic with an id already held replaces it; a new one is refused when
     * the standard edition's limit is reached.
     *
     * @return whether the cosmetic is now held
     */
    public boolean registerCosmetic(T cosmetic) {
        String id = cosmetic.getId().toLowerCase(Locale.ROOT);
        T previous = this.cosmetics.get(id);
        if (previous != null) {
            Log.warn("Duplicate " + this.type + " cosmetic id '" + cosmetic.getId() + "'. Replacing the previous definition.");
            this.cosmetics.put(id, cosmetic);
            this.ordered.set(this.ordered.indexOf(previous), cosmetic);
            return true;
        }

        CosmeticsExecutor executor = getPlugin().getCosmetics();
        if (executor != null && !executor.canRegister(this, cosmetic)) {
            return false;
        }
        this.cosmetics.put(id, cosmetic);
        this.ordered.add(cosmetic);
        return true;
    }

    /**
     * Finds a cosmetic by id, in any case; a namespaced cosmetic is also found by its bare key.
     */
    public Optional<T> getCosmetic(String id) {
        if (id == null) {
            return Optional.empty();
        }
        T found = this.cosmetics.get(id.toLowerCase(Locale.ROOT));
        if (found != null) {
            return Optional.of(found);
        }
        for (T cosmetic : this.ordered) {
            if (cosmetic.getKey().equalsIgnoreCase(id)) {
                return Optional.of(cosmetic);
            }
        }
        return Optional.empty();
    }

    /**
     * Every cosmetic held, in load order. The collection cannot be changed.
     */
    public Collection<T> getAllCosmetics() {
        return Collections.unmodifiableList(this.ordered);
    }

    public ProfileManager getProfiles() {
        return getPlugin().getProfiles();
    }

    public WardrobeExecutor getWardrobeManager() {
        return getPlugin().getWardrobeManager();
    }

    private void loadFile(Pack pack, File cosmeticsFolder, File file, CosmeticType cosmeticType) {
        boolean inTypeFolder = isInFolder(cosmeticsFolder, file, cosmeticType.folder());
        MythicConfigImpl config;
        try {
            config = new MythicConfigImpl(file);
        } catch (Exception ex) {
            Log.error("Could not read " + file.getPath() + ": " + ex.getMessage());
            return;
        }

        for (String node : config.getKeys("")) {
            MythicConfig nodeConfig = config.getNestedConfig(node);
            if (nodeConfig == null) {
                continue;
            }
            // An explicit Type decides; any Type naming another kind (a category, a bundle, another
            // cosmetic type) keeps the node out even inside this type's folder.
            String declaredType = nodeConfig.getString("Type", null);
            if (declaredType != null && !declaredType.isBlank()) {
                if (CosmeticType.find(declaredType) != cosmeticType) {
                    continue;
                }
            } else if (!inTypeFolder) {
                continue;
            }

            try {
                T cosmetic = build(pack, nodeConfig, node);
                if (cosmetic != null) {
                    registerCosmetic(cosmetic);
                }
            } catch (Exception ex) {
                Log.error("Could not load " + this.type + " cosmetic '" + node + "' in " + file.getPath() + ": " + ex);
            }
        }
    }

    /**
     * Whether any folder between the cosmetics root and the file is named like the type's folder,
     * in any case; a file directly in the root is in no type folder.
     */
    private static boolean isInFolder(File root, File file, String folderName) {
        Path rootPath = root.toPath().toAbsolutePath().normalize();
        Path parentPath = file.getAbsoluteFile().getParentFile().toPath().normalize();
        if (!parentPath.startsWith(rootPath)) {
            return false;
        }
        for (Path part : rootPath.relativize(parentPath)) {
            if (part.toString().equalsIgnoreCase(folderName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every .yml and .yaml file below the folder, sorted by path so loading order does not depend
     * on the file system.
     */
    private static List<File> getYamlFiles(File folder) {
        List<File> files = new ArrayList<>(Files.getAllYaml(folder.getPath()));
        files.sort(Comparator.comparing(File::getPath));
        return files;
    }

    /**
     * Every online player in the world, for packet entities seen by the whole world.
     */
    protected static Collection<AbstractPlayer> viewersIn(UUID worldId) {
        List<AbstractPlayer> viewers = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getWorld().getUID().equals(worldId)) {
                viewers.add(BukkitAdapter.adapt(online));
            }
        }
        return viewers;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.type + ", " + this.ordered.size() + " cosmetics]";
    }
}
