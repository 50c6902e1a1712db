package io.lumine.cosmetics.types.sprays;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileSprayHelper;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.sprays.types.MapSpray;
import io.lumine.cosmetics.types.sprays.types.TextSpray;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.RayTraceResult;

/**
 * Loads sprays and puts them on walls. Each player has at most one spray up at a time: a new one
 * replaces it, and it goes when they quit or run the removal command. A spray is shown to the
 * players in its world at the moment it is sprayed.
 */
public class SprayManager extends MCCosmeticsManager<Spray> {

    /**
     * How far away, in blocks, the wall may be.
     */
    private static final double SPRAY_RANGE = 5.0D;
    /**
     * Keeps the spray just off the face, so it does not flicker into the block.
     */
    private static final double FACE_OFFSET = 0.51D;
    /**
     * Map ids for spray images start here, far above the ids a world hands out to its own maps.
     */
    private static final int FIRST_MAP_ID = 1_000_000;

    private final AtomicInteger nextMapId = new AtomicInteger(FIRST_MAP_ID);
    private final Map<UUID, ActiveSpray> activeSprays = new ConcurrentHashMap<>();

    public SprayManager(MCCosmeticsPlugin plugin) {
        super(plugin, Spray.class);
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        Events.subscribe(PlayerQuitEvent.class)
                .handler(e -> removeSpray(e.getPlayer()))
                .bindWith(this);
    }

    @Override
    public void unload() {
        for (UUID uuid : new ArrayList<>(activeSprays.keySet())) {
            ActiveSpray spray = activeSprays.remove(uuid);
            if (spray != null) takeDown(spray);
        }
        super.unload();
    }

    /**
     * A section with Text is a text spray; anything else is an image spray.
     */
    @Override
    public Spray build(Pack pack, MythicConfig config, String node) {
        if (TextSpray.hasTextDefined(config)) {
            return new TextSpray(this, pack, config, config.getFile(), node);
        }
        return new MapSpray(this, pack, config, config.getFile(), node);
    }

    /**
     * Sprays are used by command, so equipping only selects which one /spray uses.
     */
    @Override
    public void equip(CosmeticProfile profile) {
    }

    @Override
    public void unequip(CosmeticProfile profile) {
    }

    public int getNextMapId() {
        return nextMapId.getAndIncrement();
    }

    /**
     * Puts the spray on the solid block face the player looks at within SPRAY_RANGE blocks,
     * replacing the player's previous spray. Nothing happens when no such face is in range.
     *
     * @return whether a spray was put up
     */
    public boolean useSpray(Player player, Spray spray) {
        RayTraceResult result = player.rayTraceBlocks(SPRAY_RANGE);
        if (result == null || result.getHitBlock() == null || result.getHitBlockFace() == null) {
            return false;
        }
        Block block = result.getHitBlock();
        BlockFace face = result.getHitBlockFace();
        if (!block.getType().isSolid()) {
            return false;
        }

        Location center = block.getLocation().add(0.5D, 0.5D, 0.5D)
                .add(face.getModX() * FACE_OFFSET, face.getModY() * FACE_OFFSET, face.getModZ() * FACE_OFFSET);
        orientTo(center, face);

        ActiveSpray placed = null;
        if (spray instanceof MapSpray mapSpray) {
            // The version handler places the frame in front of the given face of the hit block.
            Location blockLocation = block.getLocation();
            orientTo(blockLocation, face);
            placed = drawMapSpray(mapSpray, blockLocation, face);
        } else if (spray instanceof TextSpray textSpray) {
            placed = drawTextSpray(player, textSpray, center);
        }
        if (placed == null) {
            return false;
        }

        removeSpray(player);
        activeSprays.put(player.getUniqueId(), placed);
        return true;
    }

    /**
     * Takes down the player's spray, if one is up.
     */
    public void removeSpray(Player player) {
        ActiveSpray spray = activeSprays.remove(player.getUniqueId());
        if (spray != null) {
            takeDown(spray);
        }
    }

    private ActiveSpray drawMapSpray(MapSpray spray, Location block, BlockFace face) {
        if (spray.getImage() == null || spray.getImage().getImage() == null) {
            MCLogger.error(MCCLang.get(MCCLang.LangKey.COSMETIC_SPRAY_ERROR_IMAGE_NOT_FOUND, spray.getImagePath(), spray.getKey()));
            return null;
        }
        VolatileCosmeticHelper helper = getPlugin().getVolatileCodeHandler().getCosmeticHelper(Spray.class);
        if (!(helper instanceof VolatileSprayHelper sprayHelper)) {
            MCLogger.error("This server version cannot draw map sprays.");
            return null;
        }
        int entityId = sprayHelper.drawMapSpray(spray, block, face, spray.getImage().getMapId());
        // -1 means the handler found no face to put the frame on.
        return entityId < 0 ? null : new ActiveSpray(entityId, null);
    }

    private ActiveSpray drawTextSpray(Player player, TextSpray spray, Location center) {
        Component component = spray.getComponent(player);
        if (component == null) {
            return null;
        }
        double scale = spray.getDisplayScale();
        PacketTextDisplay<?> display = PacketTextDisplay.create()
                .textComponent(component)
                .scale(new AbstractVector(scale, scale, scale))
                .billboard(Display.Billboard.FIXED)
                .backgroundColor(org.bukkit.Color.fromARGB(0, 0, 0, 0))
                .brightness(15)
                .build(BukkitAdapter.adapt(center));
        UUID worldId = center.getWorld().getUID();
        display.getRenderer().spawn(() -> viewersIn(worldId));
        return new ActiveSpray(-1, display);
    }

    private void takeDown(ActiveSpray spray) {
        if (spray.textDisplay() != null) {
            spray.textDisplay().destroy();
        } else if (spray.entityId() >= 0) {
            getPlugin().getVolatileCodeHandler().removeFakeEntity(spray.entityId());
        }
    }

    /**
     * Turns the location so that something placed there faces out of the given face.
     */
    private static void orientTo(Location location, BlockFace face) {
        switch (face) {
            case NORTH -> location.setYaw(180F);
            case SOUTH -> location.setYaw(0F);
            case WEST -> location.setYaw(90F);
            case EAST -> location.setYaw(-90F);
            case UP -> location.setPitch(-90F);
            case DOWN -> location.setPitch(90F);
            default -> {
            }
        }
    }

    /**
     * A spray that is up: the frame's entity id for an image, or the display for text.
     */
    private record ActiveSpray(int entityId, PacketTextDisplay<?> textDisplay) {
    }
}
