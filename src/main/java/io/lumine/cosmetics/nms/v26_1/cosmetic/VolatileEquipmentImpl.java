/*
 * Changes, only through packets, the equipment that clients see, so that a player's item cosmetics
 * appear in place of the real hat, offhand or armor. In write, outgoing packets are edited: a
 * player spawn yields an extra equipment packet, the receiver's own inventory slot and content
 * packets get the hat or offhand slot swapped, and equipment packets about a player with a profile
 * get their slot list rebuilt. Equip, unequip, sendEquippedCosmetics and teleport confirmations in
 * read push equipment packets to every tracker plus the wearer, on the wearer's scheduler when
 * needed. Mannequin methods send only to the mannequin's own player.
 */
package io.lumine.cosmetics.nms.v26_1.cosmetic;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_1;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class VolatileEquipmentImpl implements VolatileEquipmentCosmeticHelper {

    /**
     * Reflective handle on the packet's "slots" field; modifyPacket uses it to put a rebuilt slot
     * list into an existing packet.
     */
    private static Reflector<ClientboundSetEquipmentPacket> refEq = new Reflector<>(ClientboundSetEquipmentPacket.class, "slots");
    /**
     * In the player inventory menu, index 5 is the helmet slot and index 45 the offhand slot; both
     * are matched against container slot and content packets.
     */
    private static final int HEAD_SLOT_INDEX = 5;
    private static final int OFFHAND_SLOT_INDEX = 45;
    /**
     * Applied to every hat and offhand display item, so the cosmetic shows no enchantment,
     * unbreakable or attribute lines in its tooltip.
     */
    private static final TooltipDisplay HIDE_TOOLTIP = TooltipDisplay.DEFAULT
            .withHidden(DataComponents.ENCHANTMENTS, true)
            .withHidden(DataComponents.UNBREAKABLE, true)
            .withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);

    @Getter private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v26_1 nmsHandler;

    public VolatileEquipmentImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_1 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * The slot is ignored: every equipped cosmetic of the profile is resent to each viewer, and a
     * null profile does nothing.
     */
    @Override
    public void equip(final CosmeticProfile profile, final CosmeticEquipmentSlot slot) {
        if (profile == null)
            return;

        this.broadcastEquippedCosmetics(profile);
    }

    /**
     * Restores the wearer's real item in this slot for each viewer. The item is read inside
     * runForWearer, so it comes from the thread that owns the wearer, and each viewer gets its own
     * packet because buildViewedItem may differ per viewer.
     */
    @Override
    public void unequip(final CosmeticProfile profile, final CosmeticEquipmentSlot slot) {
        Player player = profile.getPlayer();
        EquipmentSlot equipmentSlot = this.getNMSEquipmentSlot(slot);
        this.runForWearer(player, () -> {
            ItemStack item = ((CraftPlayer) player).getHandle().getItemBySlot(equipmentSlot);
            for (Player viewer : this.getViewers(player)) {
                ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(
                        player.getEntityId(), List.of(Pair.of(equipmentSlot, this.buildViewedItem(item, viewer, player))));
                nmsHandler.broadcast(viewer, equipmentPacket);
            }
        });
    }

    /**
     * Non-item cosmetics are ignored. The packet targets the mannequin's entity id and goes only
     * to the mannequin's player, with no per-viewer hook applied.
     */
    @Override
    public void equipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot, EquippedCosmetic cosmetic) {
        if (!(cosmetic.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return;

        int entityId = mannequin.getEntityId();
        Player player = mannequin.getPlayer();
        ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, cosmetic, slot);
        EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(
                entityId,
                List.of(Pair.of(equipmentSlot, nmsItem))
        );
        nmsHandler.broadcast(player, equipmentPacket);
    }

    /**
     * Puts the player's real item from the matching slot back onto the mannequin entity, so that
     * slot mirrors the owner's own gear again.
     */
    @Override
    public void unequipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot) {
        ServerPlayer nmsPlayer = ((CraftPlayer) mannequin.getPlayer()).getHandle();
        EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
        ItemStack item = nmsPlayer.getItemBySlot(equipmentSlot);
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(
                mannequin.getEntityId(),
                List.of(Pair.of(equipmentSlot, item))
        );
        nmsHandler.broadcast(nmsPlayer.getBukkitEntity(),equipmentPacket);
    }

    /**
     * A teleport confirmation from the client triggers a full resend of the sender's cosmetics to
     * all viewers; true is returned in every case.
     */
    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (packet instanceof ServerboundAcceptTeleportationPacket) {
            Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(sender);
            if (profile == null) {
                return true;
            }

            this.sendEquippedCosmetics(profile);
        }
        return true;
    }

    /**
     * Returns null when the packet needs no extra handling; otherwise a list of packets built from
     * it.
     */
    @Override
    public List<Object> write(Player receiver, Object packet) {
        if (packet instanceof ClientboundAddEntityPacket addEntityPacket) {
            // Only player spawns get cosmetics; other entity types return at once.
            if (addEntityPacket.getType() != EntityType.PLAYER) {
                return null;
            }
            // getProfile yields null for unknown or non-player ids, and
            // buildEquippedCosmeticsPacket then returns null, so no list is produced.
            Profile profile = this.getProfile(receiver, addEntityPacket.getId());
            ClientboundSetEquipmentPacket equipmentPacket = this.buildEquippedCosmeticsPacket(profile, receiver);
            if (equipmentPacket != null) {
                return List.of(equipmentPacket);
            }
        } else if (packet instanceof ClientboundContainerSetSlotPacket containerPacket) {
            // Container ids -2 through 0 with slot 5. An empty helmet slot shows the hat item
            // itself; an existing helmet keeps its own data but takes the hat's item model, with
            // glint and tooltip lines hidden.
            if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == HEAD_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = this.buildHatDisplayItem(profile);
                if (hatItem != null) {
                    ItemStack item = containerPacket.getItem().isEmpty() ? hatItem : this.applyHatDisplay(containerPacket.getItem(), hatItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
                }
            } else if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == OFFHAND_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack offhandItem = this.buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    ItemStack item = this.applyOffhandDisplay(offhandItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
                }
            }

        } else if (packet instanceof ClientboundContainerSetContentPacket contentPacket) {
            // Only ids 0 and -2 are handled here, a narrower set than the slot branch. The
            // packet's item list is changed in place, and the size checks skip lists too short to
            // hold index 5 or 45.
            if (contentPacket.containerId() == 0 || contentPacket.containerId() == -2) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = this.buildHatDisplayItem(profile);
                if (hatItem != null) {
                    List<ItemStack> items = contentPacket.items();
                    if (items.size() > HEAD_SLOT_INDEX) {
                        ItemStack item = items.get(HEAD_SLOT_INDEX).isEmpty() ? hatItem : this.applyHatDisplay(items.get(HEAD_SLOT_INDEX), hatItem);
                        items.set(HEAD_SLOT_INDEX, item);
                    }
                }

                ItemStack offhandItem = this.buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    List<ItemStack> items = contentPacket.items();
                    if (items.size() > OFFHAND_SLOT_INDEX) {
                        items.set(OFFHAND_SLOT_INDEX, this.applyOffhandDisplay(offhandItem));
                    }
                }
            }

        } else if (packet instanceof ClientboundSetEquipmentPacket equipmentPacket) {
            // The entity id is resolved in the receiver's world; only players with a profile have
            // their packet rewritten.
            int id = equipmentPacket.getEntity();
            Profile profile = this.getProfile(receiver, id);
            if (profile != null)
                this.modifyPacket(profile, equipmentPacket);
        }
        return null;
    }

    @Override
    public void sendEquippedCosmetics(Profile profile) {
        this.broadcastEquippedCosmetics(profile);
    }

    @Override
    public void sendEquippedCosmetics(Profile profile, Player viewer) {
        ClientboundSetEquipmentPacket equipmentPacket = this.buildEquippedCosmeticsPacket(profile, viewer);
        if (equipmentPacket != null) {
            nmsHandler.broadcast(viewer, equipmentPacket);
        }
    }

    /**
     * Each viewer gets its own slot list because items may be adjusted per viewer; a viewer whose
     * list is empty gets no packet.
     */
    private void broadcastEquippedCosmetics(final CosmeticProfile profile) {
        Player player = profile.getPlayer();
        this.runForWearer(player, () -> {
            for (Player viewer : this.getViewers(player)) {
                List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = this.buildEquippedCosmetics(profile, viewer);
                if (!equippedCosmetics.isEmpty()) {
                    nmsHandler.broadcast(viewer, new ClientboundSetEquipmentPacket(player.getEntityId(), equippedCosmetics));
                }
            }
        });
    }

    /**
     * The tracker set is copied into a new list so that adding the wearer, who then sees his own
     * cosmetics, leaves the original alone.
     */
    private List<Player> getViewers(Player player) {
        List<Player> viewers = new java.util.ArrayList<>(player.getTrackedBy());
        viewers.add(player);
        return viewers;
    }

    /**
     * Runs at once when the current thread owns the player's region; otherwise queued on the
     * player's own scheduler. When the plugin is disabled the action is dropped.
     */
    private void runForWearer(Player player, Runnable action) {
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            action.run();
            return;
        }

        if (this.plugin.isEnabled()) {
            player.getScheduler().run(this.plugin, task -> action.run(), null);
        }
    }

    /**
     * Cosmetic pairs come first, then existing pairs whose slot was not replaced. Example: packet
     * [HEAD helmet, MAINHAND sword] with a hat equipped becomes [HEAD hat, MAINHAND sword]. With
     * no item cosmetic shown the packet stays as is. Items here skip the per-viewer hook.
     */
    private void modifyPacket(Profile profile, ClientboundSetEquipmentPacket packet) {
        List<Pair<EquipmentSlot, ItemStack>> existingSlots = packet.getSlots();
        List<Pair<EquipmentSlot, ItemStack>> newSlots = new ArrayList<>();
        Set<EquipmentSlot> replacedSlots = new HashSet<>();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (!(cosmetic instanceof ItemCosmetic itemCosmetic)) continue;

            ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, equippedCosmetic, slot);
            EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
            newSlots.add(Pair.of(equipmentSlot, nmsItem));
            replacedSlots.add(equipmentSlot);
        }

        if (newSlots.isEmpty()) return;

        for (Pair<EquipmentSlot, ItemStack> pair : existingSlots) {
            EquipmentSlot slot = pair.getFirst();
            if (!replacedSlots.contains(slot)) {
                newSlots.add(pair);
            }
        }

        refEq.set(packet, "slots", newSlots);
    }

    /**
     * The switch covers all five cosmetic slots, so every constant maps to exactly one vanilla
     * slot.
     */
    private EquipmentSlot getNMSEquipmentSlot(CosmeticEquipmentSlot slot) {
        return switch (slot) {
            case HAT -> EquipmentSlot.HEAD;
            case OFFHAND -> EquipmentSlot.OFFHAND;
            case CHESTPLATE -> EquipmentSlot.CHEST;
            case LEGGINGS -> EquipmentSlot.LEGS;
            case BOOTS -> EquipmentSlot.FEET;
        };
    }

    /**
     * Pairs follow the enum's declaration order; hidden slots, empty slots and non-item cosmetics
     * are left out, so the list may be empty.
     */
    private List<Pair<EquipmentSlot, ItemStack>> buildEquippedCosmetics(CosmeticProfile profile, Player viewer) {
        List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = Lists.newArrayList();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (!(cosmetic instanceof ItemCosmetic itemCosmetic)) continue;

            ItemStack nmsItem = this.buildViewedCosmeticItem(itemCosmetic, equippedCosmetic, slot, viewer, profile.getPlayer());
            EquipmentSlot equipmentSlot = this.getNMSEquipmentSlot(slot);
            equippedCosmetics.add(Pair.of(equipmentSlot, nmsItem));
        }
        return equippedCosmetics;
    }

    /**
     * Null means nothing to send, either no profile or no shown item cosmetic; callers test for it
     * before sending.
     */
    private ClientboundSetEquipmentPacket buildEquippedCosmeticsPacket(Profile profile, Player viewer) {
        if (profile == null) return null;

        List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = this.buildEquippedCosmetics(profile, viewer);
        if (equippedCosmetics.isEmpty()) return null;

        return new ClientboundSetEquipmentPacket(profile.getPlayer().getEntityId(), equippedCosmetics);
    }

    private ItemStack buildEquippedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot) {
        return this.toEquipmentItem(itemCosmetic.getCosmetic(equipped), slot);
    }

    /**
     * When the armor compatibility hook is present it may swap the item for this viewer and
     * wearer; otherwise the cosmetic item is used as is. Hat handling is applied afterwards.
     */
    private ItemStack buildViewedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot, Player viewer, Player wearer) {
        org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
        org.bukkit.inventory.ItemStack viewedItem = this.plugin.getCompatibility().getMythicArmor()
                .map(mythicArmor -> mythicArmor.forViewer(item, viewer, wearer))
                .orElse(item);
        return this.toEquipmentItem(viewedItem, slot);
    }

    /**
     * Converts to a Bukkit copy and back only when the hook is present; without it the same NMS
     * instance is returned.
     */
    private ItemStack buildViewedItem(ItemStack item, Player viewer, Player wearer) {
        return this.plugin.getCompatibility().getMythicArmor()
                .map(mythicArmor -> CraftItemStack.asNMSCopy(mythicArmor.forViewer(CraftItemStack.asBukkitCopy(item), viewer, wearer)))
                .orElse(item);
    }

    /**
     * A hat is passed to applyHatDisplay as both inputs, so its own model stays while glint and
     * tooltip lines are turned off.
     */
    private ItemStack toEquipmentItem(org.bukkit.inventory.ItemStack item, CosmeticEquipmentSlot slot) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (slot == CosmeticEquipmentSlot.HAT) return this.applyHatDisplay(nmsItem, nmsItem);
        return nmsItem;
    }

    /**
     * Null when there is no profile, no hat, a hidden hat or a non-item cosmetic; write then
     * leaves the head slot alone.
     */
    private ItemStack buildHatDisplayItem(Profile profile) {
        if (profile == null) return null;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.HAT.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.HAT.getCosmeticClass())) return null;

        EquippedCosmetic equipped = maybeEquipped.get();
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return null;
        return this.buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.HAT);
    }

    /**
     * Same rules as the hat lookup, for the offhand slot; null leaves slot 45 untouched.
     */
    private ItemStack buildOffhandDisplayItem(Profile profile) {
        if (profile == null) return null;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass())) return null;

        EquippedCosmetic equipped = maybeEquipped.get();
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return null;
        return this.buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.OFFHAND);
    }

    /**
     * Works on a copy so the caller's item is not changed. When the hat has no item model
     * component, the output keeps its own model and only loses glint and tooltip lines.
     */
    private ItemStack applyHatDisplay(ItemStack item, ItemStack hatItem) {
        ItemStack output = item.copy();
        Identifier hatModel = hatItem.get(DataComponents.ITEM_MODEL);
        if (hatModel != null) {
            output.set(DataComponents.ITEM_MODEL, hatModel);
        }
        output.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        output.set(DataComponents.TOOLTIP_DISPLAY, HIDE_TOOLTIP);
        return output;
    }

    private ItemStack applyOffhandDisplay(ItemStack offhandItem) {
        ItemStack output = offhandItem.copy();
        output.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        output.set(DataComponents.TOOLTIP_DISPLAY, HIDE_TOOLTIP);
        return output;
    }

    /**
     * Looks the id up in the receiver's world; null for non-players or ids that do not resolve.
     */
    private Profile getProfile(Player receiver, int id) {
        Entity entity = nmsHandler.getEntity(receiver.getWorld(), id);
        if (entity instanceof Player player) {
            return plugin.getProfiles().getProfile(player);
        }
        return null;
    }
}
