// Stand-in host: starts the server, loads the plug-ins, runs the main thread and the console verbs.
package standin.server;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import io.netty.channel.embedded.EmbeddedChannel;
import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.player.Input;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarFile;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

/**
 * The stand-in server's host. {@link #start} makes the server, loads the stand-in plug-ins listed in the
 * class path's {@code META-INF/standin-plugins} files and then the plug-in jar, calls onLoad and onEnable of
 * each, and starts the main thread. The main thread runs queued work between ticks; with auto-tick on it
 * ticks 20 times a second, otherwise only when asked.
 */
public final class Host {

    private static final long TICK_NANOS = 50_000_000L;

    private final File dir;
    private final CraftServer server;
    private final boolean autoTick;
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final List<Plugin> loadOrder = new ArrayList<>();
    private final AtomicBoolean running = new AtomicBoolean(true);
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private final Thread mainThread;
    private URLClassLoader pluginLoader;
    private Handler logHandler;

    private Host(File dir, boolean autoTick) {
        this.dir = dir;
        this.autoTick = autoTick;
        this.server = new CraftServer(dir, System.getProperty("standin.mcversion", "26.3"));
        this.server.setOutput(Output::println);
        this.mainThread = new Thread(this::loop, "Server thread");
        this.mainThread.setDaemon(true);
        this.server.setPrimaryThread(mainThread);
    }

    /** Starts a server in the folder with the plug-in jar (null for none); returns once every plug-in is enabled. */
    public static Host start(File dir, File pluginJar, boolean autoTick) {
        if (Bukkit.getServer() != null) {
            throw new IllegalStateException("A stand-in server is already running");
        }
        dir.mkdirs();
        Host host = new Host(dir, autoTick);
        Bukkit.setServer(host.server);
        host.installLogging();
        registerVerbs(host);
        host.mainThread.start();
        host.call(() -> {
            host.loadPlugins(pluginJar);
            return null;
        });
        return host;
    }

    public CraftServer getServer() {
        return server;
    }

    public boolean isRunning() {
        return running.get();
    }

    /** Waits until the server stopped. */
    public void awaitStop() {
        stopped.join();
    }

    private void installLogging() {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            if (h instanceof ConsoleHandler) {
                root.removeHandler(h);
            }
        }
        logHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ";
                String message = record.getMessage();
                // The JDK's Formatter.formatMessage also fills in a message whose lowest
                // placeholder is {1}, {2} or {3}, and first looks the message up in the record's
                // resource bundle; this handler formats only when "{0" appears and never
                // localizes.
                if (record.getParameters() != null && message != null && message.contains("{0")) {
                    message = java.text.MessageFormat.format(message, record.getParameters());
                }
                Output.println("[" + record.getLevel().getName() + "] " + prefix + message);
                if (record.getThrown() != null) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    record.getThrown().printStackTrace(new java.io.PrintWriter(sw));
                    for (String line : sw.toString().split("\\R")) {
                        Output.println(line);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logHandler.setLevel(Level.INFO);
        root.addHandler(logHandler);
    }

    // Main thread

    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (running.get() || !queue.isEmpty()) {
            try {
                // Without auto-tick the main thread only waits for queued work, so the world moves
                // on just through tick(n) or the tick verb, unlike a Paper server, which ticks on
                // its own every 50 ms.
                long wait = autoTick ? Math.max(0, next - System.nanoTime()) : TICK_NANOS;
                Runnable job = queue.poll(wait, TimeUnit.NANOSECONDS);
                if (job != null) {
                    job.run();
                }
                if (autoTick && running.get() && System.nanoTime() >= next) {
                    server.tick();
                    next += TICK_NANOS;
                    if (System.nanoTime() > next + 20 * TICK_NANOS) {
                        next = System.nanoTime() + TICK_NANOS;
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Error on the main thread", t);
            }
        }
        stopped.complete(null);
    }

    /** Runs the work on the main thread and waits for its answer (runs it at once when already there). */
    public <T> T call(java.util.concurrent.Callable<T> work) {
        if (Thread.currentThread() == mainThread) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        queue.add(() -> {
            try {
                future.complete(work.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            throw new RuntimeException(e.getCause());
        }
    }

    /** Queues a console line for the main thread. */
    public void submit(String line) {
        queue.add(() -> execute(line));
    }

    /** Runs n ticks at once (on the main thread). */
    public void tick(int n) {
        call(() -> {
            // The n ticks run back to back with no 50 ms spacing between them, unlike a running
            // server; the tick verb does the same.
            for (int i = 0; i < n; i++) {
                server.tick();
            }
            return null;
        });
    }

    /** Executes one console line (on the main thread). */
    public void execute(String rawLine) {
        String line = rawLine.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).strip();
        var handler = ConsoleVerbs.get(verb);
        try {
            if (handler != null) {
                handler.accept(server.getConsoleSender(), rest);
            } else {
                server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (UsageException e) {
            Output.println(e.getMessage());
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error running '" + line + "'", t);
        }
    }

    /** A console line was wrong; its message is printed. */
    static final class UsageException extends RuntimeException {
        UsageException(String message) {
            super(message);
        }
    }

    // Plug-ins

    private void loadPlugins(File pluginJar) {
        Set<String> disabled = new LinkedHashSet<>();
        for (String s : System.getProperty("standin.disable", "").split(",")) {
            if (!s.isBlank()) {
                disabled.add(s.strip().toLowerCase(Locale.ROOT));
            }
        }
        Map<String, String> standins = readStandinList();
        ClassLoader hostLoader = Host.class.getClassLoader();
        for (Map.Entry<String, String> e : standins.entrySet()) {
            if (disabled.contains(e.getKey().toLowerCase(Locale.ROOT))) {
                continue;
            }
            PluginDescriptionFile description = new PluginDescriptionFile(e.getKey(), "standin", e.getValue());
            try {
                Class<?> main = Class.forName(e.getValue(), true, hostLoader);
                JavaPlugin.prepare(new JavaPlugin.Setup(server, description, new File(server.getPluginsFolder(), e.getKey()), null, hostLoader));
                Plugin plugin = (Plugin) main.getDeclaredConstructor().newInstance();
                server.getSimplePluginManager().addPlugin(plugin);
                loadOrder.add(plugin);
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not load stand-in plug-in " + e.getKey(), t);
            }
        }
        if (pluginJar != null) {
            loadJar(pluginJar, hostLoader);
        }
        for (Plugin plugin : loadOrder) {
            try {
                plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
                plugin.onLoad();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Error initializing " + plugin.getName(), t);
            }
        }
        for (Plugin plugin : loadOrder) {
            if (!dependenciesEnabled(plugin)) {
                continue;
            }
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            server.getPluginManager().enablePlugin(plugin);
            if (plugin.isEnabled()) {
                server.getPluginManager().callEvent(new PluginEnableEvent(plugin));
            }
        }
    }

    private boolean dependenciesEnabled(Plugin plugin) {
        for (String dep : plugin.getDescription().getDepend()) {
            if (!server.getPluginManager().isPluginEnabled(dep)) {
                server.getLogger().severe("Could not enable " + plugin.getName() + ": missing dependency " + dep);
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> readStandinList() {
        Map<String, String> out = new LinkedHashMap<>();
        List<String[]> entries = new ArrayList<>();
        try {
            Enumeration<URL> urls = Host.class.getClassLoader().getResources("META-INF/standin-plugins");
            for (URL url : Collections.list(urls)) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.strip();
                        int eq = line.indexOf('=');
                        if (line.isEmpty() || line.startsWith("#") || eq < 0) {
                            continue;
                        }
                        entries.add(new String[]{line.substring(0, eq).strip(), line.substring(eq + 1).strip()});
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read META-INF/standin-plugins", e);
        }
        // The framework first, then the others in the order listed.
        entries.stream().filter(e -> e[0].equals("MythicMobs")).forEach(e -> out.put(e[0], e[1]));
        entries.forEach(e -> out.putIfAbsent(e[0], e[1]));
        return out;
    }

    private void loadJar(File jar, ClassLoader parent) {
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException(jar + " has no plugin.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + jar, e);
        }
        try {
            pluginLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, parent);
            Class<?> main = Class.forName(description.getMain(), true, pluginLoader);
            JavaPlugin.prepare(new JavaPlugin.Setup(server, description,
                    new File(server.getPluginsFolder(), description.getName()), jar.getAbsoluteFile(), pluginLoader));
            Plugin plugin = (Plugin) main.getDeclaredConstructor().newInstance();
            server.getSimplePluginManager().addPlugin(plugin);
            registerCommands(plugin, description);
            loadOrder.add(plugin);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Could not load " + jar, t);
        }
    }

    private void registerCommands(Plugin plugin, PluginDescriptionFile description) {
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            Map<String, Object> props = e.getValue();
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            command.setAliases(PluginDescriptionFile.list(props.get("aliases")));
            if (props.get("description") != null) {
                command.setDescription(String.valueOf(props.get("description")));
            }
            if (props.get("usage") != null) {
                command.setUsage(String.valueOf(props.get("usage")));
            } else {
                // Bukkit gives a command declared without a usage the usage "/" plus its name;
                // here it gets an empty usage.
                command.setUsage("");
            }
            if (props.get("permission") != null) {
                command.setPermission(String.valueOf(props.get("permission")));
            }
            if (props.get("permission-message") != null) {
                command.setPermissionMessage(String.valueOf(props.get("permission-message")));
            }
            server.getSimpleCommandMap().register(description.getName(), command);
        }
    }

    /** Disables every plug-in in reverse order, stops the scheduler and the main thread. */
    public void stop() {
        if (!running.get()) {
            return;
        }
        call(() -> {
            for (Player p : new ArrayList<>(server.getOnlinePlayers())) {
                quit((CraftPlayer) p);
            }
            List<Plugin> reverse = new ArrayList<>(loadOrder);
            Collections.reverse(reverse);
            for (Plugin plugin : reverse) {
                if (plugin.isEnabled()) {
                    plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
                    server.getPluginManager().callEvent(new PluginDisableEvent(plugin));
                    server.getPluginManager().disablePlugin(plugin);
                }
            }
            running.set(false);
            return null;
        });
        stopped.join();
        server.getScheduler().shutdown();
        org.bukkit.event.HandlerList.unregisterAll();
        ConsoleVerbs.clear();
        if (pluginLoader != null) {
            try {
                pluginLoader.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
        Logger.getLogger("").removeHandler(logHandler);
        Bukkit.setServer(null);
    }

    // Players

    CraftPlayer player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) {
            throw new UsageException("No player named " + name + " is online");
        }
        return (CraftPlayer) p;
    }

    void join(String name) {
        if (server.getPlayerExact(name) != null) {
            throw new UsageException(name + " is already online");
        }
        CraftPlayer player = server.addPlayer(name);
        // Only PlayerJoinEvent fires here; Paper fires its pre-login and login events first and
        // sends the join message to the players, where this host prints it to the output.
        PlayerJoinEvent event = new PlayerJoinEvent(player,
                Component.text(name + " joined the game", NamedTextColor.YELLOW));
        server.getPluginManager().callEvent(event);
        if (event.joinMessage() != null) {
            Output.println(CraftServer.plain(event.joinMessage()));
        }
        server.getTracker().entered(player);
    }

    void quit(CraftPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        server.getPluginManager().callEvent(event);
        player.closeInventory(InventoryCloseEvent.Reason.DISCONNECT);
        server.removePlayer(player);
        if (event.quitMessage() != null) {
            Output.println(CraftServer.plain(event.quitMessage()));
        }
    }

    /** The player chats: AsyncChatEvent off the main thread, then each viewer's rendered line. */
    void chat(CraftPlayer player, String text) {
        Component message = Component.text(text);
        Set<Audience> viewers = new LinkedHashSet<>(server.getOnlinePlayers());
        viewers.add(server.getConsoleSender());
        AsyncChatEvent event = new AsyncChatEvent(true, player, viewers, ChatRenderer.defaultRenderer(), message, message);
        // The listeners run on another thread while the main thread blocks for up to ten seconds,
        // and a timeout or failure drops the message; in Paper the main thread goes on ticking
        // while chat is handled.
        CompletableFuture<Void> fired = CompletableFuture.runAsync(() -> server.getPluginManager().callEvent(event));
        try {
            fired.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            server.getLogger().log(Level.SEVERE, "Chat event failed", e);
            return;
        }
        if (event.isCancelled()) {
            return;
        }
        // Paper sends each viewer its rendered line; this host prints the lines instead, prefixing
        // a player's with "[to name]".
        for (Audience viewer : event.viewers()) {
            Component line = event.renderer().render(player, player.displayName(), event.message(), viewer);
            // A line with colours or hover text prints in MiniMessage form, a bare one as plain text.
            String plain = CraftServer.plain(line);
            String styled = MiniMessage.miniMessage().serialize(line);
            String shown = styled.equals(MiniMessage.miniMessage().serialize(Component.text(plain))) ? plain : styled;
            if (viewer instanceof Player p) {
                Output.println("[to " + p.getName() + "] " + shown);
            } else {
                Output.println(shown);
            }
        }
    }

    void printInventory(CraftPlayer player) {
        CraftInventoryView view = player.getOpenView();
        if (view == null) {
            Output.println(player.getName() + " has no inventory open");
            return;
        }
        Output.println("title: " + CraftServer.plain(view.title()) + " (" + view.getTopInventory().getSize() + " slots)");
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            ItemStack item = view.getTopInventory().getItem(slot);
            if (item != null && !item.getType().isAir()) {
                Output.println(describe(slot, item));
            }
        }
    }

    /** One filled slot: number, material, amount, name, lore lines and item model. */
    static String describe(int slot, ItemStack item) {
        StringBuilder sb = new StringBuilder();
        sb.append(slot).append(": ").append(item.getType().name());
        if (item.getAmount() != 1) {
            sb.append(" x").append(item.getAmount());
        }
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            sb.append(" \"").append(CraftServer.plain(meta.displayName())).append('"');
        } else if (meta != null && meta.hasItemName()) {
            // Without a custom name the client shows the item name.
            sb.append(" \"").append(CraftServer.plain(meta.itemName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            meta.lore().forEach(c -> lines.add(CraftServer.plain(c)));
            sb.append(" lore=").append(String.join(" | ", lines));
        }
        if (meta != null && meta.getItemModel() != null) {
            sb.append(" model=").append(meta.getItemModel().asString());
        }
        return sb.toString();
    }

    void click(CraftPlayer player, int slot, ClickType click) {
        CraftInventoryView view = player.getOpenView();
        if (view == null) {
            throw new UsageException(player.getName() + " has no inventory open");
        }
        if (slot < 0 || slot >= view.countSlots()) {
            throw new UsageException("Slot " + slot + " is outside the window (0-" + (view.countSlots() - 1) + ")");
        }
        ItemStack current = view.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(view, slot, click);
        server.getPluginManager().callEvent(event);
        // Every click type is treated alike here: Paper moves a shift-clicked stack to the other
        // inventory, splits a stack on a right click and merges equal items, while this host swaps
        // the slot and the cursor.
        if (!event.isCancelled() && player.getOpenView() == view) {
            // Not cancelled: the item and the cursor swap places.
            ItemStack cursor = player.getItemOnCursor();
            view.setItem(slot, cursor.getType().isAir() ? null : cursor);
            player.setItemOnCursor(current);
        }
    }

    private static void registerVerbs(Host host) {
        ConsoleVerbs.register("join", (s, rest) -> host.join(one(rest, "join <player>")));
        ConsoleVerbs.register("quit", (s, rest) -> host.quit(host.player(one(rest, "quit <player>"))));
        ConsoleVerbs.register("op", (s, rest) -> {
            String name = one(rest, "op <player>");
            host.server.getOfflinePlayer(name).setOp(true);
            Output.println("Made " + name + " a server operator");
        });
        ConsoleVerbs.register("deop", (s, rest) -> {
            String name = one(rest, "deop <player>");
            host.server.getOfflinePlayer(name).setOp(false);
            Output.println("Made " + name + " no longer a server operator");
        });
        ConsoleVerbs.register("perm", (s, rest) -> {
            String[] a = split(rest);
            if (a.length < 2 || a.length > 3) {
                throw new UsageException("Usage: perm <player> <node> [true|false]");
            }
            boolean value = a.length < 3 || Boolean.parseBoolean(a[2]);
            host.player(a[0]).setPermission(a[1], value);
            Output.println("Set " + a[1] + " to " + value + " for " + a[0]);
        });
        ConsoleVerbs.register("as", (s, rest) -> {
            int space = rest.indexOf(' ');
            if (space < 0) {
                throw new UsageException("Usage: as <player> /<command> | as <player> <text>");
            }
            CraftPlayer player = host.player(rest.substring(0, space));
            String what = rest.substring(space + 1).strip();
            if (what.startsWith("/")) {
                player.performCommand(what.substring(1));
            } else {
                host.chat(player, what);
            }
        });
        ConsoleVerbs.register("inv", (s, rest) -> host.printInventory(host.player(one(rest, "inv <player>"))));
        ConsoleVerbs.register("click", (s, rest) -> {
            String[] a = split(rest);
            if (a.length < 2 || a.length > 3) {
                throw new UsageException("Usage: click <player> <slot> [left|right|shift_left|shift_right]");
            }
            ClickType type;
            try {
                type = a.length == 3 ? ClickType.valueOf(a[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
            } catch (IllegalArgumentException e) {
                throw new UsageException("Unknown click type " + a[2]);
            }
            host.click(host.player(a[0]), parseInt(a[1]), type);
        });
        ConsoleVerbs.register("close", (s, rest) -> host.player(one(rest, "close <player>")).closeInventory(InventoryCloseEvent.Reason.PLAYER));
        ConsoleVerbs.register("tick", (s, rest) -> {
            int n = rest.isEmpty() ? 1 : parseInt(rest);
            for (int i = 0; i < n; i++) {
                host.server.tick();
            }
        });
        ConsoleVerbs.register("tp", (s, rest) -> host.tp(split(rest)));
        ConsoleVerbs.register("move", (s, rest) -> {
            String[] a = split(rest);
            if (a.length != 4 && a.length != 6) {
                throw new UsageException("Usage: move <player> <x> <y> <z> [yaw pitch]");
            }
            CraftPlayer player = host.player(a[0]);
            player.walk(location(player, a, player.getWorld()));
        });
        ConsoleVerbs.register("sneak", (s, rest) -> host.sneak(host.player(one(rest, "sneak <player>"))));
        ConsoleVerbs.register("jump", (s, rest) -> host.jump(host.player(one(rest, "jump <player>"))));
        ConsoleVerbs.register("input", (s, rest) -> host.input(split(rest)));
        ConsoleVerbs.register("interact", (s, rest) -> {
            String[] a = split(rest);
            if (a.length != 2) {
                throw new UsageException("Usage: interact <player> <entity id>");
            }
            CraftPlayer player = host.player(a[0]);
            new PlayerInteractEntityEvent(player, host.entity(parseInt(a[1])), EquipmentSlot.HAND).callEvent();
        });
        ConsoleVerbs.register("setblock", (s, rest) -> {
            String[] a = split(rest);
            org.bukkit.Material type = a.length == 4 || a.length == 5 ? org.bukkit.Material.matchMaterial(a[3]) : null;
            org.bukkit.World world = host.server.getWorld(a.length == 5 ? a[4] : "world");
            if (type == null || world == null) {
                throw new UsageException("Usage: setblock <x> <y> <z> <material> [world]");
            }
            world.getBlockAt(parseInt(a[0]), parseInt(a[1]), parseInt(a[2])).setType(type);
        });
        ConsoleVerbs.register("entities", (s, rest) -> host.server.getAllEntities().forEach(e -> Output.println(describe(host.server, e))));
        ConsoleVerbs.register("packets", (s, rest) -> {
            EmbeddedChannel channel = host.player(one(rest, "packets <player>")).getChannel();
            for (Object msg = channel.readOutbound(); msg != null; msg = channel.readOutbound()) {
                Output.println(msg.toString());
            }
        });
        ConsoleVerbs.register("stop", (s, rest) -> host.queue.add(() -> new Thread(host::stop, "Stopper").start()));
    }

    /** tp <player> <x> <y> <z> [yaw pitch] [world]: a command teleport; the client confirms it at once. */
    void tp(String[] a) {
        if (a.length < 4 || a.length > 7) {
            throw new UsageException("Usage: tp <player> <x> <y> <z> [yaw pitch] [world]");
        }
        CraftPlayer player = player(a[0]);
        org.bukkit.World world = player.getWorld();
        if (a.length % 2 == 1) {
            world = server.getWorld(a[a.length - 1]);
            if (world == null) {
                throw new UsageException("No world named " + a[a.length - 1]);
            }
        }
        if (!player.teleportWithPassengers(location(player, Arrays.copyOf(a, a.length & ~1), world), PlayerTeleportEvent.TeleportCause.COMMAND)) {
            Output.println("Teleport of " + player.getName() + " was cancelled");
        }
        player.acceptTeleports();
    }

    /** x y z [yaw pitch] from a[1..]; yaw and pitch default to the player's. */
    private static Location location(CraftPlayer player, String[] a, org.bukkit.World world) {
        float yaw = a.length >= 6 ? (float) parseDouble(a[4]) : player.getYaw();
        float pitch = a.length >= 6 ? (float) parseDouble(a[5]) : player.getPitch();
        return new Location(world, parseDouble(a[1]), parseDouble(a[2]), parseDouble(a[3]), yaw, pitch);
    }

    /** Toggles sneaking: the client's shift packets go in, then PlayerToggleSneakEvent (cancellable). */
    void sneak(CraftPlayer player) {
        boolean sneak = !player.isSneaking();
        player.getChannel().writeInbound(new ServerboundPlayerCommandPacket(player.getEntityId(), sneak
                ? ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY : ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
        CraftPlayer.StandinInput in = (CraftPlayer.StandinInput) player.getCurrentInput();
        player.getChannel().writeInbound(new ServerboundPlayerInputPacket(new Input(in.isForward(), in.isBackward(), in.isLeft(),
                in.isRight(), false, sneak, in.isSprint())));
        if (new PlayerToggleSneakEvent(player, sneak).callEvent()) {
            player.setSneaking(sneak);
        }
    }

    /** The jump key for one tick (an input packet); on the ground also PlayerJumpEvent. */
    void jump(CraftPlayer player) {
        CraftPlayer.StandinInput in = (CraftPlayer.StandinInput) player.getCurrentInput();
        player.getChannel().writeInbound(new ServerboundPlayerInputPacket(new Input(in.isForward(), in.isBackward(), in.isLeft(),
                in.isRight(), true, in.isSneak(), in.isSprint())));
        if (player.isOnGround() && !player.isInsideVehicle()) {
            // Paper fires PlayerJumpEvent from a move packet, with the position the client sent as
            // the target; here the target is a fixed 0.42 above the current place, and the event's
            // result is not used to move the player.
            new PlayerJumpEvent(player, player.getLocation(), player.getLocation().add(0, 0.42, 0)).callEvent();
        }
    }

    /** input <player> [forward] [backward] [left] [right] [jump] [sneak] [sprint]: the keys held from now on. */
    void input(String[] a) {
        if (a.length < 1) {
            throw new UsageException("Usage: input <player> [forward] [backward] [left] [right] [jump] [sneak] [sprint]");
        }
        CraftPlayer player = player(a[0]);
        List<String> keys = Arrays.asList(a).subList(1, a.length);
        player.getChannel().writeInbound(new ServerboundPlayerInputPacket(new Input(keys.contains("forward"), keys.contains("backward"),
                keys.contains("left"), keys.contains("right"), keys.contains("jump"), keys.contains("sneak"), keys.contains("sprint"))));
    }

    CraftEntity entity(int id) {
        for (CraftEntity e : server.getAllEntities()) {
            if (e.getEntityId() == id) {
                return e;
            }
        }
        throw new UsageException("No entity with id " + id);
    }

    /** One entity: id, type, world and place, name, vehicle, passengers, and which players see it or not. */
    static String describe(CraftServer server, CraftEntity e) {
        StringBuilder sb = new StringBuilder();
        sb.append('#').append(e.getEntityId()).append(' ').append(e.getType().name());
        if (e instanceof Player p) {
            sb.append(' ').append(p.getName());
        }
        sb.append(String.format(Locale.ROOT, " %s %.2f %.2f %.2f yaw=%.1f pitch=%.1f", e.getWorld().getName(), e.getX(), e.getY(), e.getZ(),
                e.getYaw(), e.getPitch()));
        if (e.customName() != null) {
            sb.append(" name=\"").append(CraftServer.plain(e.customName())).append('"');
        }
        if (e.getVehicle() != null) {
            sb.append(" vehicle=").append(e.getVehicle().getEntityId());
        }
        if (!e.getPassengers().isEmpty()) {
            sb.append(" passengers=").append(e.getPassengers().stream().map(p -> String.valueOf(p.getEntityId())).toList());
        }
        List<String> seen = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p != e && p.getWorld() == e.getWorld()) {
                (p.canSee(e) ? seen : hidden).add(p.getName());
            }
        }
        sb.append(" seen-by=").append(seen);
        if (!hidden.isEmpty()) {
            sb.append(" hidden-from=").append(hidden);
        }
        return sb.toString();
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new UsageException("Not a number: " + s);
        }
    }

    private static String one(String rest, String usage) {
        String[] a = split(rest);
        if (a.length != 1) {
            throw new UsageException("Usage: " + usage);
        }
        return a[0];
    }

    static String[] split(String rest) {
        return rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new UsageException("Not a number: " + s);
        }
    }

    static List<String> asList(String... s) {
        return Arrays.asList(s);
    }
}
