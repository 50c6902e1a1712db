/*
 * Gives a player performing an emote a third-person view of themselves. An invisible armor stand
 * that exists only through packets serves as the client's camera. A real, invisible armor stand
 * spawned in the world carries the player two blocks behind the camera. startSelfView builds both,
 * tickSelfView moves them, and stopSelfView restores the player's own camera and game mode and
 * removes the mount; all three share the per-UUID map. While a map entry exists, read watches the
 * player's incoming input and quits the emote on sneak or jump.
 */
package io.lumine.cosmetics.nms.v26_2.cosmetic;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_2;
import io.lumine.cosmetics.nms.cosmetic.VolatileEmoteHelper;
import io.lumine.cosmetics.types.emotes.QuitMethod;
import io.papermc.paper.entity.TeleportFlag;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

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
     * Game-event value for spectator mode, sent while the view is active; clientGameMode maps the
     * other modes for the restore.
     */
    private static final float SPECTATOR_GAME_MODE = 3.0F;
    /**
     * Distance in blocks that the mount sits behind the camera, measured along the camera's look
     * direction.
     */
    private static final double PLAYER_MOUNT_BACK_OFFSET = 2.0D;

    @Getter
    private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v26_2 nmsHandler;
    /**
     * An entry means a self view is active for that UUID; read ignores any player without one.
     */
    private final Map<UUID, SelfViewCamera> selfViewCameras = Maps.newConcurrentMap();

    public VolatileEmoteImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_2 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    @Override
    public void apply(CosmeticProfile profile) {
    }

    @Override
    public void unapply(CosmeticProfile profile) {
        // Ends any active view; stopSelfView does nothing when the player has no entry.
        if (profile == null || profile.getPlayer() == null)
            return;

        stopSelfView(profile.getPlayer());
    }

    @Override
    public void startSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline())
            return;

        // Tearing down first means a repeated start does not leave an old mount in the world or an
        // old camera on the client.
        stopSelfView(player);

        // The camera is never added to the world here; the client learns of it only through the
        // packets below.
        ArmorStand camera = createCameraStand(cameraLocation);
        org.bukkit.entity.ArmorStand mount = createPlayerMount(cameraLocation);
        SelfViewCamera state = new SelfViewCamera(camera, mount);
        selfViewCameras.put(player.getUniqueId(), state);
        mount.addPassenger(player);

        // Order matters: spawn the stand, send its metadata so the invisible and marker flags
        // apply, switch the client to spectator, then attach the view to the stand.
        nmsHandler.broadcast(
                player,
                spawnPacket(camera),
                new ClientboundSetEntityDataPacket(camera.getId(), camera.getEntityData().getNonDefaultValues()),
                new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, SPECTATOR_GAME_MODE),
                new ClientboundSetCameraPacket(camera)
        );
    }

    @Override
    public void tickSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline())
            return;

        SelfViewCamera state = selfViewCameras.get(player.getUniqueId());
        if (state == null)
            return;

        // The camera's stored position is updated as well as sent, so later uses of the stand see
        // the same coordinates.
        position(state.camera(), cameraLocation);
        movePlayerMount(state.mount(), buildPlayerMountLocation(cameraLocation));
        // Seats the player again if they have left the mount since the last tick.
        if (!state.mount().getPassengers().contains(player)) {
            state.mount().addPassenger(player);
        }

        // The camera packet is sent again on each tick along with the teleport.
        nmsHandler.broadcast(
                player,
                teleportPacket(state.camera(), cameraLocation),
                new ClientboundSetCameraPacket(state.camera())
        );
    }

    @Override
    public void stopSelfView(Player player) {
        if (player == null)
            return;

        // Removing the entry before anything else makes a second call return early, and read stops
        // treating the player as in a view.
        SelfViewCamera state = selfViewCameras.remove(player.getUniqueId());
        if (state == null)
            return;

        // The finally block removes the real mount even if building or sending the restore packets
        // throws.
        try {
            if (player.isOnline()) {
                ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
                // Points the view back at the player, restores the client game mode from the
                // server-side mode, and then despawns the packet-only camera.
                nmsHandler.broadcast(
                        player,
                        new ClientboundSetCameraPacket(nmsPlayer),
                        new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, clientGameMode(player.getGameMode())),
                        new ClientboundRemoveEntitiesPacket(state.camera().getId())
                );
            }
        } finally {
            removePlayerMount(player, state.mount());
        }
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        // Returns true in every case, including players with no active view; quitting happens only
        // as a side effect.
        if (sender == null || !selfViewCameras.containsKey(sender.getUniqueId()))
            return true;

        if (packet instanceof ServerboundPlayerInputPacket inputPacket) {
            Input input = inputPacket.input();
            // Shift and jump are checked separately, so one packet with both set calls quit twice,
            // once with SNEAK and once with JUMP.
            if (input.shift()) {
                plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            }
            if (input.jump()) {
                plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
        } else if (packet instanceof ServerboundPlayerCommandPacket commandPacket) {
            // The action is matched by its enum constant name; any other action is ignored.
            String action = commandPacket.getAction().name();
            if ("PRESS_SHIFT_KEY".equals(action)) {
                plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            } else if ("START_RIDING_JUMP".equals(action)) {
                plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
        }

        return true;
    }

    private ArmorStand createCameraStand(Location location) {
        // Built against the world's server level so it gets an entity id and UUID for the packets.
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
        // Works on a clone, so the caller's location is unchanged. For example, a camera at (10,
        // 64, 10) with yaw -90 and pitch 0 looks along (1, 0, 0), which puts the mount at (8, 64,
        // 10).
        return cameraLocation.clone().subtract(cameraLocation.getDirection().multiply(PLAYER_MOUNT_BACK_OFFSET));
    }

    private void movePlayerMount(org.bukkit.entity.ArmorStand mount, Location location) {
        // Skips a mount that has already been removed or is otherwise invalid.
        if (mount == null || !mount.isValid())
            return;

        // RETAIN_PASSENGERS lets the mount move while the player stays seated on it.
        mount.teleport(location, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }

    private void removePlayerMount(Player player, org.bukkit.entity.ArmorStand mount) {
        if (mount == null)
            return;

        // Only an online player is dismounted directly; eject then clears any passengers left
        // before the stand is removed.
        if (player != null && player.isOnline()) {
            player.leaveVehicle();
        }

        mount.eject();
        mount.remove();
    }

    private void position(ArmorStand stand, Location location) {
        // Sets both position and rotation, so it serves for the first placement and for each tick.
        stand.snapTo(
                location.getX(),
                location.getY(),
                location.getZ(),
                location.getYaw(),
                location.getPitch()
        );
    }

    private ClientboundAddEntityPacket spawnPacket(ArmorStand stand) {
        // Object data is 0 and velocity is zero, because the stand never moves on its own.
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
                stand.getYHeadRot()
        );
    }

    private ClientboundTeleportEntityPacket teleportPacket(ArmorStand stand, Location location) {
        PositionMoveRotation movement = new PositionMoveRotation(
                new Vec3(location.getX(), location.getY(), location.getZ()),
                Vec3.ZERO,
                location.getYaw(),
                location.getPitch()
        );

        // An empty relative set means the coordinates are absolute; the false flag marks the stand
        // as not on the ground.
        return new ClientboundTeleportEntityPacket(
                stand.getId(),
                movement,
                Set.of(),
                false
        );
    }

    private float clientGameMode(GameMode gameMode) {
        // Any mode not listed, which includes survival, maps to 0.
        return switch (gameMode) {
            case CREATIVE -> 1.0F;
            case ADVENTURE -> 2.0F;
            case SPECTATOR -> SPECTATOR_GAME_MODE;
            default -> 0.0F;
        };
    }

    /**
     * Holds the packet-only server-side camera together with the real Bukkit mount for one
     * player's view.
     */
    private record SelfViewCamera(ArmorStand camera, org.bukkit.entity.ArmorStand mount) {
    }
}
