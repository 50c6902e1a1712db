/*
 * Shows a client-only armour stand to one player by handing packets to nmsHandler.broadcast with
 * that player: the stand object is built here but only its id, UUID and entity data ever leave the
 * server. spawn sends the add-entity and entity-data packets, then the player's own equipment if
 * the tracker asks for it; despawn sends the removal. The spawned flag pairs the two calls, so
 * repeated spawns or despawns send nothing, and a despawned stand can be spawned again under the
 * same id. A null tracker gives an unnamed stand that copies no equipment and ignores cleanup
 * requests.
 */
package io.lumine.cosmetics.nms.wardrobe;

import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeTracker;
import io.lumine.cosmetics.nms.VolatileCodeEnabled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * A mannequin that exists only on its player's client: an armour stand with arms and no base
 * plate, sent through packets, which wears what the wardrobe puts on it.
 */
public class MannequinImpl implements Mannequin {

    /**
     * Each non-empty slot of these six, checked in this order, becomes one pair in the single
     * equipment packet.
     */
    private static final EquipmentSlot[] COPIED_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    private final VolatileCodeEnabled nmsHandler;
    private final WardrobeTracker tracker;
    @Getter
    private final Player player;
    private final Location location;
    private final ArmorStand stand;
    /**
     * True from spawn until despawn; it is flipped before any packet is sent.
     */
    private boolean spawned;

    public MannequinImpl(VolatileCodeEnabled nmsHandler, WardrobeTracker tracker, Player player, Location location) {
        this.nmsHandler = nmsHandler;
        this.tracker = tracker;
        this.player = player;
        // Cloned so later changes to the caller's Location cannot move the stored position;
        // getLocation hands out clones too.
        this.location = location.clone();

        // Never added to the world; only the player's client learns of it.
        this.stand = new ArmorStand(EntityType.ARMOR_STAND, ((CraftWorld) location.getWorld()).getHandle());
        // These flags differ from the defaults, so they are among the non-default values that
        // spawn's data packet carries.
        stand.setShowArms(true);
        stand.setNoBasePlate(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        // Pitch is fixed at 0, so only the yaw turns the stand, and that yaw is what getRotation
        // reports.
        stand.snapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), 0.0F);

        // A null tracker, a null name or a blank name such as "  " leaves the stand without a
        // visible name.
        String name = tracker == null ? null : tracker.getMannequinName();
        if (name != null && !name.isBlank()) {
            stand.setCustomName(Component.literal(name));
            stand.setCustomNameVisible(true);
        }
    }

    @Override
    public int getEntityId() {
        return stand.getId();
    }

    @Override
    public UUID getUniqueId() {
        return stand.getUUID();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public float getRotation() {
        return location.getYaw();
    }

    /**
     * The tracker's owner takes the recorded previews off before it despawns this.
     */
    @Override
    public void setCleanupWhenDone(Class<? extends Cosmetic> type) {
        if (tracker != null) {
            tracker.setCleanupWhenDone(type);
        }
    }

    /**
     * Shows the stand to its player, wearing the player's own equipment when the tracker asks for
     * it; the wardrobe puts the equipped cosmetics on afterwards.
     */
    public void spawn() {
        if (spawned) return;
        spawned = true;

        // The data packet follows the add packet so the client already has the entity id when the
        // flags and name arrive; the add packet uses the stand's position, zero velocity and data
        // 0.
        nmsHandler.broadcast(player,
                new ClientboundAddEntityPacket(
                        stand.getId(),
                        stand.getUUID(),
                        stand.getX(),
                        stand.getY(),
                        stand.getZ(),
                        stand.getXRot(),
                        stand.getYRot(),
                        EntityType.ARMOR_STAND,
                        0,
                        Vec3.ZERO,
                        stand.getYRot()),
                new ClientboundSetEntityDataPacket(stand.getId(), stand.getEntityData().getNonDefaultValues()));

        // Runs after the entity exists on the client, so the equipment lands on a known id.
        if (tracker != null && tracker.shouldCopyPlayerEquipment()) {
            copyPlayerEquipment();
        }
    }

    @Override
    public void despawn() {
        if (!spawned) return;
        spawned = false;

        // Only the removal is sent; the stand object and its id are kept for a later spawn.
        nmsHandler.broadcast(player, new ClientboundRemoveEntitiesPacket(stand.getId()));
    }

    private void copyPlayerEquipment() {
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        for (EquipmentSlot slot : COPIED_SLOTS) {
            ItemStack item = handle.getItemBySlot(slot);
            // Empty stacks are skipped, and each kept stack is copied, so the packet holds a
            // snapshot and not the player's live item.
            if (item != null && !item.isEmpty()) {
                equipment.add(Pair.of(slot, item.copy()));
            }
        }
        // A player with nothing in these six slots gets no equipment packet.
        if (!equipment.isEmpty()) {
            nmsHandler.broadcast(player, new ClientboundSetEquipmentPacket(stand.getId(), equipment));
        }
    }
}
