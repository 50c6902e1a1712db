// Stand-in for the framework's client-side-only entity, shown to chosen players by packets.
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * An entity that exists only on the clients of the players it is rendered to. It takes a real
 * entity id, and its renderer sends those players the spawn, data, move and removal packets.
 *
 * @param <T> the concrete type, so setters can answer it
 */
public abstract class PacketEntity<T extends PacketEntity<T>> {
    @Getter protected final int entityId = Entity.nextEntityId();
    @Getter protected final UUID uniqueId = UUID.randomUUID();
    @Getter protected AbstractLocation location;
    @Getter private boolean destroyed;
    private boolean moved;
    private final Renderer renderer = new Renderer();

    protected PacketEntity(AbstractLocation location) {
        this.location = location;
    }

    /** The client-side entity type. */
    protected abstract EntityType<?> entityType();

    /** The synced values a client is sent on spawn and on every update. */
    protected abstract List<SynchedEntityData.DataValue<?>> dataValues();

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * Moves the entity; the rendered players see it at the next {@link Renderer#update()}.
     */
    public T teleport(AbstractLocation location) {
        this.location = location;
        this.moved = true;
        return self();
    }

    /**
     * Removes the entity from every client it is rendered to. It cannot be spawned again.
     */
    public void destroy() {
        renderer.despawnAll();
        destroyed = true;
    }

    /**
     * Sends the entity to players and keeps track of who has it.
     */
    public class Renderer {
        private Supplier<? extends Collection<AbstractPlayer>> viewers = List::of;
        private final Map<UUID, AbstractPlayer> rendered = new LinkedHashMap<>();

        /**
         * Renders to the players the supplier gives now; {@link #updateRenderedPlayers()} asks it
         * again.
         */
        public void spawn(Supplier<? extends Collection<AbstractPlayer>> viewers) {
            this.viewers = viewers;
            updateRenderedPlayers();
        }

        /**
         * Spawns the entity for players the supplier newly gives and removes it for those it no
         * longer gives (or who went offline).
         */
        public synchronized void updateRenderedPlayers() {
            if (destroyed) return;
            Map<UUID, AbstractPlayer> wanted = new LinkedHashMap<>();
            Collection<AbstractPlayer> current = viewers.get();
            if (current != null) {
                for (AbstractPlayer player : current) {
                    if (player != null && player.getBukkitEntity().isOnline()) wanted.put(player.getUniqueId(), player);
                }
            }
            for (var it = rendered.entrySet().iterator(); it.hasNext(); ) {
                var entry = it.next();
                if (!wanted.containsKey(entry.getKey())) {
                    send(entry.getValue(), new ClientboundRemoveEntitiesPacket(entityId));
                    it.remove();
                }
            }
            for (var entry : wanted.entrySet()) {
                if (!rendered.containsKey(entry.getKey())) {
                    rendered.put(entry.getKey(), entry.getValue());
                    sendSpawn(entry.getValue());
                }
            }
        }

        /**
         * Sends the rendered players the current values, and the position when it moved.
         */
        public synchronized void update() {
            if (destroyed) return;
            boolean sendMove = moved;
            moved = false;
            for (AbstractPlayer player : rendered.values()) {
                if (sendMove) send(player, teleportPacket());
                send(player, new ClientboundSetEntityDataPacket(entityId, dataValues()));
            }
        }

        public synchronized Set<AbstractPlayer> getRenderedPlayers() {
            return Set.copyOf(rendered.values());
        }

        private synchronized void despawnAll() {
            for (AbstractPlayer player : rendered.values()) {
                send(player, new ClientboundRemoveEntitiesPacket(entityId));
            }
            rendered.clear();
        }

        private void sendSpawn(AbstractPlayer player) {
            send(player, new ClientboundAddEntityPacket(entityId, uniqueId, location.getX(), location.getY(), location.getZ(),
                    location.getPitch(), location.getYaw(), entityType(), 0, Vec3.ZERO, location.getYaw()));
            send(player, new ClientboundSetEntityDataPacket(entityId, dataValues()));
        }

        private ClientboundTeleportEntityPacket teleportPacket() {
            PositionMoveRotation change = new PositionMoveRotation(new Vec3(location.getX(), location.getY(), location.getZ()),
                    Vec3.ZERO, location.getYaw(), location.getPitch());
            return new ClientboundTeleportEntityPacket(entityId, change, Set.of(), false);
        }

        private void send(AbstractPlayer player, Packet<?> packet) {
            Player bukkit = player.getBukkitEntity();
            if (bukkit instanceof CraftPlayer craftPlayer && bukkit.isOnline()) {
                craftPlayer.getHandle().connection.send(packet);
            }
        }
    }
}
