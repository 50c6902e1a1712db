/*
 * Gives a player a third-person view of themselves during an emote. A camera armor stand exists
 * only as a server object that is never added to the world: packets spawn it for that player,
 * switch their client to spectator mode and attach the view to it. A real, invisible armor stand
 * spawned through Bukkit carries the player behind the camera. startSelfView stores both stands
 * under the player's UUID, tickSelfView moves them, and stopSelfView removes the entry and
 * restores the player's own view. While an entry exists, read turns sneak and jump input into
 * emote quit requests.
 */
package io.lumine.cosmetics.nms.v1_21_R6.cosmetic;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v1_21_R6;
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
     * Value sent in the game-mode change event for spectator; clientGameMode reuses it so start
     * and stop agree on the same number.
     */
    private static final float SPECTATOR_GAME_MODE = 3.0f;
    /**
     * Distance in blocks that the mount sits from the camera, measured against the camera's facing
     * direction.
     */
    private static final double PLAYER_MOUNT_BACK_OFFSET = 2.0;

    @Getter
    private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v1_21_R6 nmsHandler;
    /**
     * Holds one entry per player with an active self-view; putting an entry in starts the view,
     * removing it ends it, and read() uses its presence as the gate for quit handling.
     */
    private final Map<UUID, SelfViewCamera> selfViewCameras = Maps.newConcurrentMap();

    public VolatileEmoteImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v1_21_R6 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    @Override
    public void apply(CosmeticProfile profile) {

    }

    @Override
    public void unapply(CosmeticProfile profile) {
        // A null profile or a profile without a player is ignored, so unapply can be called with
        // no view running.
        if (profile != null && profile.getPlayer() != null) {
            this.stopSelfView(profile.getPlayer());
        }
    }

    @Override
    public void startSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        // Ends any earlier view first, so a repeated start removes the old mount and client camera
        // instead of leaving them orphaned when the map entry is replaced.
        this.stopSelfView(player);

        ArmorStand camera = this.createCameraStand(cameraLocation);
        org.bukkit.entity.ArmorStand mount = this.createPlayerMount(cameraLocation);
        SelfViewCamera state = new SelfViewCamera(camera, mount);
        this.selfViewCameras.put(player.getUniqueId(), state);
        // Seats the player on the real mount, so the server moves their body with it while the
        // client looks through the camera.
        mount.addPassenger(player);

        // Spawn the client-side camera, switch the client to spectator view and attach the camera to it
        this.nmsHandler.broadcast(player,
                this.spawnPacket(camera),
                new ClientboundSetEntityDataPacket(camera.getId(), camera.getEntityData().getNonDefaultValues()),
                new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, SPECTATOR_GAME_MODE),
                new ClientboundSetCameraPacket(camera));
    }

    @Override
    public void tickSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        SelfViewCamera state = this.selfViewCameras.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        // The server-side camera object is moved as well, keeping its own position in step with
        // the teleport packet sent below.
        this.position(state.camera(), cameraLocation);
        this.movePlayerMount(state.mount(), this.buildPlayerMountLocation(cameraLocation));
        // The player may have left the mount since the last tick; they are seated again here.
        if (!state.mount().getPassengers().contains(player)) {
            state.mount().addPassenger(player);
        }

        // The teleport packet is built from cameraLocation, and the set-camera packet is sent
        // again on every tick.
        this.nmsHandler.broadcast(player,
                this.teleportPacket(state.camera(), cameraLocation),
                new ClientboundSetCameraPacket(state.camera()));
    }

    @Override
    public void stopSelfView(Player player) {
        if (player == null) {
            return;
        }

        // Removing the entry before anything else means a second stop call finds nothing and
        // returns, so stopping twice does no harm.
        SelfViewCamera state = this.selfViewCameras.remove(player.getUniqueId());
        if (state == null) {
            return;
        }

        try {
            if (player.isOnline()) {
                // The cast is needed because the set-camera packet takes the server player entity,
                // which points the client's view back at the player.
                ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
                // Restore the player's own camera and real game mode, then drop the client-side camera
                this.nmsHandler.broadcast(player,
                        new ClientboundSetCameraPacket(nmsPlayer),
                        new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, this.clientGameMode(player.getGameMode())),
                        new ClientboundRemoveEntitiesPacket(state.camera().getId()));
            }
        } finally {
            // Runs in finally, so the mount is removed even if sending packets throws, and also
            // for players who are already offline.
            this.removePlayerMount(player, state.mount());
        }
    }

    /**
     * Returns true on every path. Players without an active view are passed through at once.
     */
    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (sender == null || !this.selfViewCameras.containsKey(sender.getUniqueId())) {
            return true;
        }

        if (packet instanceof ServerboundPlayerInputPacket inputPacket) {
            Input input = inputPacket.input();
            // Shift and jump are checked separately, so one input packet with both pressed calls
            // quit twice, first with SNEAK and then with JUMP.
            if (input.shift()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            }
            if (input.jump()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
            return true;
        }

        if (packet instanceof ServerboundPlayerCommandPacket commandPacket) {
            // The action is matched by its enum constant name: PRESS_SHIFT_KEY quits with SNEAK,
            // START_RIDING_JUMP with JUMP, and all other actions are ignored.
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
        // The stand is created but never added to the world. Only the packets sent to the player
        // make it appear, and only for them.
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, ((CraftWorld) location.getWorld()).getHandle());
        stand.setMarker(true);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        this.position(stand, location);
        return stand;
    }

    private org.bukkit.entity.ArmorStand createPlayerMount(Location cameraLocation) {
        Location location = this.buildPlayerMountLocation(cameraLocation);
        // The spawn callback sets these properties before the entity enters the world. Because it
        // is not persistent, the mount is not saved with the chunk.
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

    // Places the player's mount behind the camera along its view direction
    private Location buildPlayerMountLocation(Location cameraLocation) {
        // Example: a camera at (0,64,0) with yaw -90 and pitch 0 faces (1,0,0); multiplied by 2
        // and subtracted, the mount lands at (-2,64,0). getDirection gives a fresh vector, and
        // clone keeps cameraLocation unchanged.
        return cameraLocation.clone().subtract(cameraLocation.getDirection().multiply(PLAYER_MOUNT_BACK_OFFSET));
    }

    private void movePlayerMount(org.bukkit.entity.ArmorStand mount, Location location) {
        if (mount == null || !mount.isValid()) {
            return;
        }
        // RETAIN_PASSENGERS lets the mount teleport with the player still seated.
        mount.teleport(location, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }

    private void removePlayerMount(Player player, org.bukkit.entity.ArmorStand mount) {
        if (mount == null) {
            return;
        }
        if (player != null && player.isOnline()) {
            // The player dismounts first, eject clears any remaining passengers, and then the
            // stand is removed.
            player.leaveVehicle();
        }
        mount.eject();
        mount.remove();
    }

    private void position(ArmorStand stand, Location location) {
        // snapTo sets position and rotation directly in one call.
        stand.snapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    private ClientboundAddEntityPacket spawnPacket(ArmorStand stand) {
        // The object data of 0 and zero velocity spawn a still stand facing the stand's stored
        // rotations.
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
        PositionMoveRotation movement = new PositionMoveRotation(new net.minecraft.world.phys.Vec3(
                location.getX(),
                location.getY(),
                location.getZ()),
                net.minecraft.world.phys.Vec3.ZERO,
                location.getYaw(),
                location.getPitch());
        // An empty relative-flag set makes every coordinate and angle absolute; false is the
        // on-ground flag.
        return new ClientboundTeleportEntityPacket(stand.getId(), movement, Set.of(), false);
    }

    // Maps a Bukkit game mode to the value expected by the client's game mode change event
    private float clientGameMode(GameMode gameMode) {
        // SURVIVAL, and any mode not listed, maps to 0.
        return switch (gameMode) {
            case CREATIVE -> 1.0f;
            case ADVENTURE -> 2.0f;
            case SPECTATOR -> SPECTATOR_GAME_MODE;
            default -> 0.0f;
        };
    }

    /**
     * The client-only camera stand paired with the real mount stand that carries the player.
     */
    private record SelfViewCamera(ArmorStand camera, org.bukkit.entity.ArmorStand mount) {
    }
}
