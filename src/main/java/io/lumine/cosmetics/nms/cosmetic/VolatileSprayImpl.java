package io.lumine.cosmetics.nms.cosmetic;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled;
import io.lumine.cosmetics.types.sprays.SprayImage;
import io.lumine.cosmetics.types.sprays.types.MapSpray;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.map.MapPalette;

/**
 * Draws map sprays: an invisible glow item frame that exists only on clients, holding a map whose
 * pixels are the spray's image. Every player in the world is sent it, and players who join or come
 * into the world later get the sprays still up there.
 */
public class VolatileSprayImpl implements VolatileSprayHelper {

    @Getter
    private final MCCosmeticsPlugin plugin;

    private final VolatileCodeEnabled nmsHandler;
    /**
     * Sprays still up, by the frame's entity id, with the packets that show them.
     */
    private final Map<Integer, ShownSpray> sprays = new ConcurrentHashMap<>();

    public VolatileSprayImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * Puts the spray on the face of the block at center; when that block is not solid the frame
     * hangs inside it. Returns the frame's entity id, or -1 when there is nothing to draw or the
     * face has no hanging direction.
     */
    @Override
    public int drawMapSpray(MapSpray spray, Location center, BlockFace face, int mapId) {
        if (spray == null || center == null || center.getWorld() == null) return -1;
        Direction direction = toDirection(face);
        SprayImage image = spray.getImage();
        if (direction == null || image == null || image.getImage() == null) return -1;

        Block block = center.getBlock();
        if (block.getType().isSolid()) {
            block = block.getRelative(face);
        }

        GlowItemFrame frame = new GlowItemFrame(((CraftWorld) center.getWorld()).getHandle(), new BlockPos(block.getX(), block.getY(), block.getZ()), direction);
        ItemStack map = CraftItemStack.asNMSCopy(new org.bukkit.inventory.ItemStack(Material.FILLED_MAP));
        map.set(DataComponents.MAP_ID, new MapId(mapId));
        frame.setItem(map, false);
        frame.setInvisible(true);

        Packet<?>[] packets = {
                mapPacket(image.getImage(), mapId),
                new ClientboundAddEntityPacket(
                        frame.getId(),
                        frame.getUUID(),
                        frame.getX(),
                        frame.getY(),
                        frame.getZ(),
                        frame.getXRot(),
                        frame.getYRot(),
                        EntityType.GLOW_ITEM_FRAME,
                        direction.get3DDataValue(),
                        Vec3.ZERO,
                        frame.getYRot()),
                new ClientboundSetEntityDataPacket(frame.getId(), frame.getEntityData().getNonDefaultValues())
        };
        sprays.put(frame.getId(), new ShownSpray(center.getWorld().getUID(), packets));

        for (Player viewer : center.getWorld().getPlayers()) {
            nmsHandler.broadcast(viewer, packets);
        }
        return frame.getId();
    }

    /**
     * Sends the player every spray still up in their world.
     */
    public void showSprays(Player player) {
        UUID world = player.getWorld().getUID();
        for (ShownSpray spray : sprays.values()) {
            if (spray.world().equals(world)) {
                nmsHandler.broadcast(player, spray.packets());
            }
        }
    }

    /**
     * Stops showing a spray to players who come later.
     */
    public void forget(int entityId) {
        sprays.remove(entityId);
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        return true;
    }

    /**
     * The whole image as one patch; an image larger than a map is cut at 128 by 128.
     */
    private ClientboundMapItemDataPacket mapPacket(BufferedImage image, int mapId) {
        int width = Math.min(image.getWidth(), SprayImage.MAP_SIZE);
        int height = Math.min(image.getHeight(), SprayImage.MAP_SIZE);
        byte[] colors = MapPalette.imageToBytes(image.getSubimage(0, 0, width, height));
        return new ClientboundMapItemDataPacket(
                new MapId(mapId),
                (byte) 0,
                true,
                Optional.empty(),
                Optional.of(new MapItemSavedData.MapPatch(0, 0, width, height, colors)));
    }

    /**
     * The direction a frame on that face looks; null for faces between the six main ones.
     */
    private Direction toDirection(BlockFace face) {
        if (face == null) return null;
        return switch (face) {
            case NORTH -> Direction.NORTH;
            case SOUTH -> Direction.SOUTH;
            case EAST -> Direction.EAST;
            case WEST -> Direction.WEST;
            case UP -> Direction.UP;
            case DOWN -> Direction.DOWN;
            default -> null;
        };
    }

    private record ShownSpray(UUID world, Packet<?>[] packets) {
    }
}
