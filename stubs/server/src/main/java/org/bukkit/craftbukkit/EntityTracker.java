// Stand-in for the Paper server: what the server tells each client about the entities it can see.
package org.bukkit.craftbukkit;

import com.mojang.datafixers.util.Pair;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.phys.Vec3;
import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the packets a real server sends when entities come into or leave a player's view: spawn (with
 * equipment and passengers), removal, teleports, passenger changes, equipment changes, and the player's own
 * inventory. A player sees the valid entities of its world that it does not hide.
 */
public final class EntityTracker {

    private final CraftServer server;
    private final AtomicInteger teleportIds = new AtomicInteger();
    private final Map<Integer, List<ItemStack>> sentInventories = new HashMap<>();
    private final Map<Integer, Map<EquipmentSlot, ItemStack>> sentEquipment = new HashMap<>();

    EntityTracker(CraftServer server) {
        this.server = server;
    }

    private static boolean sees(Player viewer, Entity entity) {
        return viewer != entity && viewer.isOnline() && entity.isValid() && viewer.getWorld() == entity.getWorld()
                && viewer.canSee(entity);
    }

    private static void send(Player to, Packet<?> packet) {
        ((CraftPlayer) to).getHandle().connection.send(packet);
    }

    /** The entity came into the player's view: spawn, equipment, passengers. */
    public void pair(Player viewer, CraftEntity entity) {
        send(viewer, new ClientboundAddEntityPacket(entity.getHandle()));
        if (entity instanceof CraftLivingEntity living) {
            List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> slots = new ArrayList<>();
            equipment(living).forEach((slot, item) -> {
                if (!item.getType().isAir()) {
                    slots.add(Pair.of(slot, new net.minecraft.world.item.ItemStack(item)));
                }
            });
            if (!slots.isEmpty()) {
                send(viewer, new ClientboundSetEquipmentPacket(entity.getEntityId(), slots));
            }
        }
        if (!entity.getPassengers().isEmpty()) {
            send(viewer, new ClientboundSetPassengersPacket(entity.getHandle()));
        }
    }

    /** A new entity: everyone who sees it is told. */
    public void spawned(CraftEntity entity) {
        for (Player viewer : server.getOnlinePlayers()) {
            if (sees(viewer, entity)) {
                pair(viewer, entity);
            }
        }
    }

    /** The entity is about to leave the world: everyone who sees it is told. */
    public void removing(CraftEntity entity) {
        sentInventories.remove(entity.getEntityId());
        sentEquipment.remove(entity.getEntityId());
        for (Player viewer : server.getOnlinePlayers()) {
            if (sees(viewer, entity)) {
                send(viewer, new ClientboundRemoveEntitiesPacket(entity.getEntityId()));
            }
        }
    }

    /** The player entered a world (join or world change): its inventory, what it sees, who sees it. */
    public void entered(CraftPlayer player) {
        sendInventory(player);
        for (Entity e : player.getWorld().getEntities()) {
            if (sees(player, e)) {
                pair(player, (CraftEntity) e);
            }
            if (e instanceof Player other && sees(other, player)) {
                pair(other, player);
            }
        }
    }

    /** The player's own inventory as container 0 (0 result, 1-4 crafting, 5-8 armour, 9-35 storage, 36-44 hotbar, 45 off hand). */
    public void sendInventory(CraftPlayer player) {
        List<ItemStack> items = inventory(player);
        sentInventories.put(player.getEntityId(), items);
        send(player, new ClientboundContainerSetContentPacket(0, 0, items.stream().map(net.minecraft.world.item.ItemStack::new).toList(),
                net.minecraft.world.item.ItemStack.EMPTY));
    }

    private static List<ItemStack> inventory(CraftPlayer player) {
        CraftInventoryPlayer inv = (CraftInventoryPlayer) player.getInventory();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < 46; i++) {
            ItemStack item = i < 5 ? inv.getCraftingGrid().getItem(i) : i < 9 ? inv.getItem(44 - i)
                    : i < 36 ? inv.getItem(i) : i < 45 ? inv.getItem(i - 36) : inv.getItem(40);
            items.add(item == null ? new ItemStack(Material.AIR) : item.clone());
        }
        return items;
    }

    private static Map<EquipmentSlot, ItemStack> equipment(CraftLivingEntity living) {
        Map<EquipmentSlot, ItemStack> out = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot != EquipmentSlot.BODY) {
                out.put(slot, living.getEquipment().getItem(slot.getBukkitSlot()));
            }
        }
        return out;
    }

    /**
     * Each tick, as a real server syncs: changed slots of a player's own inventory go to that player, changed
     * equipment of a living entity to the players who see it.
     */
    public void tick() {
        for (Player p : server.getOnlinePlayers()) {
            List<ItemStack> now = inventory((CraftPlayer) p);
            List<ItemStack> sent = sentInventories.put(p.getEntityId(), now);
            for (int i = 0; sent != null && i < now.size(); i++) {
                if (!now.get(i).equals(sent.get(i))) {
                    send(p, new ClientboundContainerSetSlotPacket(0, 0, i, new net.minecraft.world.item.ItemStack(now.get(i))));
                }
            }
        }
        for (CraftEntity e : server.getAllEntities()) {
            if (!(e instanceof CraftLivingEntity living)) {
                continue;
            }
            Map<EquipmentSlot, ItemStack> now = equipment(living);
            Map<EquipmentSlot, ItemStack> sent = sentEquipment.put(e.getEntityId(), now);
            List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> changed = new ArrayList<>();
            now.forEach((slot, item) -> {
                if (sent != null && !item.equals(sent.get(slot))) {
                    changed.add(Pair.of(slot, new net.minecraft.world.item.ItemStack(item)));
                }
            });
            for (Player viewer : changed.isEmpty() ? List.<Player>of() : server.getOnlinePlayers()) {
                if (sees(viewer, e)) {
                    send(viewer, new ClientboundSetEquipmentPacket(e.getEntityId(), changed));
                }
            }
        }
    }

    /** The entity moved: a teleported player gets its own position (and answers it), viewers the new place. */
    public void teleported(CraftEntity entity, CraftWorld from, boolean self) {
        PositionMoveRotation change = new PositionMoveRotation(new Vec3(entity.getX(), entity.getY(), entity.getZ()), Vec3.ZERO,
                entity.getYaw(), entity.getPitch());
        if (self && entity instanceof CraftPlayer player) {
            int id = teleportIds.incrementAndGet();
            send(player, new ClientboundPlayerPositionPacket(id, change, Set.of()));
            player.expectTeleportAccept(id);
        }
        if (from != entity.getWorld()) {
            for (Player viewer : from.getPlayers()) {
                if (viewer != entity && viewer.canSee(entity)) {
                    send(viewer, new ClientboundRemoveEntitiesPacket(entity.getEntityId()));
                }
            }
            if (entity instanceof CraftPlayer player) {
                entered(player);
            } else {
                spawned(entity);
            }
            return;
        }
        for (Player viewer : server.getOnlinePlayers()) {
            if (sees(viewer, entity)) {
                send(viewer, new ClientboundTeleportEntityPacket(entity.getEntityId(), change, Set.of(), entity.isOnGround()));
            }
        }
    }

    /** The vehicle's passengers changed: its viewers (and the vehicle itself, when a player) are told. */
    public void passengersChanged(CraftEntity vehicle) {
        if (!vehicle.isValid()) {
            return;
        }
        ClientboundSetPassengersPacket packet = new ClientboundSetPassengersPacket(vehicle.getHandle());
        for (Player viewer : server.getOnlinePlayers()) {
            if (viewer == vehicle || sees(viewer, vehicle)) {
                send(viewer, packet);
            }
        }
    }

    /** The viewer stopped or started seeing the entity (hide/show). */
    public void visibilityChanged(CraftPlayer viewer, CraftEntity entity, boolean before) {
        boolean now = sees(viewer, entity);
        if (before && !now) {
            send(viewer, new ClientboundRemoveEntitiesPacket(entity.getEntityId()));
        } else if (!before && now) {
            pair(viewer, entity);
        }
    }

    /** Whether the viewer sees the entity now. */
    public static boolean canTrack(Player viewer, Entity entity) {
        return sees(viewer, entity);
    }
}
