// Stand-in for the Minecraft server's map data packet: a map's pixels and markers.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Updates the client's copy of a map: scale, lock, markers and a patch of pixels.
 */
public record ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, Optional<List<MapDecoration>> decorations,
                                           Optional<MapItemSavedData.MapPatch> colorPatch)
        implements Packet<ClientGamePacketListener> {
}
