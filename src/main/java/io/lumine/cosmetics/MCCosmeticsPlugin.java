/*
 * Runs the plug-in's lifecycle. load publishes the static instance, prepares the data folders and
 * default files, and adds WorldGuard flags while that is still allowed. enable builds
 * configuration and the version handler first, registers every cosmetic manager with the executor
 * before one loadAll, and then builds profiles, currency, menus, shops, the wardrobe, optional
 * WorldGuard support, skills, placeholders and commands, each after what it reads. The module
 * fields are the shared state other code reaches through the generated getters. disable stops
 * modules guarded for null because enable can return early, and reload re-runs the config-driven
 * modules in start order.
 */
package io.lumine.cosmetics;

import io.lumine.cosmetics.commands.CosmeticsCommand;
import io.lumine.cosmetics.commands.EmoteCommand;
import io.lumine.cosmetics.commands.MountCommand;
import io.lumine.cosmetics.commands.PetCommand;
import io.lumine.cosmetics.commands.SprayCommand;
import io.lumine.cosmetics.commands.SprayRemoveCommand;
import io.lumine.cosmetics.commands.admin.AdminCommand;
import io.lumine.cosmetics.compat.CompatibilityManager;
import io.lumine.cosmetics.compat.WorldGuardSupport;
import io.lumine.cosmetics.config.Configuration;
import io.lumine.cosmetics.config.DefaultConfigFileGenerator;
import io.lumine.cosmetics.converter.HMCCosmeticsConverter;
import io.lumine.cosmetics.currency.CosmeticCurrencyService;
import io.lumine.cosmetics.currency.CurrencyServiceFactory;
import io.lumine.cosmetics.listeners.WGListener;
import io.lumine.cosmetics.menus.MenuManager;
import io.lumine.cosmetics.nms.VolatileCodeHandler;
import io.lumine.cosmetics.placeholders.PlaceholderExecutor;
import io.lumine.cosmetics.players.ProfileManager;
import io.lumine.cosmetics.players.wardrobe.WardrobeExecutor;
import io.lumine.cosmetics.shops.ShopBundleRegistry;
import io.lumine.cosmetics.shops.ShopNpcManager;
import io.lumine.cosmetics.types.CosmeticsExecutor;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.back.BackManager;
import io.lumine.cosmetics.types.chat.ChatColorManager;
import io.lumine.cosmetics.types.chat.ShoutColorManager;
import io.lumine.cosmetics.types.chat.StickerManager;
import io.lumine.cosmetics.types.effects.EffectManager;
import io.lumine.cosmetics.types.emotes.EmoteManager;
import io.lumine.cosmetics.types.equipment.armor.BootsManager;
import io.lumine.cosmetics.types.equipment.armor.ChestplateManager;
import io.lumine.cosmetics.types.equipment.armor.LeggingsManager;
import io.lumine.cosmetics.types.equipment.hat.HatManager;
import io.lumine.cosmetics.types.equipment.offhand.OffhandManager;
import io.lumine.cosmetics.types.modelengine.MEGManager;
import io.lumine.cosmetics.types.mounts.MountManager;
import io.lumine.cosmetics.types.pets.PetManager;
import io.lumine.cosmetics.types.sprays.SprayManager;
import io.lumine.cosmetics.util.CosmeticsPaths;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;

import lombok.Getter;

import org.bukkit.Bukkit;

/**
 * The plug-in's start: creates its modules in order and joins them, and reloads them together.
 */
@Getter
public class MCCosmeticsPlugin extends LuminePlugin {

    /**
     * Set at the start of load and cleared in disable, so inst() returns null before load and
     * after disable.
     */
    private static MCCosmeticsPlugin plugin;

    /**
     * Built from the plug-in's data folder and a "MythicMobs" folder relative to the server's
     * working directory.
     */
    private CosmeticsPaths paths;
    private Configuration configuration;
    private CompatibilityManager compatibility;
    private WorldGuardSupport worldGuardSupport;
    /**
     * Stays null when enable stopped early for lack of a handler; disable checks it before
     * unregistering.
     */
    private VolatileCodeHandler volatileCodeHandler;
    private CosmeticsExecutor cosmetics;
    private HatManager hatManager;
    private OffhandManager offhandManager;
    private ChestplateManager chestplateManager;
    private LeggingsManager leggingsManager;
    private BootsManager bootsManager;
    private BackManager backManager;
    private MEGManager megManager;
    private ChatColorManager chatColorManager;
    private ShoutColorManager shoutColorManager;
    private StickerManager stickerManager;
    private EffectManager effectManager;
    private EmoteManager emoteManager;
    private MountManager mountManager;
    private PetManager petManager;
    private SprayManager sprayManager;
    private ProfileManager profiles;
    /**
     * Replaced on every reload, so reading it through the getter each time gives the current
     * service.
     */
    private CosmeticCurrencyService currencyService;
    private MenuManager menuManager;
    private ShopBundleRegistry shopBundles;
    private ShopNpcManager shopNpcManager;
    private WardrobeExecutor wardrobeManager;
    private PlaceholderExecutor placeholderExecutor;

    public static MCCosmeticsPlugin inst() {
        return plugin;
    }

    /**
     * This is the standard edition; nothing turns the premium edition on.
     */
    public static boolean isPremium() {
        return false;
    }

    @Override
    public void load() {
        // Published first so anything created during load or enable can already reach the plug-in
        // through inst().
        plugin = this;
        this.paths = new CosmeticsPaths(getDataFolder(), new File("MythicMobs"));
        // Legacy data is moved before missing directories are created and before default files are
        // written into them.
        this.paths.migrateLegacyData();
        this.paths.ensureDataDirectories();
        new DefaultConfigFileGenerator(this).generateLoadPhaseFiles();
        // WorldGuard takes new flags only while it loads.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
            WorldGuardSupport.registerFlags();
        }
    }

    @Override
    public void enable() {
        // Configuration starts before every other module so they can read settings as they are
        // built.
        this.configuration = new Configuration(this);
        this.configuration.start();

        this.compatibility = new CompatibilityManager(this);
        this.volatileCodeHandler = VolatileCodeHandler.create(this);
        // Cosmetics are shown through the version handler, so without one the plug-in stops here.
        if (this.volatileCodeHandler == null) {
            Bukkit.getPluginManager().disablePlugin(this);
            // Returning here leaves every later field null, which is why disable guards each call
            // and reload must not run.
            return;
        }
        // Runs after the version check and before any manager exists.
        new HMCCosmeticsConverter(this).tryConvert();

        // The executor must exist before the first register call, which adds each manager to it.
        this.cosmetics = new CosmeticsExecutor(this);
        // register both adds the manager to the executor and hands it back, so the field and the
        // registration come from one line.
        this.hatManager = register(new HatManager(this));
        this.offhandManager = register(new OffhandManager(this));
        this.chestplateManager = register(new ChestplateManager(this));
        this.leggingsManager = register(new LeggingsManager(this));
        this.bootsManager = register(new BootsManager(this));
        this.backManager = register(new BackManager(this));
        this.megManager = register(new MEGManager(this));
        // Stickers may register as sprays, so the spray manager comes first.
        this.sprayManager = register(new SprayManager(this));
        this.chatColorManager = register(new ChatColorManager(this));
        this.shoutColorManager = register(new ShoutColorManager(this));
        this.stickerManager = register(new StickerManager(this));
        this.effectManager = register(new EffectManager(this));
        this.emoteManager = register(new EmoteManager(this));
        this.mountManager = register(new MountManager(this));
        this.petManager = register(new PetManager(this));
        // Loading happens once, after all managers are registered, so each type loads its
        // cosmetics together.
        this.cosmetics.loadAll();

        // Profiles are created only after every cosmetic is loaded.
        this.profiles = new ProfileManager(this);
        // The factory picks the currency service; reload calls it again so a changed setting takes
        // effect.
        this.currencyService = CurrencyServiceFactory.create(this);
        this.menuManager = new MenuManager(this);
        this.menuManager.start();
        this.shopBundles = new ShopBundleRegistry(this);
        this.shopBundles.start();
        this.shopNpcManager = new ShopNpcManager(this);
        this.shopNpcManager.start();
        this.wardrobeManager = new WardrobeExecutor(this);

        // Unlike load, which only checks that WorldGuard is installed, this needs it enabled,
        // because the support object and listener work with it running.
        if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
            this.worldGuardSupport = new WorldGuardSupport(this);
            Bukkit.getPluginManager().registerEvents(new WGListener(this), this);
        }

        // Only subscribes to the framework's later load events; nothing is created until a skill
        // names a mechanic or condition.
        registerSkills();
        this.placeholderExecutor = new PlaceholderExecutor(this);

        // Commands come last, once every module they reach through the plug-in exists.
        registerCommand("mythiccosmetics", new AdminCommand(this));
        registerCommand("cosmetics", new CosmeticsCommand(this));
        registerCommand("emote", new EmoteCommand(this));
        registerCommand("mount", new MountCommand(this));
        registerCommand("pet", new PetCommand(this));
        registerCommand("spray", new SprayCommand(this));
        registerCommand("sprayremove", new SprayRemoveCommand(this));

        // The count comes from the executor after loadAll.
        Log.info("MythicCosmetics " + getDescription().getVersion() + " enabled with " + cosmetics.getLoadedCosmeticCount() + " cosmetics.");
    }

    @Override
    public void disable() {
        // Modules that act on players stop first, then cosmetics unload, then the version handler
        // is unregistered.
        if (wardrobeManager != null) wardrobeManager.stop();
        if (shopNpcManager != null) shopNpcManager.stop();
        if (profiles != null) profiles.stop();
        if (cosmetics != null) cosmetics.unloadAll();
        if (volatileCodeHandler != null) volatileCodeHandler.unregister();
        plugin = null;
    }

    /**
     * Reloads the configuration and the language, then every module in the order they started.
     */
    public void reload() {
        // Config and language reload before any module, because the modules read them while
        // reloading.
        configuration.reload();
        configuration.getLanguageManager().reload();
        this.currencyService = CurrencyServiceFactory.create(this);
        // Everything is unloaded before loading again so no manager holds old and new cosmetics at
        // once.
        cosmetics.unloadAll();
        cosmetics.loadAll();
        // Puts equipped cosmetics back on players now that the cosmetics have been reloaded.
        profiles.showEquipped();
        menuManager.reload();
        shopBundles.reload();
        shopNpcManager.reload();
        wardrobeManager.reload();
    }

    public MythicBukkit getMythic() {
        return MythicBukkit.inst();
    }

    public File getMythicDataFolder() {
        return paths.getMythicDataFolder();
    }

    public File getCosmeticsDataFolder() {
        return paths.getCosmeticsDataFolder();
    }

    public File getCosmeticsPlayerDataFolder() {
        return paths.getCosmeticsPlayerDataFolder();
    }

    /**
     * Exposes the plug-in's own jar file, which getFile returns.
     */
    public File getJarFile() {
        return getFile();
    }

    /**
     * Copies a bundled resource to the given file; an existing file is kept unless replace is set.
     */
    public void saveResource(String resourcePath, File target, boolean replace) {
        // Example: with an existing config.yml and replace false, this returns without opening the
        // resource.
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream input = getResource(resourcePath)) {
            // The exception is not an IOException, so it leaves the method instead of being
            // logged; the try block still closes the stream.
            if (input == null) {
                throw new IllegalArgumentException("Bundled resource '" + resourcePath + "' was not found.");
            }
            // The absolute form gives a parent even for a bare relative name such as "lang.yml".
            Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
            // Replacing is needed because an existing file reaches this line only when replace is
            // set.
            Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            // Write failures are logged and swallowed, so callers carry on without the file.
            Log.error("Could not save " + resourcePath + " to " + target + ": " + ex.getMessage());
        }
    }

    private <T extends MCCosmeticsManager<?>> T register(T manager) {
        cosmetics.register(manager);
        return manager;
    }

    /**
     * Answers the framework's requests for mechanics and conditions with the class under
     * skills/ whose annotation carries the requested name or alias.
     */
    private void registerSkills() {
        // The classes are found once here; the handlers below search these lists on every load
        // event.
        Collection<Class<?>> mechanics = AnnotationUtil.getAnnotatedClasses(this, "io.lumine.cosmetics.skills.mechanics", MythicMechanic.class);
        Collection<Class<?>> conditions = AnnotationUtil.getAnnotatedClasses(this, "io.lumine.cosmetics.skills.conditions", MythicCondition.class);
        // The first class whose name or alias matches is registered and the search stops; an
        // unmatched name leaves the event for other handlers.
        Events.subscribe(MythicMechanicLoadEvent.class).handler(event -> {
            for (Class<?> type : mechanics) {
                MythicMechanic annotation = type.getAnnotation(MythicMechanic.class);
                if (matches(event.getMechanicName(), annotation.name(), annotation.aliases())) {
                    // Each mechanic class needs a public constructor taking the plug-in and a
                    // MythicMechanicLoadEvent.
                    event.register(create(type, MythicMechanicLoadEvent.class, event));
                    return;
                }
            }
        }).bindWith(this);

        Events.subscribe(MythicConditionLoadEvent.class).handler(event -> {
            for (Class<?> type : conditions) {
                MythicCondition annotation = type.getAnnotation(MythicCondition.class);
                if (matches(event.getConditionName(), annotation.name(), annotation.aliases())) {
                    event.register(create(type, MythicConditionLoadEvent.class, event));
                    return;
                }
            }
        }).bindWith(this);
    }

    /**
     * Case is ignored on both name and aliases: a request for "emoteplay" matches a name
     * "EmotePlay" or an alias "EMOTEPLAY".
     */
    private static boolean matches(String requested, String name, String[] aliases) {
        return name.equalsIgnoreCase(requested) || Arrays.stream(aliases).anyMatch(requested::equalsIgnoreCase);
    }

    @SuppressWarnings("unchecked")
    private <T> T create(Class<?> type, Class<?> eventType, Object event) {
        try {
            // The constructor is looked up by the exact event type passed in, not a supertype.
            return (T) type.getConstructor(MCCosmeticsPlugin.class, eventType).newInstance(this, event);
        } catch (ReflectiveOperationException ex) {
            // A missing or failing constructor surfaces as an unchecked exception out of the event
            // handler.
            throw new IllegalStateException("Could not create " + type.getSimpleName(), ex);
        }
    }
}
