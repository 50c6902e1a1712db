// Stand-in for the framework plug-in's main class: its packs, managers, menus and its own reload.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.packs.PackManager;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.core.items.ItemExecutor;
import io.lumine.mythic.core.menus.MenuExecutor;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * The framework plug-in. Its data folder holds packs/ (each folder a pack, .internal the
 * internals pack). On enable it reads the packs and builds its managers; `mythicmobs reload`
 * (alias mm) reloads them and fires MythicReloadedEvent.
 */
public class MythicBukkit extends LuminePlugin {

    private static MythicBukkit instance;

    private PackManager packManager;
    private CompatibilityManager compatibility;
    private SkillExecutor skillManager;
    private MobExecutor mobManager;
    private ItemExecutor itemManager;
    private PlaceholderExecutor placeholderManager;
    private VolatileCodeHandler volatileCodeHandler;
    private MenuExecutor menuManager;

    public MythicBukkit() {
        instance = this;
    }

    public static MythicBukkit inst() {
        return instance;
    }

    @Override
    protected void load() {
        getPackManager().loadPacks();
    }

    @Override
    protected void enable() {
        int packs = getPackManager().loadPacks();
        Log.info("Loaded " + packs + " pack(s).");
        this.volatileCodeHandler = new VolatileCodeHandler(this);
        this.compatibility = new CompatibilityManager(this);
        this.skillManager = new SkillExecutor(this);
        this.placeholderManager = new PlaceholderExecutor(this);
        this.mobManager = new MobExecutor(this);
        this.itemManager = new ItemExecutor(this);
        this.menuManager = new MenuExecutor(this);
        Events.subscribe(org.bukkit.event.inventory.InventoryClickEvent.class).handler(this.menuManager::handleClick).bindWith(this);
        Events.subscribe(org.bukkit.event.inventory.InventoryDragEvent.class).handler(this.menuManager::handleDrag).bindWith(this);
        Events.subscribe(org.bukkit.event.inventory.InventoryCloseEvent.class).handler(this.menuManager::handleClose).bindWith(this);
        getServer().getCommandMap().register("mythicmobs", new ReloadCommand());
    }

    /**
     * Reads the packs again, reloads items and mobs, then fires MythicReloadedEvent.
     */
    public void reload() {
        // Only packs, items and mobs are reloaded here; the skill and placeholder managers keep
        // their state, whereas the framework's own reload also rereads skills.
        getPackManager().loadPacks();
        if (this.itemManager != null) {
            this.itemManager.reload();
        }
        if (this.mobManager != null) {
            this.mobManager.reload();
        }
        Events.call(new MythicReloadedEvent());
    }

    public PackManager getPackManager() {
        if (this.packManager == null) {
            this.packManager = new PackManager(getDataFolder());
        }
        return this.packManager;
    }

    public CompatibilityManager getCompatibility() {
        return this.compatibility;
    }

    public SkillExecutor getSkillManager() {
        return this.skillManager;
    }

    public MobExecutor getMobManager() {
        return this.mobManager;
    }

    public ItemExecutor getItemManager() {
        return this.itemManager;
    }

    public PlaceholderExecutor getPlaceholderManager() {
        return this.placeholderManager;
    }

    public VolatileCodeHandler getVolatileCodeHandler() {
        return this.volatileCodeHandler;
    }

    public MenuExecutor getMenuManager() {
        return this.menuManager;
    }

    /**
     * The framework's console command: `mythicmobs reload`.
     */
    private final class ReloadCommand extends Command {

        private ReloadCommand() {
            super("mythicmobs", "Framework commands", "/mythicmobs reload", List.of("mm"));
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (!sender.hasPermission("mythicmobs.command.reload")) {
                CommandHelper.sendError(sender, "You do not have permission to use this command.");
                return true;
            }
            // Reload is the only subcommand and anything else prints the usage line, whereas the
            // framework's real command offers many subcommands.
            if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
                CommandHelper.send(sender, "Usage: /" + label + " reload");
                return true;
            }
            reload();
            CommandHelper.sendSuccess(sender, "Reloaded " + getPackManager().getPacks().size() + " pack(s).");
            return true;
        }
    }
}
