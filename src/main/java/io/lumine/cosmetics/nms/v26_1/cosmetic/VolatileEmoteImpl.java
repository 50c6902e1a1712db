/*
 * Puts an emoting player into a third-person self-view. An invisible NMS armor stand, which is
 * never added to the world and exists only through packets, becomes the player's camera. The
 * player rides a real invisible marker armor stand placed behind that camera along its look
 * direction. startSelfView creates a per-player session after clearing any earlier one,
 * tickSelfView moves both stands on each call, and stopSelfView ends the session, restores the
 * camera and game mode, and removes the mount. While a session exists, sneak or jump input ends
 * the emote through the emote manager.
 */
package io.lumine.cosmetics.nms.v26_1.cosmetic;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_1;
import io.lumine.cosmetics.nms.cosmetic.VolatileEmoteHelper;
import io.lumine.cosmetics.types.emotes.QuitMethod;
import io.papermc.paper.entity.TeleportFlag;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VolatileEmoteImpl implements VolatileEmoteHelper {
    /**
     * Value the client reads as spectator in a game-mode change event; it is sent only to the
     * emoting player, so the server-side game mode stays as it was.
     */
    private static final float SPECTATOR_GAME_MODE = 3.0F;
    /**
     * Distance in blocks that the mount sits behind the camera, measured against the camera's look
     * direction.
     */
    private static final double PLAYER_MOUNT_BACK_OFFSET = 2.0D;

    @Getter
    private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v26_1 nmsHandler;
    /**
     * A player has an active self-view exactly when their UUID is in this map; tickSelfView and
     * read both check it before doing anything.
     */
    private final Map<UUID, SelfViewCamera> selfViewCameras = Maps.newConcurrentMap();

    public VolatileEmoteImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_1 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * Does nothing here; the self-view starts only through startSelfView.
     */
    @Override
    public void apply(CosmeticProfile profile) {
    }

    @Override
    public void unapply(CosmeticProfile profile) {
        if (profile != null && profile.getPlayer() != null) {
            stopSelfView(profile.getPlayer());
        }
    }

    @Override
    public void startSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        // Ends any running session first, so a second start does not leave an old mount or
        // client-side stand behind.
        stopSelfView(player);

        ArmorStand camera = createCameraStand(cameraLocation);
        org.bukkit.entity.ArmorStand mount = createPlayerMount(cameraLocation);
        SelfViewCamera state = new SelfViewCamera(camera, mount);
        // The session is stored before the player mounts and packets go out, so read already
        // treats the player's input as emote input.
        this.selfViewCameras.put(player.getUniqueId(), state);

        mount.addPassenger(player);

        // Order matters: the stand is spawned and given its metadata before the camera packet
        // names it, and the client switches to spectator rendering in between.
        this.nmsHandler.broadcast(player,
                spawnPacket(camera),
                new ClientboundSetEntityDataPacket(camera.getId(), camera.getEntityData().getNonDefaultValues()),
                new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, SPECTATOR_GAME_MODE),
                new ClientboundSetCameraPacket(camera));
    }

    @Override
    public void tickSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        // A missing session means start was never called or stop already ran, so the tick does
        // nothing.
        SelfViewCamera state = this.selfViewCameras.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        position(state.camera(), cameraLocation);
        movePlayerMount(state.mount(), buildPlayerMountLocation(cameraLocation));

        // Seats the player again if they are no longer riding the mount.
        if (!state.mount().getPassengers().contains(player)) {
            state.mount().addPassenger(player);
        }

        // The camera stand exists only on the client, so each move must be sent as a teleport
        // packet; the camera packet is sent again on every tick.
        this.nmsHandler.broadcast(player,
                teleportPacket(state.camera(), cameraLocation),
                new ClientboundSetCameraPacket(state.camera()));
    }

    @Override
    public void stopSelfView(Player player) {
        if (player == null) {
            return;
        }

        // Removing the entry first makes repeated stop calls return early at the null check below.
        SelfViewCamera state = this.selfViewCameras.remove(player.getUniqueId());
        if (state == null) {
            return;
        }

        // The finally block removes the mount even if building or sending the packets throws.
        try {
            if (player.isOnline()) {
                ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

                // Points the view back at the player, sends the player's real game mode, and
                // despawns the client-side stand. An offline player gets no packets.
                this.nmsHandler.broadcast(player,
                        new ClientboundSetCameraPacket(nmsPlayer),
                        new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, clientGameMode(player.getGameMode())),
                        new ClientboundRemoveEntitiesPacket(state.camera().getId()));
            }
        } finally {
            removePlayerMount(player, state.mount());
        }
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (sender == null || !this.selfViewCameras.containsKey(sender.getUniqueId())) {
            return true;
        }

        if (packet instanceof ServerboundPlayerInputPacket inputPacket) {
            Input input = inputPacket.input();
            if (input.shift()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            }

            if (input.jump()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
        } else if (packet instanceof ServerboundPlayerCommandPacket commandPacket) {
            // Compares the action by its enum constant name.
            String action = commandPacket.getAction().name();
            if ("PRESS_SHIFT_KEY".equals(action)) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            } else if ("START_RIDING_JUMP".equals(action)) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
        }

        return true;
    }

    private ArmorStand createCameraStand(Location location) {
        // The entity is built against the world handle but never added to it; only its id, data
        // and position are used in packets.
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, ((CraftWorld) location.getWorld()).getHandle());
        stand.setMarker(true);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        position(stand, location);
        return stand;
    }

    private org.bukkit.entity.ArmorStand createPlayerMount(Location cameraLocation) {
        Location location = buildPlayerMountLocation(cameraLocation);
        // The consumer sets up the stand before spawn adds it. Non-persistent means it is not
        // saved with the chunk.
        return location.getWorld().spawn(location, org.bukkit.entity.ArmorStand.class, stand -> {
            stand.setVisible(false);
            stand.setInvisible(true);
            stand.setMarker(true);
            stand.setGravity(false);
            stand.setInvulnerable(true);
            stand.setSilent(true);
            stand.setCollidable(false);
            stand.setPersistent(false);
        });
    }

    private Location buildPlayerMountLocation(Location cameraLocation) {
        // Example: a camera at (0, 64, 0) with yaw 0 and pitch 0 faces (0, 0, 1), so subtracting
        // twice that puts the mount at (0, 64, -2).
        return cameraLocation.clone().subtract(cameraLocation.getDirection().multiply(PLAYER_MOUNT_BACK_OFFSET));
    }

    private void movePlayerMount(org.bukkit.entity.ArmorStand mount, Location location) {
        if (mount == null || !mount.isValid()) {
            return;
        }

        // RETAIN_PASSENGERS keeps the seated player on the stand while it moves.
        mount.teleport(location, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }

    private void removePlayerMount(Player player, org.bukkit.entity.ArmorStand mount) {
        if (mount == null) {
            return;
        }

        // leaveVehicle runs only for an online player; eject then clears any passengers that are
        // left before the stand is removed.
        if (player != null && player.isOnline()) {
            player.leaveVehicle();
        }

        mount.eject();
        mount.remove();
    }

    private void position(ArmorStand stand, Location location) {
        // Sets position and rotation on the server-side object only; nothing reaches the client
        // until a packet is built from it.
        stand.snapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    private ClientboundAddEntityPacket spawnPacket(ArmorStand stand) {
        // Spawns at the stand's stored position and rotation, with entity data 0 and zero
        // velocity.
        return new ClientboundAddEntityPacket(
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
                stand.getYHeadRot());
    }

    private ClientboundTeleportEntityPacket teleportPacket(ArmorStand stand, Location location) {
        PositionMoveRotation movement = new PositionMoveRotation(
                new Vec3(location.getX(), location.getY(), location.getZ()),
                Vec3.ZERO,
                location.getYaw(),
                location.getPitch());
        // An empty relative-flag set makes every coordinate absolute, and false marks the stand as
        // not on the ground.
        return new ClientboundTeleportEntityPacket(stand.getId(), movement, Set.of(), false);
    }

    private float clientGameMode(GameMode gameMode) {
        // Converts to the client's game-mode event values; SURVIVAL falls through to the default
        // of 0.
        return switch (gameMode) {
            case CREATIVE -> 1.0F;
            case ADVENTURE -> 2.0F;
            case SPECTATOR -> 3.0F;
            default -> 0.0F;
        };
    }

    /**
     * camera is the client-only NMS stand and mount is the Bukkit stand spawned in the world.
     */
    private record SelfViewCamera(ArmorStand camera, org.bukkit.entity.ArmorStand mount) {
    }
}
