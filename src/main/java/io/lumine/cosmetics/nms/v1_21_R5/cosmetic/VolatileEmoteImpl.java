/*
 * Gives a player a view of themselves during an emote by switching their client camera to an
 * invisible armor stand and seating them on a second invisible armor stand placed behind it.
 * startSelfView builds both stands and records them under the player's UUID, tickSelfView moves
 * them on each call, and stopSelfView drops the record, restores the client's camera and game
 * mode, and despawns the mount. While a record exists, read turns sneak and jump input into emote
 * quits through the plugin's emote manager. unapply only ends self view.
 */
package io.lumine.cosmetics.nms.v1_21_R5.cosmetic;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v1_21_R5;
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
     * Game mode value sent in the game-event packet; clientGameMode maps SPECTATOR to this same
     * value so the two stay consistent.
     */
    private static final float SPECTATOR_GAME_MODE = 3.0f;
    /**
     * Distance in blocks that the mount sits back from the camera, measured along the camera's
     * view direction.
     */
    private static final double PLAYER_MOUNT_BACK_OFFSET = 2.0D;

    @Getter private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v1_21_R5 nmsHandler;
    /**
     * One entry per player in self view; read treats the presence of an entry as the sign to watch
     * that player's input.
     */
    private final Map<UUID, SelfViewCamera> selfViewCameras = Maps.newConcurrentMap();

    public VolatileEmoteImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v1_21_R5 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * Does nothing; self view begins only through startSelfView.
     */
    @Override
    public void apply(CosmeticProfile profile) {
    }

    @Override
    public void unapply(CosmeticProfile profile) {
        if (profile == null || profile.getPlayer() == null) {
            return;
        }

        stopSelfView(profile.getPlayer());
    }

    @Override
    public void startSelfView(Player player, Location cameraLocation) {
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        // Ends any earlier session first, so repeated starts don't leave a stray mount stand or an
        // old camera entity on the client.
        stopSelfView(player);

        ArmorStand camera = createCameraStand(cameraLocation);
        org.bukkit.entity.ArmorStand mount = createPlayerMount(cameraLocation);
        SelfViewCamera state = new SelfViewCamera(camera, mount);
        // Stored before any packets go out, so tickSelfView and read already see the player as
        // being in self view.
        selfViewCameras.put(player.getUniqueId(), state);

        mount.addPassenger(player);

        // Order matters: the stand is spawned and given its metadata, the client is put in
        // spectator mode, and only then is the camera pointed at the stand id.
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
        if (player == null || cameraLocation == null || cameraLocation.getWorld() == null || !player.isOnline()) {
            return;
        }

        SelfViewCamera state = selfViewCameras.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        // Keeps the stand's own server-side position in step with the camera location it is sent.
        position(state.camera(), cameraLocation);
        movePlayerMount(state.mount(), buildPlayerMountLocation(cameraLocation));
        // Seats the player again if they are no longer riding the mount.
        if (!state.mount().getPassengers().contains(player)) {
            state.mount().addPassenger(player);
        }
        nmsHandler.broadcast(
                player,
                teleportPacket(state.camera(), cameraLocation),
                new ClientboundSetCameraPacket(state.camera())
        );
    }

    @Override
    public void stopSelfView(Player player) {
        if (player == null) {
            return;
        }

        // Removing the entry first makes a second stop return early, and the entry is dropped even
        // for an offline player.
        SelfViewCamera state = selfViewCameras.remove(player.getUniqueId());
        if (state == null) {
            return;
        }

        // The finally block removes the mount even when the player is offline (the early return)
        // or the broadcast throws.
        try {
            if (!player.isOnline()) {
                return;
            }

            ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
            nmsHandler.broadcast(
                    player,
                    new ClientboundSetCameraPacket(nmsPlayer),
                    new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, clientGameMode(player.getGameMode())),
                    new ClientboundRemoveEntitiesPacket(state.camera().getId())
            );
        } finally {
            removePlayerMount(player, state.mount());
        }
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (sender != null && selfViewCameras.containsKey(sender.getUniqueId())) {
            if (packet instanceof ServerboundPlayerInputPacket) {
                Input input = ((ServerboundPlayerInputPacket) packet).input();
                if (input.shift()) {
                    plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
                }
                if (input.jump()) {
                    plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
                }
            }
            else if (packet instanceof ServerboundPlayerCommandPacket) {
                // The action is matched by enum constant name, not by enum reference.
                String action = ((ServerboundPlayerCommandPacket) packet).getAction().name();
                if ("PRESS_SHIFT_KEY".equals(action)) {
                    plugin.getEmoteManager().quit(sender, QuitMethod.SNEAK);
                }
                else if ("START_RIDING_JUMP".equals(action)) {
                    plugin.getEmoteManager().quit(sender, QuitMethod.JUMP);
                }
            }
            return true;
        }

        return true;
    }

    private ArmorStand createCameraStand(Location location) {
        // Built on the location's world handle but never added to it here; only its id, UUID,
        // position and metadata reach the client, through packets.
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
        // The consumer runs before the stand enters the world, so it never appears visible or with
        // gravity. Non-persistent means it isn't saved with the chunk.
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
        // Clone first because subtract changes the Location in place. For example, a camera at (0,
        // 64, 0) with yaw 0 and pitch 0 has direction (0, 0, 1); times 2 that is (0, 0, 2), so the
        // mount ends up at (0, 64, -2).
        return cameraLocation.clone().subtract(cameraLocation.getDirection().multiply(PLAYER_MOUNT_BACK_OFFSET));
    }

    private void movePlayerMount(org.bukkit.entity.ArmorStand mount, Location location) {
        if (mount == null || !mount.isValid()) {
            return;
        }

        // RETAIN_PASSENGERS keeps the seated player on the mount through the teleport.
        mount.teleport(location, TeleportFlag.EntityState.RETAIN_PASSENGERS);
    }

    private void removePlayerMount(Player player, org.bukkit.entity.ArmorStand mount) {
        if (mount == null) {
            return;
        }

        // leaveVehicle is called only for online players; eject then clears any passengers left
        // before the stand is removed.
        if (player != null && player.isOnline()) {
            player.leaveVehicle();
        }
        mount.eject();
        mount.remove();
    }

    private void position(ArmorStand stand, Location location) {
        // Sets position and rotation together from the Location's coordinates, yaw and pitch.
        stand.snapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Spawn packet with entity data 0 and zero velocity. Its rotation and head yaw are read from
     * the stand after position has set them.
     */
    private ClientboundAddEntityPacket spawnPacket(ArmorStand stand) {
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
        // An empty relative-flag set makes every coordinate and angle absolute, and the final
        // false is the on-ground flag.
        return new ClientboundTeleportEntityPacket(stand.getId(), movement, Set.of(), false);
    }

    private float clientGameMode(GameMode gameMode) {
        // Any mode not listed falls back to 0.0, the same value as survival.
        switch (gameMode) {
            case SURVIVAL: return 0.0f;
            case CREATIVE: return 1.0f;
            case ADVENTURE: return 2.0f;
            case SPECTATOR: return SPECTATOR_GAME_MODE;
            default: return 0.0f;
        }
    }

    /**
     * camera is the packet-only NMS stand; mount is a real Bukkit entity in the world.
     */
    private record SelfViewCamera(ArmorStand camera, org.bukkit.entity.ArmorStand mount) {
    }
}
