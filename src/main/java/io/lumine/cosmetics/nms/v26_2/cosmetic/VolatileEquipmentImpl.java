/*
 * Makes players see cosmetic items in their equipment and inventory slots in place of their real
 * gear, by rewriting outgoing packets and pushing extra ones. Outgoing packets pass through write:
 * a player spawn gets an added equipment packet, head and offhand slot or content packets get
 * display copies, and equipment packets have their slot list swapped by reflection. An incoming
 * teleport acceptance triggers a resend through read. Equip and unequip calls send per-viewer
 * packets to the wearer and everyone tracking them, run on the wearer's region thread through
 * runForWearer, while mannequin calls send only to the mannequin's owner.
 */
package io.lumine.cosmetics.nms.v26_2.cosmetic;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_2;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.util.List;
import java.util.Optional;

import lombok.Getter;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;

public class VolatileEquipmentImpl implements VolatileEquipmentCosmeticHelper {

    /**
     * Reflective access to the packet's "slots" field, which modifyPacket overwrites so the packet
     * already passing through write goes out carrying the cosmetic items.
     */
    private static Reflector<ClientboundSetEquipmentPacket> refEq = new Reflector<>(ClientboundSetEquipmentPacket.class,
            "slots");
    /**
     * Slot numbers compared against container slot packets in write, with the head at 5 and the
     * offhand at 45 in the player's own inventory container.
     */
    private static final int HEAD_SLOT_INDEX = 5;
    private static final int OFFHAND_SLOT_INDEX = 45;
    /**
     * Shared tooltip setting for display copies that hides their enchantment, unbreakable and
     * attribute modifier lines.
     */
    private static final TooltipDisplay HIDE_TOOLTIP = TooltipDisplay.DEFAULT
            .withHidden(DataComponents.ENCHANTMENTS, true)
            .withHidden(DataComponents.UNBREAKABLE, true)
            .withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);

    /**
     * The slot is ignored: every visible cosmetic is resent, which also refreshes the other slots.
     * A null profile sends nothing.
     */
    @Override
    public void equip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        if (profile == null) {
            return;
        }
        broadcastEquippedCosmetics(profile);
    }

    /**
     * Restores the real item in one slot. The item is read inside runForWearer so it comes from
     * the wearer's owning region, and each viewer gets its own packet because buildViewedItem may
     * give every viewer a different stack.
     */
    @Override
    public void unequip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        org.bukkit.entity.Player player = profile.getPlayer();
        final net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
        runForWearer(player, () -> {
            final ItemStack item = ((org.bukkit.craftbukkit.entity.CraftPlayer) player).getHandle()
                    .getItemBySlot(equipmentSlot);
            for (Player p : getViewers(player)) {
                ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(player.getEntityId(),
                        List.of(Pair.of(equipmentSlot, buildViewedItem(item, p, player))));
                nmsHandler.broadcast(p, packet);
            }
        });
    }

    /**
     * Only item cosmetics send anything. The item goes only to the mannequin's player, with no
     * hidden check and no per-viewer MythicArmor step.
     */
    @Override
    public void equipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot, EquippedCosmetic cosmetic) {
        if (cosmetic.getCosmetic() instanceof ItemCosmetic itemCosmetic) {
            int entityId = mannequin.getEntityId();
            Player player = mannequin.getPlayer();
            final ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, cosmetic, slot);

            final net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
            ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(entityId,
                    List.of(Pair.of(equipmentSlot, nmsItem)));
            nmsHandler.broadcast(player, equipmentPacket);
        }
    }

    /**
     * Shows the owner's real item in that slot on the mannequin entity, undoing equipMannequin for
     * the owner only. Unlike unequip, this does not go through runForWearer.
     */
    @Override
    public void unequipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot) {
        ServerPlayer nmsPlayer = ((CraftPlayer) mannequin.getPlayer()).getHandle();
        final net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
        final ItemStack item = nmsPlayer.getItemBySlot(equipmentSlot);
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(mannequin.getEntityId(),
                List.of(Pair.of(equipmentSlot, item)));
        nmsHandler.broadcast(nmsPlayer.getBukkitEntity(), equipmentPacket);
    }

    /**
     * A teleport acceptance from the client causes the sender's cosmetics to be rebroadcast to
     * them and their trackers. Returns true on every path, whether or not a profile exists.
     */
    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (packet instanceof ServerboundAcceptTeleportationPacket) {
            Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(sender);
            if (profile == null) {
                return true;
            }
            sendEquippedCosmetics(profile);
        }
        return true;
    }

    /**
     * Returns null when a packet needs nothing added. A player spawn returns only the new
     * equipment packet, slot packets return the original followed by a rewritten copy, and content
     * and equipment packets are changed in place and still return null.
     */
    @Override
    public List<Object> write(Player receiver, Object packet) {
        if (packet instanceof ClientboundAddEntityPacket entityPacket) {
            if (entityPacket.getType() != EntityTypes.PLAYER) {
                return null; // Don't handle other entities
            }
            // The spawned entity is looked up by id in the receiver's world; a missing profile
            // gives a null packet and nothing is added.
            Profile profile = getProfile(receiver, entityPacket.getId());
            ClientboundSetEquipmentPacket equipmentPacket = buildEquippedCosmeticsPacket(profile, receiver);
            if (equipmentPacket != null) {
                return List.of(equipmentPacket);
            }
        } else if (packet instanceof ClientboundContainerSetSlotPacket containerSetSlotPacket) {
            // For containers -2 to 0 at slot 5: an empty head slot shows the hat item itself,
            // while a real helmet is copied with the hat's model, no glint and hidden tooltip
            // lines. For example, a diamond helmet in container 0 slot 5 is resent looking like
            // the hat.
            if (containerSetSlotPacket.getContainerId() >= -2 && containerSetSlotPacket.getContainerId() <= 0 &&
                    containerSetSlotPacket.getSlot() == HEAD_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = buildHatDisplayItem(profile);
                if (hatItem != null) {
                    ItemStack item = containerSetSlotPacket.getItem().isEmpty()
                            ? hatItem
                            : applyHatDisplay(containerSetSlotPacket.getItem(), hatItem);
                    // The rewritten packet keeps the original container id, state id and slot and
                    // comes after the original in the returned list.
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerSetSlotPacket.getContainerId(),
                            containerSetSlotPacket.getStateId(), containerSetSlotPacket.getSlot(), item));
                }
            } else if (containerSetSlotPacket.getContainerId() >= -2 && containerSetSlotPacket.getContainerId() <= 0 &&
                    containerSetSlotPacket.getSlot() == OFFHAND_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    // Unlike the head slot, the real offhand item is ignored and the cosmetic copy
                    // is shown in its place.
                    ItemStack item = applyOffhandDisplay(offhandItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerSetSlotPacket.getContainerId(),
                            containerSetSlotPacket.getStateId(), containerSetSlotPacket.getSlot(), item));
                }
            }
        } else if (packet instanceof ClientboundContainerSetContentPacket containerSetContentPacket) {
            // Only containers 0 and -2 are touched. The packet's own item list is changed through
            // set, so no new packet is built, and the size checks skip lists too short to hold the
            // slot.
            if (containerSetContentPacket.containerId() == 0 || containerSetContentPacket.containerId() == -2) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = buildHatDisplayItem(profile);
                if (hatItem != null) {
                    List<ItemStack> items = containerSetContentPacket.items();
                    if (items.size() > HEAD_SLOT_INDEX) {
                        ItemStack item = items.get(HEAD_SLOT_INDEX).isEmpty() ? hatItem
                                : applyHatDisplay(items.get(HEAD_SLOT_INDEX), hatItem);
                        items.set(HEAD_SLOT_INDEX, item);
                    }
                }
                // Head and offhand are handled independently, so one content packet may get both
                // replacements.
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    List<ItemStack> items = containerSetContentPacket.items();
                    if (items.size() > OFFHAND_SLOT_INDEX) {
                        items.set(OFFHAND_SLOT_INDEX, applyOffhandDisplay(offhandItem));
                    }
                }
            }
        } else if (packet instanceof ClientboundSetEquipmentPacket setEquipmentPacket) {
            // Equipment packets for a player with a profile are rewritten in place. Any other
            // entity, or a player with no profile, leaves the packet untouched.
            int id = setEquipmentPacket.getEntity();
            Profile profile = getProfile(receiver, id);
            if (profile != null) {
                modifyPacket(profile, setEquipmentPacket);
            }
        }
        return null;
    }

    /**
     * Sends to the wearer and every tracking player, with per-viewer items.
     */
    @Override
    public void sendEquippedCosmetics(Profile profile) {
        broadcastEquippedCosmetics(profile);
    }

    /**
     * Sends to this viewer alone and skips sending when nothing is visible. It does not go through
     * runForWearer.
     */
    @Override
    public void sendEquippedCosmetics(Profile profile, Player viewer) {
        ClientboundSetEquipmentPacket packet = buildEquippedCosmeticsPacket(profile, viewer);
        if (packet != null) {
            nmsHandler.broadcast(viewer, packet);
        }
    }

    /**
     * Sends a separate packet to the wearer and to each player tracking them,
     * handling MythicArmor per viewer.
     */
    private void broadcastEquippedCosmetics(CosmeticProfile profile) {
        org.bukkit.entity.Player player = profile.getPlayer();
        runForWearer(player, () -> {
            for (Player p : getViewers(player)) {
                List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(
                        profile, p);
                if (!equippedCosmetics.isEmpty()) {
                    ClientboundSetEquipmentPacket setEquipmentPacket = new ClientboundSetEquipmentPacket(
                            player.getEntityId(), equippedCosmetics);
                    nmsHandler.broadcast(p, setEquipmentPacket);
                }
            }
        });
    }

    /**
     * Copies the tracked-by set into a new list so adding the wearer leaves the server's set
     * unchanged; the wearer comes last.
     */
    private List<Player> getViewers(Player player) {
        List<Player> viewers = new java.util.ArrayList<>(player.getTrackedBy());
        viewers.add(player);
        return viewers;
    }

    /**
     * Runs the action at once when the current thread owns the player's region, otherwise queues
     * it on the player's own scheduler. If the plugin is disabled, the action is dropped rather
     * than queued.
     */
    private void runForWearer(Player player, Runnable action) {
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            action.run();
        } else if (plugin.isEnabled()) {
            player.getScheduler().run(plugin, task -> action.run(), null);
        }
    }

    /**
     * Cosmetic pairs come first, then the packet's original pairs for slots no cosmetic replaced.
     * For example, a packet with HEAD helmet and MAINHAND sword plus a visible hat becomes HEAD
     * hat, MAINHAND sword. A cosmetic is added even when the packet had no pair for its slot.
     * Items here skip the per-viewer MythicArmor step.
     */
    private void modifyPacket(Profile profile, ClientboundSetEquipmentPacket packet) {
        final List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> existingSlots = packet.getSlots();
        final List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> newSlots = new java.util.ArrayList<>();
        final java.util.Set<net.minecraft.world.entity.EquipmentSlot> replacedSlots = new java.util.HashSet<>();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) {
                continue;
            }

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();

            if (cosmetic instanceof ItemCosmetic itemCosmetic) {
                final ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, equippedCosmetic, slot);
                final net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
                newSlots.add(Pair.of(equipmentSlot, nmsItem));
                replacedSlots.add(equipmentSlot);
            }
        }

        // With nothing visible the packet keeps its original list and is not touched.
        if (newSlots.isEmpty()) {
            return;
        }

        for (Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack> pair : existingSlots) {
            net.minecraft.world.entity.EquipmentSlot slot = pair.getFirst();
            if (!replacedSlots.contains(slot)) {
                newSlots.add(pair);
            }
        }

        refEq.set(packet, "slots", newSlots);
    }

    /**
     * A switch expression over the enum with no default must cover every constant, so adding a
     * CosmeticEquipmentSlot value fails to compile until it is mapped here.
     */
    private net.minecraft.world.entity.EquipmentSlot getNMSEquipmentSlot(CosmeticEquipmentSlot slot) {
        return switch (slot) {
            case HAT -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case OFFHAND -> net.minecraft.world.entity.EquipmentSlot.OFFHAND;
            case CHESTPLATE -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case LEGGINGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case BOOTS -> net.minecraft.world.entity.EquipmentSlot.FEET;
        };
    }

    /**
     * Skips empty, hidden and non-item cosmetics, keeps the order of
     * CosmeticEquipmentSlot.values(), and returns an empty list when nothing is visible.
     */
    private List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> buildEquippedCosmetics(
            CosmeticProfile profile, Player viewer) {
        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equippedCosmetics = Lists.newArrayList();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) {
                continue;
            }

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();

            if (cosmetic instanceof ItemCosmetic itemCosmetic) {
                ItemStack nmsItem = buildViewedCosmeticItem(itemCosmetic, equippedCosmetic, slot, viewer,
                        profile.getPlayer());
                net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
                equippedCosmetics.add(Pair.of(equipmentSlot, nmsItem));
            }
        }

        return equippedCosmetics;
    }

    /**
     * Returns null for a null profile or an empty list, and every caller checks for that null
     * before sending.
     */
    private ClientboundSetEquipmentPacket buildEquippedCosmeticsPacket(Profile profile, Player viewer) {
        if (profile == null) {
            return null;
        }

        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(
                profile, viewer);
        if (equippedCosmetics.isEmpty()) {
            return null;
        }

        return new ClientboundSetEquipmentPacket(profile.getPlayer().getEntityId(), equippedCosmetics);
    }

    /**
     * Viewer-independent form, used for mannequins, rewritten equipment packets and inventory slot
     * display items.
     */
    private ItemStack buildEquippedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped,
            CosmeticEquipmentSlot slot) {
        return toEquipmentItem(itemCosmetic.getCosmetic(equipped), slot);
    }

    /**
     * When the MythicArmor compatibility is absent, the cosmetic item is used unchanged.
     */
    private ItemStack buildViewedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped,
            CosmeticEquipmentSlot slot, Player viewer, Player wearer) {
        org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
        org.bukkit.inventory.ItemStack viewedItem = getPlugin().getCompatibility()
                .getMythicArmor().map(compat -> compat.forViewer(item, viewer, wearer)).orElse(item);
        return toEquipmentItem(viewedItem, slot);
    }

    /**
     * Takes the round trip through a Bukkit copy only when MythicArmor is present; otherwise the
     * same NMS stack is returned.
     */
    private ItemStack buildViewedItem(ItemStack item, Player viewer, Player wearer) {
        return getPlugin().getCompatibility()
                .getMythicArmor()
                .map(compat -> CraftItemStack
                        .asNMSCopy(compat.forViewer(CraftItemStack.asBukkitCopy(item), viewer, wearer)))
                .orElse(item);
    }

    /**
     * Hat items are passed to applyHatDisplay as both item and model source, which turns off glint
     * and hides tooltip lines; other slots get a plain NMS copy.
     */
    private ItemStack toEquipmentItem(org.bukkit.inventory.ItemStack item, CosmeticEquipmentSlot slot) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (slot == CosmeticEquipmentSlot.HAT) {
            return applyHatDisplay(nmsItem, nmsItem);
        }
        return nmsItem;
    }

    /**
     * Returns null when there is no profile, no hat, a hidden hat or a non-item cosmetic, and
     * write leaves the head slot alone on null.
     */
    private ItemStack buildHatDisplayItem(Profile profile) {
        if (profile == null) {
            return null;
        }

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.HAT.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.HAT.getCosmeticClass())) {
            return null;
        }

        EquippedCosmetic equipped = maybeEquipped.get();
        if (equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic) {
            return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.HAT);
        }
        return null;
    }

    /**
     * Same rules as buildHatDisplayItem for the offhand, except that the result gets no hat
     * display changes.
     */
    private ItemStack buildOffhandDisplayItem(Profile profile) {
        if (profile == null) {
            return null;
        }

        Optional<EquippedCosmetic> maybeEquipped = profile
                .getEquipped(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass())) {
            return null;
        }

        EquippedCosmetic equipped = maybeEquipped.get();
        if (equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic) {
            return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.OFFHAND);
        }
        return null;
    }

    /**
     * Works on a copy so the stack inside the original packet is not changed. The model is taken
     * from the hat only when the hat has an ITEM_MODEL component, so a hat without one leaves the
     * real item's model in place.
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

    /**
     * Copies the item so the cosmetic stack is left unchanged, then turns off glint and hides
     * tooltip lines.
     */
    private ItemStack applyOffhandDisplay(ItemStack offhandItem) {
        ItemStack output = offhandItem.copy();
        output.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        output.set(DataComponents.TOOLTIP_DISPLAY, HIDE_TOOLTIP);
        return output;
    }

    /**
     * Returns null for ids that resolve to no entity or to a non-player, and otherwise whatever
     * the profile manager returns, which may itself be null.
     */
    private Profile getProfile(Player receiver, int id) {
        org.bukkit.entity.Entity entity = nmsHandler.getEntity(receiver.getWorld(), id);
        if (entity instanceof Player player) {
            return plugin.getProfiles().getProfile(player);
        }
        return null;
    }

    /**
     * Exposed through the generated getter, which buildViewedCosmeticItem and buildViewedItem use
     * to reach the compatibility layer.
     */
    @Getter
    private final MCCosmeticsPlugin plugin;
    /**
     * Used to send packets and resolve entity ids in a world.
     */
    private final VolatileCodeEnabled_v26_2 nmsHandler;

    public VolatileEquipmentImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_2 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

}
