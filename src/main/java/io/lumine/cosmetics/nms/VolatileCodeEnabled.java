package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeTracker;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileSprayImpl;
import io.lumine.cosmetics.nms.wardrobe.MannequinImpl;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.sprays.Spray;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * What the version handlers share: the helpers by cosmetic class, the packet handler in each
 * player's connection, sprays and mannequins. Each version builds its own equipment and emote
 * helpers.
 */
public abstract class VolatileCodeEnabled implements VolatileCodeHandler, Listener {

    private static final String SERVER_PACKET_HANDLER = "packet_handler";

    @Getter
    private final MCCosmeticsPlugin plugin;
    private final VolatileEquipmentCosmeticHelper cosmeticEquipmentHelper;
    private final VolatileSprayImpl sprayHelper;
    /**
     * Helpers by the cosmetic class they serve; several classes can share one helper.
     */
    private final Map<Class<? extends Cosmetic>, VolatileCosmeticHelper> cosmeticHelpers = new LinkedHashMap<>();
    /**
     * Every helper once, in the order packets are handed to them.
     */
    private final List<VolatileCosmeticHelper> packetHelpers;

    protected VolatileCodeEnabled(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
        this.cosmeticEquipmentHelper = createEquipmentHelper();
        VolatileCosmeticHelper emoteHelper = createEmoteHelper();
        this.sprayHelper = new VolatileSprayImpl(plugin, this);

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            cosmeticHelpers.put(slot.getCosmeticClass(), cosmeticEquipmentHelper);
        }
        cosmeticHelpers.put(Emote.class, emoteHelper);
        cosmeticHelpers.put(Spray.class, sprayHelper);
        addHelpers(cosmeticHelpers);
        this.packetHelpers = List.copyOf(new LinkedHashSet<>(cosmeticHelpers.values()));
    }

    /**
     * This version's equipment helper; called once, from the constructor.
     */
    protected abstract VolatileEquipmentCosmeticHelper createEquipmentHelper();

    /**
     * This version's emote helper; called once, from the constructor.
     */
    protected abstract VolatileCosmeticHelper createEmoteHelper();

    /**
     * Adds the helpers only this version has; called once, from the constructor.
     */
    protected void addHelpers(Map<Class<? extends Cosmetic>, VolatileCosmeticHelper> helpers) {
    }

    @Override
    public VolatileCosmeticHelper getCosmeticHelper(Class<? extends Cosmetic> cosmeticClass) {
        // Walks up the class tree, so MapSpray finds the helper of Spray.
        for (Class<?> type = cosmeticClass; type != null && Cosmetic.class.isAssignableFrom(type); type = type.getSuperclass()) {
            VolatileCosmeticHelper helper = cosmeticHelpers.get(type);
            if (helper != null) {
                return helper;
            }
        }
        return null;
    }

    @Override
    public VolatileEquipmentCosmeticHelper getCosmeticEquipmentHelper() {
        return cosmeticEquipmentHelper;
    }

    @Override
    public Mannequin createMannequin(WardrobeTracker tracker, Player player, Location location) {
        if (player == null || !player.isOnline() || location == null || location.getWorld() == null) return null;
        if (!location.getWorld().equals(player.getWorld())) return null;

        MannequinImpl mannequin = new MannequinImpl(this, tracker, player, location);
        mannequin.spawn();
        return mannequin;
    }

    @Override
    public float getBodyYaw(Player player) {
        return ((CraftPlayer) player).getHandle().getVisualRotationYInDegrees();
    }

    @Override
    public void removeFakeEntity(int entityId) {
        sprayHelper.forget(entityId);
        ClientboundRemoveEntitiesPacket packet = new ClientboundRemoveEntitiesPacket(entityId);
        for (Player player : Bukkit.getOnlinePlayers()) {
            broadcast(player, packet);
        }
    }

    /**
     * Sends the packets to one player's connection, in order. Offline players are skipped. They
     * go out past this plug-in's own packet handler, so the helpers do not rewrite what the
     * plug-in built for that player.
     */
    public void broadcast(Player player, Packet<?>... packets) {
        if (player == null || !player.isOnline()) return;
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        if (handle.connection == null) return;
        Channel channel = getChannel(player);
        ChannelHandlerContext interceptor = channel == null ? null : channel.pipeline().context(PACKET_HANDLER_NAME);
        for (Packet<?> packet : packets) {
            if (packet == null) continue;
            if (interceptor != null) {
                interceptor.writeAndFlush(packet);
            } else {
                handle.connection.send(packet);
            }
        }
    }

    /**
     * The entity with that id in the world, or null when there is none.
     */
    public Entity getEntity(World world, int id) {
        if (world == null) return null;
        net.minecraft.world.entity.Entity entity = ((CraftWorld) world).getHandle().getEntity(id);
        return entity == null ? null : entity.getBukkitEntity();
    }

    @Override
    public void register() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        for (Player player : Bukkit.getOnlinePlayers()) {
            inject(player);
        }
    }

    @Override
    public void unregister() {
        HandlerList.unregisterAll(this);
        for (Player player : Bukkit.getOnlinePlayers()) {
            uninject(player);
        }
    }

    @Override
    public void inject(Player player) {
        Channel channel = getChannel(player);
        if (channel == null) return;

        ChannelPipeline pipeline = channel.pipeline();
        if (pipeline.get(PACKET_HANDLER_NAME) == null) {
            addHandler(pipeline, PACKET_HANDLER_NAME, new VolatilePacketInterceptor(player, packetHelpers));
        }
    }

    @Override
    public void uninject(Player player) {
        Channel channel = getChannel(player);
        if (channel == null) return;

        ChannelPipeline pipeline = channel.pipeline();
        // The pipeline's own lock makes removal safe from the main thread.
        if (pipeline.get(PACKET_HANDLER_NAME) != null) {
            pipeline.remove(PACKET_HANDLER_NAME);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        inject(event.getPlayer());
        sprayHelper.showSprays(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChangeWorld(PlayerChangedWorldEvent event) {
        sprayHelper.showSprays(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        uninject(event.getPlayer());
    }

    protected Channel getChannel(Player player) {
        if (player == null) return null;
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        if (handle.connection == null || handle.connection.connection == null) return null;
        return handle.connection.connection.channel;
    }

    /**
     * Goes in front of the server's own packet handler when there is one, so incoming packets are
     * seen before the server acts on them and outgoing ones after everything else wrote them.
     */
    protected void addHandler(ChannelPipeline pipeline, String name, ChannelHandler handler) {
        if (pipeline.get(SERVER_PACKET_HANDLER) != null) {
            pipeline.addBefore(SERVER_PACKET_HANDLER, name, handler);
        } else {
            pipeline.addFirst(name, handler);
        }
    }
}
