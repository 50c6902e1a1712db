// Stand-in for the Paper server: the host's server (players, worlds, plug-ins, commands, scheduler).
package org.bukkit.craftbukkit;

import com.destroystokyo.paper.entity.ai.MobGoals;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftMob;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server the host runs: two worlds ("world", "world_nether"), the online players in join order, operators, the
 * plug-in manager, command map, scheduler and services. Lines it prints go to the host's output.
 */
public class CraftServer implements Server {

    private final String minecraftVersion;
    private final File root;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final SimplePluginManager pluginManager = new SimplePluginManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private volatile Thread primaryThread;
    private volatile Consumer<String> output = System.out::println;
    private final EntityTracker tracker = new EntityTracker(this);

    public CraftServer(File root, String minecraftVersion) {
        this.root = root;
        this.minecraftVersion = minecraftVersion;
        worlds.put("world", new CraftWorld(this, "world"));
        worlds.put("world_nether", new CraftWorld(this, "world_nether"));
    }

    /** What each client is told about the entities it sees. */
    public EntityTracker getTracker() {
        return tracker;
    }

    /** Host hook: where printed lines go. */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    /** Prints one line to the host's output. */
    public void print(String line) {
        output.accept(line);
    }

    /** A component as plain text. */
    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Host hook: the main thread. */
    public void setPrimaryThread(Thread thread) {
        this.primaryThread = thread;
    }

    public SimpleCommandMap getSimpleCommandMap() {
        return commandMap;
    }

    public SimplePluginManager getSimplePluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "standin (MC: " + minecraftVersion + ")";
    }

    @Override
    public String getBukkitVersion() {
        return minecraftVersion + "-R0.1-SNAPSHOT";
    }

    @Override
    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    // Players

    /** Host hook: a player joins (no event; the host fires it). */
    public CraftPlayer addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CraftWorld world = worlds.get("world");
        CraftPlayer player = new CraftPlayer(this, world, name, uuid, world.getSpawnLocation());
        knownNames.put(uuid, name);
        players.put(uuid, player);
        world.addEntity(player);
        return player;
    }

    /** Host hook: a player leaves (no event; the host fires it). */
    public void removePlayer(CraftPlayer player) {
        players.remove(player.getUniqueId());
        player.remove();
        player.disconnect();
    }

    /**
     * This is a copy of the players online at the moment of the call, unlike Paper, which returns
     * a read-only view that follows later joins and quits.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    /**
     * A name that matches no player exactly gives the first player in join order whose name starts
     * with it, unlike Paper, which picks the prefix match whose name length is closest.
     */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase();
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(lower)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new CraftOfflinePlayer(this, id, knownNames.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new CraftOfflinePlayer(this, uuid, name);
    }

    /**
     * Only names recorded by addPlayer since start-up are known here; Paper also looks in its
     * cache of player profiles.
     */
    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (Map.Entry<UUID, String> e : knownNames.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return new CraftOfflinePlayer(this, e.getKey(), e.getValue());
            }
        }
        return null;
    }

    public boolean isOp(UUID uuid) {
        return operators.contains(uuid);
    }

    public void setOp(UUID uuid, boolean op) {
        if (op) {
            operators.add(uuid);
        } else {
            operators.remove(uuid);
        }
    }

    // Worlds and entities

    @Override
    public World getWorld(String name) {
        // The name must match exactly, case included, unlike Paper, which looks worlds up by their
        // name in lower case.
        return worlds.get(name);
    }

    @Override
    public World getWorld(UUID uid) {
        for (CraftWorld w : worlds.values()) {
            if (w.getUID().equals(uid)) {
                return w;
            }
        }
        return null;
    }

    /** Host hook: adds a world with that name (or answers the one there is). */
    public CraftWorld createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new CraftWorld(this, n));
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public Entity getEntity(UUID uuid) {
        for (CraftWorld w : worlds.values()) {
            Entity e = w.getEntity(uuid);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Every entity of every world. */
    public List<CraftEntity> getAllEntities() {
        List<CraftEntity> out = new ArrayList<>();
        for (CraftWorld w : worlds.values()) {
            for (Entity e : w.getEntities()) {
                out.add((CraftEntity) e);
            }
        }
        return out;
    }

    /** One tick: the scheduler, every entity, then what the clients are sent. */
    public void tick() {
        scheduler.mainThreadHeartbeat();
        for (CraftEntity e : getAllEntities()) {
            try {
                e.tick();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Error ticking " + e, t);
            }
        }
        tracker.tick();
    }

    // Plug-ins, commands

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand pc ? pc : null;
    }

    /** Runs the command line; an unknown command or a failure is told to the sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (CommandException e) {
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, e.getCause() != null ? e.getCause() : e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getWorldContainer() {
        return root;
    }

    @Override
    public File getPluginsFolder() {
        return new File(root, "plugins");
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public boolean isOwnedByCurrentRegion(Entity entity) {
        return isPrimaryThread();
    }

    @Override
    public boolean isOwnedByCurrentRegion(Location location) {
        return isPrimaryThread();
    }

    @Override
    public MobGoals getMobGoals() {
        return new MobGoals() {
            @Override
            public <T extends Mob> void removeAllGoals(T mob) {
                ((CraftMob) mob).removeAllGoals();
            }

            @Override
            public <T extends Mob> boolean hasGoals(T mob) {
                return ((CraftMob) mob).hasGoals();
            }
        };
    }

    /**
     * No BroadcastMessageEvent is fired and no broadcast permission is checked here, unlike Paper;
     * every online player and the console get the message, and the count leaves out the console.
     */
    @Override
    public int broadcast(Component message) {
        int count = 0;
        for (Player p : getOnlinePlayers()) {
            p.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count;
    }

    @Override
    public void sendMessage(Component message) {
        broadcast(message);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new CraftInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return createInventory(owner, size, LegacyComponentSerializer.legacySection().deserialize(title));
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, (Component) null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, Component title) {
        return new CraftInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return createInventory(owner, type, null);
    }
}
