package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeTracker;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileBackImpl;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileEmoteImpl;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileEquipmentImpl;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileSprayImpl;
import io.lumine.cosmetics.nms.v26_3.network.VolatilePassengerHandler;
import io.lumine.cosmetics.nms.v26_3.wardrobe.MannequinImpl;
import io.lumine.cosmetics.types.back.BackAccessory;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.sprays.Spray;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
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
 * Version handler for Minecraft 26.3. Besides the shared packet handler it keeps back entities in
 * the passenger packets of their wearers.
 */
public class VolatileCodeEnabled_v26_3 implements VolatileCodeHandler, Listener {

    private static final String SERVER_PACKET_HANDLER = "packet_handler";
    private static final String PASSENGER_HANDLER_NAME = "mccosmetics_passengers";

    @Getter
    private final MCCosmeticsPlugin plugin;
    @Getter
    private final VolatileEquipmentImpl cosmeticEquipmentHelper;
    private final VolatileEmoteImpl emoteHelper;
    private final VolatileSprayImpl sprayHelper;
    private final VolatileBackImpl backHelper;
    /**
     * Helpers by the cosmetic class they serve; several classes can share one helper.
     */
    private final Map<Class<? extends Cosmetic>, VolatileCosmeticHelper> cosmeticHelpers = new LinkedHashMap<>();
    /**
     * Every helper once, in the order packets are handed to them.
     */
    private final List<VolatileCosmeticHelper> packetHelpers;

    public VolatileCodeEnabled_v26_3(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
        this.cosmeticEquipmentHelper = new VolatileEquipmentImpl(plugin, this);
        this.emoteHelper = new VolatileEmoteImpl(plugin, this);
        this.sprayHelper = new VolatileSprayImpl(plugin, this);
        this.backHelper = new VolatileBackImpl(plugin, this);

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            cosmeticHelpers.put(slot.getCosmeticClass(), cosmeticEquipmentHelper);
        }
        cosmeticHelpers.put(Emote.class, emoteHelper);
        cosmeticHelpers.put(Spray.class, sprayHelper);
        cosmeticHelpers.put(BackAccessory.class, backHelper);
        this.packetHelpers = List.copyOf(new LinkedHashSet<>(cosmeticHelpers.values()));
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
     * Sends the packets to one player's connection, in order. Offline players are skipped.
     */
    public void broadcast(Player player, Packet<?>... packets) {
        if (player == null || !player.isOnline()) return;
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        if (handle.connection == null) return;
        for (Packet<?> packet : packets) {
            if (packet != null) {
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
            addHandler(pipeline, PACKET_HANDLER_NAME, new PacketInterceptor(player));
        }
        if (pipeline.get(PASSENGER_HANDLER_NAME) == null) {
            addHandler(pipeline, PASSENGER_HANDLER_NAME, new VolatilePassengerHandler(player, backHelper));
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
        if (pipeline.get(PASSENGER_HANDLER_NAME) != null) {
            pipeline.remove(PASSENGER_HANDLER_NAME);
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

    private Channel getChannel(Player player) {
        if (player == null) return null;
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        if (handle.connection == null || handle.connection.connection == null) return null;
        return handle.connection.connection.channel;
    }

    /**
     * Goes in front of the server's own packet handler when there is one, so incoming packets are
     * seen before the server acts on them and outgoing ones after everything else wrote them.
     */
    private void addHandler(ChannelPipeline pipeline, String name, io.netty.channel.ChannelHandler handler) {
        if (pipeline.get(SERVER_PACKET_HANDLER) != null) {
            pipeline.addBefore(SERVER_PACKET_HANDLER, name, handler);
        } else {
            pipeline.addFirst(name, handler);
        }
    }

    /**
     * Hands one player's packets to every helper: incoming ones to read, outgoing ones to write.
     * A helper that throws is logged and skipped, so the connection never breaks on it.
     */
    private class PacketInterceptor extends ChannelDuplexHandler {

        private final Player player;

        private PacketInterceptor(Player player) {
            this.player = player;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof Packet<?>)) {
                super.channelRead(ctx, msg);
                return;
            }

            boolean canceled = false;
            for (VolatileCosmeticHelper helper : packetHelpers) {
                try {
                    if (!helper.read(player, msg, canceled)) {
                        canceled = true;
                    }
                } catch (Exception e) {
                    Log.error("Error handling incoming " + msg.getClass().getSimpleName() + " for " + player.getName() + ": " + e);
                }
            }

            if (canceled) {
                ReferenceCountUtil.release(msg);
            } else {
                super.channelRead(ctx, msg);
            }
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (!(msg instanceof Packet<?>)) {
                super.write(ctx, msg, promise);
                return;
            }

            // Each helper sees every packet the helpers before it left, once, so a packet a helper
            // adds is not handed back to that helper.
            List<Object> packets = List.of(msg);
            for (VolatileCosmeticHelper helper : packetHelpers) {
                List<Object> next = new ArrayList<>(packets.size());
                for (Object packet : packets) {
                    List<Object> replaced = null;
                    try {
                        replaced = helper.write(player, packet);
                    } catch (Exception e) {
                        Log.error("Error handling outgoing " + packet.getClass().getSimpleName() + " for " + player.getName() + ": " + e);
                    }
                    if (replaced == null) {
                        next.add(packet);
                        continue;
                    }
                    // A list that does not hold the packet itself follows it; one that does
                    // replaces it, so the packet goes out where the list puts it.
                    if (!containsItself(replaced, packet)) {
                        next.add(packet);
                    }
                    for (Object out : replaced) {
                        if (out != null) next.add(out);
                    }
                }
                packets = next;
            }

            if (packets.size() == 1 && packets.get(0) == msg) {
                super.write(ctx, msg, promise);
                return;
            }
            // The caller's promise completes with the last packet written.
            for (int i = 0; i < packets.size(); i++) {
                ctx.write(packets.get(i), i == packets.size() - 1 ? promise : ctx.voidPromise());
            }
        }

        private boolean containsItself(List<Object> packets, Object packet) {
            for (Object out : packets) {
                if (out == packet) return true;
            }
            return false;
        }
    }
}
