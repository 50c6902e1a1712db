// Stand-in for the Paper server: the host's player (op, permissions, inventory, visibility, connection).
package org.bukkit.craftbukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.papermc.paper.entity.TeleportFlag;
import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.EntityTracker;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An online player. What it is sent prints as {@code [to <name>] <plain text>}. Its connection is an
 * {@link EmbeddedChannel}: packets the server sends end in the channel's outbound queue; packets fed in
 * with {@code writeInbound} pass the pipeline and end in the "packet_handler" at its tail.
 */
public class CraftPlayer extends CraftLivingEntity implements Player {

    private final String name;
    private final CraftInventoryPlayer inventory;
    private final EmbeddedChannel channel;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Map<UUID, Set<Plugin>> hidden = new ConcurrentHashMap<>();
    private final Map<UUID, Set<Plugin>> shown = new ConcurrentHashMap<>();
    private CraftInventoryView openView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Component displayName;
    private boolean online = true;
    private boolean sneaking;
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private PlayerTextures.SkinModel skinModel = PlayerTextures.SkinModel.CLASSIC;
    private StandinInput input = new StandinInput(false, false, false, false, false, false, false);
    private final List<Integer> teleportsToAccept = new ArrayList<>();

    /** The movement keys a player holds. */
    public record StandinInput(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump,
                               boolean isSneak, boolean isSprint) implements Input {
    }

    public CraftPlayer(CraftServer server, CraftWorld world, String name, UUID uuid, Location location) {
        super(server, world, EntityType.PLAYER, uuid, location);
        this.name = name;
        this.inventory = (CraftInventoryPlayer) getEquipment();
        this.channel = new EmbeddedChannel();
        this.channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                if (msg instanceof ServerboundPlayerInputPacket(net.minecraft.world.entity.player.Input in)) {
                    input = new StandinInput(in.forward(), in.backward(), in.left(), in.right(), in.jump(), in.shift(), in.sprint());
                }
            }
        });
    }

    @Override
    protected EntityEquipment createEquipment() {
        return new CraftInventoryPlayer(this);
    }

    @Override
    public net.minecraft.server.level.ServerPlayer getHandle() {
        return (net.minecraft.server.level.ServerPlayer) super.getHandle();
    }

    @Override
    protected net.minecraft.world.entity.Entity createHandle() {
        return new net.minecraft.server.level.ServerPlayer(this);
    }

    /** The player's connection. */
    public EmbeddedChannel getChannel() {
        return channel;
    }

    /** Host hook: the client will confirm this teleport (at the next tick or {@link #acceptTeleports()}). */
    public void expectTeleportAccept(int id) {
        teleportsToAccept.add(id);
    }

    /** Host hook: the client confirms the teleports it was sent. */
    public void acceptTeleports() {
        while (!teleportsToAccept.isEmpty() && online) {
            channel.writeInbound(new ServerboundAcceptTeleportationPacket(teleportsToAccept.remove(0)));
        }
    }

    /** The client confirms teleports and lets go of jump; holding sneak gets off the vehicle; then the entity ticks. */
    @Override
    public void tick() {
        acceptTeleports();
        if (input.isSneak() && isInsideVehicle()) {
            leaveVehicle();
        }
        if (input.isJump()) {
            input = new StandinInput(input.isForward(), input.isBackward(), input.isLeft(), input.isRight(), false,
                    input.isSneak(), input.isSprint());
        }
        super.tick();
    }

    /** A teleport by a plug-in: refused while passengers ride the player, otherwise {@link #teleportWithPassengers}. */
    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        return isValid() && location != null && getPassengers().isEmpty() && teleportWithPassengers(location, cause);
    }

    /** With RETAIN_PASSENGERS the riders come along, as on Paper; no other flag is known here. */
    @Override
    public boolean teleport(Location location, TeleportFlag... teleportFlags) {
        return Arrays.asList(teleportFlags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS)
                ? isValid() && location != null && teleportWithPassengers(location, PlayerTeleportEvent.TeleportCause.PLUGIN)
                : teleport(location);
    }

    /**
     * PlayerTeleportEvent (cancellable, its target may change), the move (passengers along within a world,
     * ejected on a world change), then PlayerChangedWorldEvent when the world changed.
     */
    public boolean teleportWithPassengers(Location location, PlayerTeleportEvent.TeleportCause cause) {
        Location from = getLocation();
        Location to = location.clone();
        if (to.getWorld() == null) {
            to.setWorld(world);
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, to, cause);
        if (!event.callEvent() || event.getTo() == null) {
            return false;
        }
        to = event.getTo().clone();
        if (to.getWorld() == null) {
            to.setWorld(world);
        }
        leaveVehicle();
        if (to.getWorld() != world) {
            eject();
        }
        moveTo(to, true);
        if (from.getWorld() != world) {
            new PlayerChangedWorldEvent(this, from.getWorld()).callEvent();
        }
        return true;
    }

    /** Host hook: the player walks there (PlayerMoveEvent); a cancelled or changed move puts the client where the server says. */
    public void walk(Location to) {
        int pending = teleportsToAccept.size();
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        boolean done = event.callEvent() && event.getTo() != null;
        // A teleport by a listener wins over the walk.
        if (teleportsToAccept.size() != pending) return;
        Location dest = done ? event.getTo().clone() : getLocation();
        dest.setWorld(world);
        boolean corrected = !done || dest.getX() != to.getX() || dest.getY() != to.getY() || dest.getZ() != to.getZ();
        moveTo(dest, corrected);
    }

    /** Host hook: the player left. */
    public void disconnect() {
        online = false;
        channel.close();
    }

    /**
     * Each message becomes one printed line on the server here, whereas Paper sends it to the
     * player's client as a chat packet.
     */
    private void print(Component message) {
        server.print("[to " + name + "] " + CraftServer.plain(message));
    }

    @Override
    public void sendMessage(String message) {
        print(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        print(message);
    }

    /**
     * This stub ignores every argument, unlike Paper, which sends the sound to the player's
     * client.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sounds are not printed.
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Component displayName() {
        return displayName == null ? Component.text(name) : displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return LegacyComponentSerializer.legacySection().serialize(displayName());
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    // Permissions: a node set for the player wins; otherwise operators have it.

    @Override
    public boolean isOp() {
        return server.isOp(getUniqueId());
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(getUniqueId(), value);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(), value);
    }

    /**
     * A node with no value set for this player falls back to op status alone; in Bukkit, the
     * default of a registered permission (for example one granted to everyone) applies first.
     */
    @Override
    public boolean hasPermission(String node) {
        Boolean value = permissions.get(node.toLowerCase());
        return value != null ? value : isOp();
    }

    // Offline player

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    // Inventory

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new CraftInventoryView(this, inventory.getCraftingGrid(), Component.text("Crafting"));
    }

    /** The window a plug-in opened, or null. */
    public CraftInventoryView getOpenView() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != null) {
            closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        }
        CraftInventoryView view = new CraftInventoryView(this, inventory, null);
        if (!new InventoryOpenEvent(view).callEvent()) {
            return null;
        }
        openView = view;
        view.getTopInventory().getViewers().add(this);
        return view;
    }

    @Override
    public void closeInventory() {
        closeInventory(InventoryCloseEvent.Reason.PLUGIN);
    }

    public void closeInventory(InventoryCloseEvent.Reason reason) {
        CraftInventoryView view = openView;
        if (view == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view, reason));
        view.getTopInventory().getViewers().remove(this);
        if (openView == view) {
            openView = null;
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor.clone();
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) {
            return;
        }
        if (new org.bukkit.event.player.PlayerGameModeChangeEvent(this, mode).callEvent()) {
            this.gameMode = mode;
        }
    }

    // Movement

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        checkSpeed(value);
        this.walkSpeed = value;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public void setFlySpeed(float value) {
        checkSpeed(value);
        this.flySpeed = value;
    }

    private static void checkSpeed(float value) {
        if (value < -1f || value > 1f) {
            throw new IllegalArgumentException(value + " is not between -1 and 1");
        }
    }

    @Override
    public Input getCurrentInput() {
        return input;
    }

    // Visibility

    @Override
    public void hideEntity(Plugin plugin, Entity entity) {
        if (entity == this) {
            return;
        }
        boolean before = EntityTracker.canTrack(this, entity);
        shown.computeIfPresent(entity.getUniqueId(), (k, set) -> {
            set.remove(plugin);
            return set.isEmpty() ? null : set;
        });
        hidden.computeIfAbsent(entity.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(plugin);
        server.getTracker().visibilityChanged(this, (CraftEntity) entity, before);
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        if (entity == this) {
            return;
        }
        boolean before = EntityTracker.canTrack(this, entity);
        hidden.computeIfPresent(entity.getUniqueId(), (k, set) -> {
            set.remove(plugin);
            return set.isEmpty() ? null : set;
        });
        if (!entity.isVisibleByDefault()) {
            shown.computeIfAbsent(entity.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(plugin);
        }
        server.getTracker().visibilityChanged(this, (CraftEntity) entity, before);
    }

    @Override
    public boolean canSee(Entity entity) {
        if (entity == this) {
            return true;
        }
        if (entity.isVisibleByDefault()) {
            return !hidden.containsKey(entity.getUniqueId());
        }
        return shown.containsKey(entity.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return canSee((Entity) player);
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        hideEntity(plugin, player);
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        showEntity(plugin, player);
    }

    /** Walks from the eyes along the look direction until a solid block. */
    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection().normalize();
        // The ray is sampled every 0.05 blocks, so the hit point can lie up to 0.05 inside the
        // block, and the face comes from the block of the previous sample (UP when the eye starts
        // in a solid block or no face matches that step); Paper traces the exact collision shapes
        // and reports the point on the face.
        double step = 0.05;
        Block last = null;
        for (double d = 0; d <= maxDistance; d += step) {
            Vector pos = eye.toVector().add(dir.clone().multiply(d));
            Block block = world.getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
            if (block.getType().isSolid()) {
                BlockFace face = BlockFace.UP;
                if (last != null) {
                    int dx = last.getX() - block.getX();
                    int dy = last.getY() - block.getY();
                    int dz = last.getZ() - block.getZ();
                    for (BlockFace f : BlockFace.values()) {
                        if (f.getModX() == dx && f.getModY() == dy && f.getModZ() == dz) {
                            face = f;
                        }
                    }
                }
                return new RayTraceResult(pos, block, face, null);
            }
            last = block;
        }
        return null;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        PlayerTextures textures = () -> skinModel;
        return new PlayerProfile() {
            @Override
            public UUID getId() {
                return getUniqueId();
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public PlayerTextures getTextures() {
                return textures;
            }
        };
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
