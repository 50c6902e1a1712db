// Stand-in for the framework's version-specific entity helper (client-side entity effects).
package io.lumine.mythic.bukkit.volatilecode;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Plays effects that only the player's own client sees.
 */
public class VolatileEntityHandler {
    /** The player inventory menu's offhand slot. */
    private static final int OFFHAND_SLOT = 45;
    /** The entity event that plays the totem animation. */
    private static final byte TOTEM_EVENT = 35;

    /**
     * Shows the totem-of-undying animation with the given item to the player alone: the client is
     * told the item is in the offhand, plays the totem event, then gets the real offhand item back.
     */
    public void playTotemEffect(AbstractPlayer player, ItemStack item) {
        Player bukkit = player.getBukkitEntity();
        if (!(bukkit instanceof CraftPlayer craftPlayer)) return;
        ServerPlayer handle = craftPlayer.getHandle();
        handle.connection.send(new ClientboundContainerSetSlotPacket(0, 0, OFFHAND_SLOT, CraftItemStack.asNMSCopy(item)));
        handle.connection.send(new ClientboundEntityEventPacket(handle.getId(), TOTEM_EVENT));
        ItemStack offhand = bukkit.getInventory().getItemInOffHand();
        handle.connection.send(new ClientboundContainerSetSlotPacket(0, 0, OFFHAND_SLOT, CraftItemStack.asNMSCopy(offhand)));
    }
}
