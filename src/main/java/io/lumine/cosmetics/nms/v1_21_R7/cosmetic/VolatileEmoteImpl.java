/*
 * Gives a player a third-person view of their own emote. The client is sent a camera armor stand
 * that is built server-side but never added to the world, and the player rides a real, invisible
 * armor stand placed behind it. startSelfView records both stands in a map keyed by the player's
 * UUID, tickSelfView moves them to each new camera location, and stopSelfView removes the entry,
 * restores the player's own view and game mode, and deletes the mount. While an entry exists, read
 * turns incoming sneak or jump input into a request to the emote manager to quit.
 */
package io.lumine.cosmetics.nms.v1_21_R7.cosmetic;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v1_21_R7;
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
     * Sent to the client as its game mode while the camera is active. It is the same number
     * clientGameMode returns for SPECTATOR. The server-side game mode is never changed, so
     * stopSelfView can restore it from player.getGameMode().
     */
    private static final float SPECTATOR_GAME_MODE = 3.0f;
    /**
     * Distance in blocks along the camera's view direction between the camera and the mount. For
     * example, a camera at x=10 looking along +X puts the mount at x=8.
     */
    private static final double PLAYER_MOUNT_BACK_OFFSET = 2.0d;

    @Getter
    private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v1_21_R7 nmsHandler;
    /**
     * Holds at most one entry per player, because startSelfView always stops any existing view
     * before it stores a new one.
     */
    private final Map<UUID, SelfViewCamera> selfViewCameras = Maps.newConcurrentMap();

    public VolatileEmoteImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v1_21_R7 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * Does nothing. Self view only begins through startSelfView.
     */
    @Override
    public void apply(CosmeticProfile profile) {
    }

    @Override
    public void unapply(CosmeticProfile profile) {
        if (profile == null || profile.getPlayer() == null) return;

        stopSelfView(profile.getPlayer());
    }

    @Override
    public void startSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) return;

        // Clears any earlier camera and mount so that calling this twice does not leave an
        // orphaned mount in the world.
        stopSelfView(player);

        // The camera stand exists only through the packets below, so the client must later be told
        // to remove it. The mount is a real world entity.
        ArmorStand camera = createCameraStand(cameraLocation);
        org.bukkit.entity.ArmorStand mount = createPlayerMount(cameraLocation);
        SelfViewCamera state = new SelfViewCamera(camera, mount);
        // Stored before any packets are sent, so read starts matching this player's input at once.
        this.selfViewCameras.put(player.getUniqueId(), state);

        mount.addPassenger(player);

        // The spawn packet comes first because the metadata and set-camera packets refer to the
        // stand by its id.
        this.nmsHandler.broadcast(
                player,
                spawnPacket(camera),
                new ClientboundSetEntityDataPacket(camera.getId(), camera.getEntityData().getNonDefaultValues()),
                new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, SPECTATOR_GAME_MODE),
                new ClientboundSetCameraPacket(camera)
        );
    }

    @Override
    public void tickSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) return;

        SelfViewCamera state = this.selfViewCameras.get(player.getUniqueId());
        if (state == null) return;

        // Updates only the server-side copy of the stand. The client sees the move through the
        // teleport packet below.
        position(state.camera(), cameraLocation);
        movePlayerMount(state.mount(), buildPlayerMountLocation(cameraLocation));
        // Puts the player back on the mount if they are no longer riding it.
        if (!state.mount().getPassengers().contains(player)) {
            state.mount().addPassenger(player);
        }

        this.nmsHandler.broadcast(
                player,
                teleportPacket(state.camera(), cameraLocation),
                new ClientboundSetCameraPacket(state.camera())
        );
    }

    @Override
    public void stopSelfView(Player player) {
        if (player == null) return;

        // Removing the entry first makes a repeated call return early, and read stops matching
        // this player.
        SelfViewCamera state = this.selfViewCameras.remove(player.getUniqueId());
        if (state == null) return;

        // The finally block removes the mount even if sending the packets throws. Offline players
        // skip the packets, but their mount is still removed.
        try {
            if (player.isOnline()) {
                ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
                this.nmsHandler.broadcast(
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
        // Every path returns true, and isCanceled is not consulted. Players with no active view
        // are passed through unchanged.
        if (sender == null || !this.selfViewCameras.containsKey(sender.getUniqueId())) return true;

        if (packet instanceof ServerboundPlayerInputPacket inputPacket) {
            Input input = inputPacket.input();
            // The two flags are checked separately, so a packet with both set calls quit twice,
            // SNEAK first.
            if (input.shift()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
            }
            if (input.jump()) {
                this.plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
            }
        } else if (packet instanceof ServerboundPlayerCommandPacket commandPacket) {
            // The action is matched by its enum constant name.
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
        // Built from the world handle but never added to it, so the server does not tick it or
        // show it to other players.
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
        // The consumer configures the stand before it is added to the world.
        return location.getWorld().spawn(location, org.bukkit.entity.ArmorStand.class, stand -> {
            stand.setVisible(false);
            stand.setInvisible(true);
            stand.setMarker(true);
            stand.setGravity(false);
            stand.setInvulnerable(true);
            stand.setSilent(true);
            stand.setCollidable(false);
            // Non-persistent, so the stand is not saved with the chunk if it is left behind.
            stand.setPersistent(false);
        });
    }

    // The player's mount sits behind the camera, opposite to its view direction
    private Location buildPlayerMountLocation(Location cameraLocation) {
        // The clone is needed because subtract changes the Location it is called on. getDirection
        // is a unit vector, so the offset is exactly PLAYER_MOUNT_BACK_OFFSET blocks.
        return cameraLocation.clone().subtract(cameraLocation.getDirection().multiply(PLAYER_MOUNT_BACK_OFFSET));
    }

    private void movePlayerMount(org.bukkit.entity.ArmorStand mount, Location location) {
        if (mount == null || !mount.isValid()) return;
        // RETAIN_PASSENGERS lets the stand move while the player stays mounted on it.
        mount.teleport(location, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }

    private void removePlayerMount(Player player, org.bukkit.entity.ArmorStand mount) {
        if (mount == null) return;
        if (player != null && player.isOnline()) {
            // The player is taken off the mount before it is ejected and removed.
            player.leaveVehicle();
        }
        mount.eject();
        mount.remove();
    }

    private void position(ArmorStand stand, Location location) {
        // Sets position and rotation together, with no interpolation.
        stand.snapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    private ClientboundAddEntityPacket spawnPacket(ArmorStand stand) {
        // Uses data 0 and zero velocity. Position and rotation come from the server-side stand, so
        // position must be called before this.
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
        // The empty relative-flag set makes every coordinate absolute, and false marks the stand
        // as not on the ground.
        return new ClientboundTeleportEntityPacket(stand.getId(), movement, Set.of(), false);
    }

    /**
     * Turns a Bukkit game mode into the number the client expects. SURVIVAL and any other value
     * not listed become 0.
     */
    private float clientGameMode(GameMode gameMode) {
        return switch (gameMode) {
            case CREATIVE -> 1.0f;
            case ADVENTURE -> 2.0f;
            case SPECTATOR -> 3.0f;
            default -> 0.0f;
        };
    }

    /**
     * Pairs the packet-only camera stand with the world mount that the same player rides.
     */
    private record SelfViewCamera(ArmorStand camera, org.bukkit.entity.ArmorStand mount) {
    }
}
