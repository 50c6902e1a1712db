/*
 * Gives an emoting player a third-person view of themselves. An invisible armor stand that exists
 * only on the client acts as the camera, while a real, server-spawned invisible armor stand
 * carries the player a short way behind it. startSelfView clears any earlier view, stores both
 * stands under the player's UUID, seats the player and sends the spawn, metadata, spectator
 * game-mode and set-camera packets. tickSelfView moves both stands on each call, and stopSelfView
 * restores the player's own camera and game mode on the client and removes the mount. read turns
 * sneak or jump input from players with an active view into emote quits.
 */
package io.lumine.cosmetics.nms.v26_3.cosmetic;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_3;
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
import net.minecraft.world.entity.EntityTypes;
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
     * Value sent with CHANGE_GAME_MODE that the client reads as spectator, matching the SPECTATOR
     * case in clientGameMode.
     */
    private static final float SPECTATOR_GAME_MODE = 3.0F;
    /**
     * Distance in blocks along the camera's view direction that the mount sits behind the camera.
     */
    private static final double PLAYER_MOUNT_BACK_OFFSET = 2.0D;

    @Getter
    private final MCCosmeticsPlugin plugin;

    private final VolatileCodeEnabled_v26_3 nmsHandler;
    /**
     * Keyed by player UUID, with at most one view per player because startSelfView stops any
     * existing view before it adds a new one.
     */
    private final Map<UUID, SelfViewCamera> selfViewCameras = Maps.newConcurrentMap();

    public VolatileEmoteImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_3 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * Does nothing; a view only begins when startSelfView is called.
     */
    @Override
    public void apply(CosmeticProfile profile) {
    }

    @Override
    public void unapply(CosmeticProfile profile) {
        // stopSelfView returns early when the player has no stored view, so this is harmless for
        // players who are not emoting.
        if (profile != null && profile.getPlayer() != null) {
            stopSelfView(profile.getPlayer());
        }
    }

    @Override
    public void startSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        // Clears any previous view first, so a restart does not leave an orphaned mount entity or
        // a stale camera entry behind.
        stopSelfView(player);

        // The camera is built but never added to the world, so it exists only through the packets
        // below; the mount is a real world entity.
        ArmorStand camera = createCameraStand(cameraLocation);
        org.bukkit.entity.ArmorStand mount = createPlayerMount(cameraLocation);
        SelfViewCamera state = new SelfViewCamera(camera, mount);
        this.selfViewCameras.put(player.getUniqueId(), state);
        mount.addPassenger(player);

        // Client-only camera entity; the player is shown spectator mode so the view can follow it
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

        // There is no state before startSelfView or after stopSelfView, and the tick then does
        // nothing.
        SelfViewCamera state = this.selfViewCameras.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        position(state.camera(), cameraLocation);
        movePlayerMount(state.mount(), buildPlayerMountLocation(cameraLocation));
        // Re-seats the player if they left the mount since the last tick.
        if (!state.mount().getPassengers().contains(player)) {
            state.mount().addPassenger(player);
        }
        this.nmsHandler.broadcast(player,
                teleportPacket(state.camera(), cameraLocation),
                new ClientboundSetCameraPacket(state.camera()));
    }

    @Override
    public void stopSelfView(Player player) {
        if (player == null) {
            return;
        }

        // Removing the entry first means a second stop call returns early, and read stops treating
        // the player as emoting.
        SelfViewCamera state = this.selfViewCameras.remove(player.getUniqueId());
        if (state == null) {
            return;
        }

        // The finally block removes the mount even if sending packets throws; offline players get
        // no packets, but their mount is still cleaned up.
        try {
            if (player.isOnline()) {
                ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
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

        // Both checks are independent, so one packet with shift and jump held fires a SNEAK quit
        // and then a JUMP quit.
        if (packet instanceof ServerboundPlayerInputPacket inputPacket) {
            Input input = inputPacket.input();
            if (input.shift()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            }
            if (input.jump()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
            return true;
        }

        if (packet instanceof ServerboundPlayerCommandPacket commandPacket) {
            // Actions are matched by enum constant name; PRESS_SHIFT_KEY maps to SNEAK,
            // START_RIDING_JUMP maps to JUMP, and any other action is ignored.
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
        // Constructed against the world's level without being added to it; only its id, UUID and
        // data are used in packets.
        ArmorStand stand = new ArmorStand(EntityTypes.ARMOR_STAND, ((CraftWorld) location.getWorld()).getHandle());
        stand.setMarker(true);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        position(stand, location);
        return stand;
    }

    private org.bukkit.entity.ArmorStand createPlayerMount(Location cameraLocation) {
        Location location = buildPlayerMountLocation(cameraLocation);
        // The consumer configures the stand before it enters the world, and setPersistent(false)
        // keeps it from being saved with the chunk.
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

    // Places the player behind the camera, opposite to its view direction
    private Location buildPlayerMountLocation(Location cameraLocation) {
        // getDirection is a unit vector from yaw and pitch; for a camera at (0, 64, 0) with yaw 0
        // and pitch 0 the direction is (0, 0, 1), so the mount goes to (0, 64, -2).
        return cameraLocation.clone().subtract(cameraLocation.getDirection().multiply(PLAYER_MOUNT_BACK_OFFSET));
    }

    private void movePlayerMount(org.bukkit.entity.ArmorStand mount, Location location) {
        if (mount == null || !mount.isValid()) {
            return;
        }
        // RETAIN_PASSENGERS lets the mount teleport with the player still seated; a removed or
        // invalid mount is skipped.
        mount.teleport(location, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }

    private void removePlayerMount(Player player, org.bukkit.entity.ArmorStand mount) {
        if (mount == null) {
            return;
        }
        // An online player leaves the vehicle first, then eject clears any remaining passengers
        // before the stand is removed.
        if (player != null && player.isOnline()) {
            player.leaveVehicle();
        }
        mount.eject();
        mount.remove();
    }

    private void position(ArmorStand stand, Location location) {
        // Sets position and rotation directly, with no movement interpolation.
        stand.snapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    private ClientboundAddEntityPacket spawnPacket(ArmorStand stand) {
        // Spawns with entity data 0, zero velocity and the stand's current head rotation.
        return new ClientboundAddEntityPacket(
                stand.getId(),
                stand.getUUID(),
                stand.getX(),
                stand.getY(),
                stand.getZ(),
                stand.getXRot(),
                stand.getYRot(),
                EntityTypes.ARMOR_STAND,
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
        // An empty relative-flag set makes every coordinate absolute, and the velocity in the
        // movement is zero.
        return new ClientboundTeleportEntityPacket(stand.getId(), movement, Set.of(), false);
    }

    // Game mode id as sent to the client in CHANGE_GAME_MODE events
    private float clientGameMode(GameMode gameMode) {
        // Maps the Bukkit mode to the client's numeric id; SURVIVAL, and any mode not listed,
        // falls to 0.
        return switch (gameMode) {
            case CREATIVE -> 1.0F;
            case ADVENTURE -> 2.0F;
            case SPECTATOR -> SPECTATOR_GAME_MODE;
            default -> 0.0F;
        };
    }

    /**
     * Pairs the packet-only camera with the real mount that carries the player.
     */
    private record SelfViewCamera(ArmorStand camera, org.bukkit.entity.ArmorStand mount) {
    }
}
