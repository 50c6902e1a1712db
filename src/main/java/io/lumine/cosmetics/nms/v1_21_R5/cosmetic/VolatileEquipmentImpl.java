/*
 * Shows item cosmetics to players by sending and rewriting Minecraft equipment and inventory
 * packets, without changing the items the player really holds. Cosmetics reach viewers in two
 * ways. First, equip, unequip, sendEquippedCosmetics and teleport acceptance in read build
 * ClientboundSetEquipmentPacket instances and send them through nmsHandler, on the wearer's region
 * thread. Second, write patches outgoing packets: it adds equipment after a player spawn, swaps
 * the head and offhand slots in the receiver's own inventory packets, and merges cosmetic slots
 * into equipment packets. Each item comes from the profile's equipped, non-hidden ItemCosmetic for
 * a slot; hats also copy the model, drop the glint and hide tooltip lines.
 */
package io.lumine.cosmetics.nms.v1_21_R5.cosmetic;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v1_21_R5;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.v1_21_R5.NMSFields;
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
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class VolatileEquipmentImpl implements VolatileEquipmentCosmeticHelper {

    /**
     * Reflective access to the packet's slot list field, which modifyPacket overwrites in place
     * with the merged list.
     */
    private static Reflector<ClientboundSetEquipmentPacket> refEq = new Reflector<>(ClientboundSetEquipmentPacket.class, NMSFields.EQUIPMENT_SLOTS);
    /**
     * Indices in the receiver's own inventory menu that write treats as the helmet and offhand
     * slots in slot and content packets.
     */
    private static final int HEAD_SLOT_INDEX = 5;
    private static final int OFFHAND_SLOT_INDEX = 45;
    /**
     * Shared by every display copy built here: enchantment, unbreakable and attribute modifier
     * lines are hidden so the cosmetic shows no stats.
     */
    private static final TooltipDisplay HIDE_TOOLTIP = TooltipDisplay.DEFAULT
            .withHidden(DataComponents.ENCHANTMENTS, true)
            .withHidden(DataComponents.UNBREAKABLE, true)
            .withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);

    @Getter
    private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v1_21_R5 nmsHandler;

    public VolatileEquipmentImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v1_21_R5 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    @Override
    public void equip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        if (profile == null) return;
        broadcastEquippedCosmetics(profile);
    }

    @Override
    public void unequip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        Player player = profile.getPlayer();
        net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);

        runForWearer(player, () -> {
            ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
            ItemStack item = nmsPlayer.getItemBySlot(equipmentSlot);
            for (Player viewer : getViewers(player)) {
                ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(),
                        List.of(Pair.of(equipmentSlot, buildViewedItem(item, viewer, player))));
                nmsHandler.broadcast(viewer, equipmentPacket);
            }
        });
    }

    @Override
    public void equipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot, EquippedCosmetic cosmetic) {
        if (!(cosmetic.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return;

        int entityId = mannequin.getEntityId();
        Player player = mannequin.getPlayer();
        ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, cosmetic, slot);
        net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);

        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(entityId,
                List.of(Pair.of(equipmentSlot, nmsItem)));
        nmsHandler.broadcast(player, equipmentPacket);
    }

    @Override
    public void unequipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot) {
        ServerPlayer nmsPlayer = ((CraftPlayer) mannequin.getPlayer()).getHandle();
        net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
        ItemStack item = nmsPlayer.getItemBySlot(equipmentSlot);
        ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(mannequin.getEntityId(),
                List.of(Pair.of(equipmentSlot, item)));
        nmsHandler.broadcast(nmsPlayer.getBukkitEntity(), equipmentPacket);
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (packet instanceof ServerboundAcceptTeleportationPacket) {
            Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(sender);
            if (profile == null) return true;
            this.sendEquippedCosmetics(profile);
        }
        return true;
    }

    @Override
    public List<Object> write(Player receiver, Object packet) {
        if (packet instanceof ClientboundAddEntityPacket addEntityPacket) {
            // Only player spawns matter. The profile belongs to the spawned player, not the
            // receiver, and a null profile or an empty cosmetic list yields no extra packet.
            if (addEntityPacket.getType() != EntityType.PLAYER) return null;
            Profile profile = getProfile(receiver, addEntityPacket.getId());
            ClientboundSetEquipmentPacket equipmentPacket = buildEquippedCosmeticsPacket(profile, receiver);
            if (equipmentPacket != null) return List.of(equipmentPacket);
        } else if (packet instanceof ClientboundContainerSetSlotPacket containerPacket) {
            // Container ids -2 through 0 are handled, and only the receiver's own hat is used. The
            // original packet is kept, and a second packet with the same state id follows it, so
            // the client ends up showing the cosmetic. An empty real helmet is replaced by the hat
            // item. Otherwise the real item keeps its data but takes the hat's model.
            if ((containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0) && containerPacket.getSlot() == HEAD_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = buildHatDisplayItem(profile);
                if (hatItem != null) {
                    ItemStack item = containerPacket.getItem().isEmpty() ? hatItem : applyHatDisplay(containerPacket.getItem(), hatItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
                }
            } else if ((containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0) && containerPacket.getSlot() == OFFHAND_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    // Unlike the hat, the offhand slot shows the cosmetic copy outright, and the
                    // real offhand item's data is not kept.
                    ItemStack item = applyOffhandDisplay(offhandItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
                }
            }
        } else if (packet instanceof ClientboundContainerSetContentPacket contentPacket) {
            // Only ids 0 and -2 are handled, and the item list is changed in place. The size
            // checks guard short lists. For example, a 46-item list has index 45, so both slots
            // are replaced, while a 45-item list gets only the hat change.
            if (contentPacket.containerId() == 0 || contentPacket.containerId() == -2) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = buildHatDisplayItem(profile);
                if (hatItem != null) {
                    List<ItemStack> items = contentPacket.items();
                    if (items.size() > HEAD_SLOT_INDEX) {
                        ItemStack item = items.get(HEAD_SLOT_INDEX).isEmpty() ? hatItem : applyHatDisplay(items.get(HEAD_SLOT_INDEX), hatItem);
                        items.set(HEAD_SLOT_INDEX, item);
                    }
                }
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    List<ItemStack> items = contentPacket.items();
                    if (items.size() > OFFHAND_SLOT_INDEX) {
                        items.set(OFFHAND_SLOT_INDEX, applyOffhandDisplay(offhandItem));
                    }
                }
            }
        } else if (packet instanceof ClientboundSetEquipmentPacket equipmentPacket) {
            // An equipment packet for a player who has a profile is merged with that player's
            // cosmetics. These items come from buildEquippedCosmeticItem, so no viewer-specific
            // MythicArmor pass happens here.
            int id = equipmentPacket.getEntity();
            Profile profile = getProfile(receiver, id);
            if (profile != null) {
                this.modifyPacket(profile, equipmentPacket);
            }
        }
        return null;
    }

    @Override
    public void sendEquippedCosmetics(Profile profile) {
        broadcastEquippedCosmetics(profile);
    }

    @Override
    public void sendEquippedCosmetics(Profile profile, Player viewer) {
        ClientboundSetEquipmentPacket equipmentPacket = buildEquippedCosmeticsPacket(profile, viewer);
        if (equipmentPacket != null) {
            nmsHandler.broadcast(viewer, equipmentPacket);
        }
    }

    /**
     * The list is built per viewer because MythicArmor may render items differently for each
     * viewer. A viewer whose list is empty gets no packet.
     */
    private void broadcastEquippedCosmetics(CosmeticProfile profile) {
        Player player = profile.getPlayer();
        runForWearer(player, () -> {
            for (Player viewer : getViewers(player)) {
                List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(profile, viewer);
                if (!equippedCosmetics.isEmpty()) {
                    nmsHandler.broadcast(viewer, new ClientboundSetEquipmentPacket(player.getEntityId(), equippedCosmetics));
                }
            }
        });
    }

    /**
     * The list is a copy of the tracking players plus the wearer, so the wearer also gets the
     * packets and the tracked collection itself is left unchanged.
     */
    private List<Player> getViewers(Player player) {
        List<Player> viewers = new ArrayList<>(player.getTrackedBy());
        viewers.add(player);
        return viewers;
    }

    // Runs on the wearer's region thread, scheduling it there if called from elsewhere
    private void runForWearer(Player player, Runnable action) {
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            action.run();
        } else if (plugin.isEnabled()) {
            player.getScheduler().run(plugin, task -> action.run(), null);
        }
    }

    /**
     * Cosmetic pairs are built first, then the packet's original pairs are appended for slots that
     * are not already covered, so each slot appears once with the cosmetic winning. Example: with
     * a hat equipped, a packet holding HEAD and MAINHAND becomes [HEAD cosmetic, MAINHAND
     * original]. With no visible item cosmetic, the packet is left as it was.
     */
    private void modifyPacket(Profile profile, ClientboundSetEquipmentPacket packet) {
        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> existingSlots = packet.getSlots();
        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> newSlots = new ArrayList<>();
        Set<net.minecraft.world.entity.EquipmentSlot> replacedSlots = new HashSet<>();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (!(cosmetic instanceof ItemCosmetic itemCosmetic)) continue;

            ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, equippedCosmetic, slot);
            net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
            newSlots.add(Pair.of(equipmentSlot, nmsItem));
            replacedSlots.add(equipmentSlot);
        }

        if (newSlots.isEmpty()) return;

        for (Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack> pair : existingSlots) {
            net.minecraft.world.entity.EquipmentSlot slot = pair.getFirst();
            if (!replacedSlots.contains(slot)) {
                newSlots.add(pair);
            }
        }

        refEq.set(packet, NMSFields.EQUIPMENT_SLOTS, newSlots);
    }

    /**
     * The switch covers every constant and has no default, so adding a CosmeticEquipmentSlot value
     * will not compile until it is mapped here.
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
     * Slots are skipped when nothing is equipped, when the cosmetic class is hidden, or when the
     * cosmetic is not an ItemCosmetic. The list can therefore be empty.
     */
    private List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> buildEquippedCosmetics(CosmeticProfile profile, Player viewer) {
        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equippedCosmetics = Lists.newArrayList();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (!(cosmetic instanceof ItemCosmetic itemCosmetic)) continue;

            ItemStack nmsItem = buildViewedCosmeticItem(itemCosmetic, equippedCosmetic, slot, viewer, profile.getPlayer());
            net.minecraft.world.entity.EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
            equippedCosmetics.add(Pair.of(equipmentSlot, nmsItem));
        }

        return equippedCosmetics;
    }

    /**
     * Returns null for a missing profile or when there is nothing to show, and callers then send
     * nothing.
     */
    private ClientboundSetEquipmentPacket buildEquippedCosmeticsPacket(Profile profile, Player viewer) {
        if (profile == null) return null;
        List<Pair<net.minecraft.world.entity.EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(profile, viewer);
        if (equippedCosmetics.isEmpty()) return null;

        return new ClientboundSetEquipmentPacket(profile.getPlayer().getEntityId(), equippedCosmetics);
    }

    /**
     * Builds the item without any viewer, so every receiver gets the same stack.
     */
    private ItemStack buildEquippedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot) {
        org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
        return toEquipmentItem(item, slot);
    }

    /**
     * When MythicArmor compatibility is absent, the plain cosmetic item is used. When it is
     * present, the item is adjusted for this viewer and wearer pair before conversion.
     */
    private ItemStack buildViewedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot, Player viewer, Player wearer) {
        org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
        org.bukkit.inventory.ItemStack viewedItem = plugin.getCompatibility().getMythicArmor()
                .map(mythicArmor -> mythicArmor.forViewer(item, viewer, wearer))
                .orElse(item);
        return toEquipmentItem(viewedItem, slot);
    }

    /**
     * Without MythicArmor, the same NMS stack instance is returned. With it, the stack is
     * round-tripped through Bukkit copies.
     */
    private ItemStack buildViewedItem(ItemStack item, Player viewer, Player wearer) {
        return plugin.getCompatibility().getMythicArmor()
                .map(mythicArmor -> CraftItemStack.asNMSCopy(mythicArmor.forViewer(CraftItemStack.asBukkitCopy(item), viewer, wearer)))
                .orElse(item);
    }

    /**
     * A hat is passed as both arguments, so it keeps its own model while losing its glint and stat
     * tooltip lines. Other slots get a plain NMS copy.
     */
    private ItemStack toEquipmentItem(org.bukkit.inventory.ItemStack item, CosmeticEquipmentSlot slot) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (slot == CosmeticEquipmentSlot.HAT) {
            return applyHatDisplay(nmsItem, nmsItem);
        }
        return nmsItem;
    }

    /**
     * Returns null when there is no profile, no hat, the hat is hidden, or the hat is not an item
     * cosmetic. A non-null result already has the hat display treatment.
     */
    private ItemStack buildHatDisplayItem(Profile profile) {
        if (profile == null) return null;
        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.HAT.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.HAT.getCosmeticClass())) return null;

        EquippedCosmetic equipped = maybeEquipped.get();
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return null;

        return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.HAT);
    }

    /**
     * Uses the same null cases as buildHatDisplayItem, but the offhand item gets no display
     * treatment until applyOffhandDisplay.
     */
    private ItemStack buildOffhandDisplayItem(Profile profile) {
        if (profile == null) return null;
        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass())) return null;

        EquippedCosmetic equipped = maybeEquipped.get();
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return null;

        return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.OFFHAND);
    }

    /**
     * Works on a copy, so neither input is changed. Only ITEM_MODEL is taken from the hat. When
     * the hat has no model, the item keeps its own model but still loses its glint and hidden
     * tooltip lines.
     */
    private ItemStack applyHatDisplay(ItemStack item, ItemStack hatItem) {
        ItemStack output = item.copy();
        ResourceLocation hatModel = hatItem.get(DataComponents.ITEM_MODEL);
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
     * The id is resolved in the receiver's world. A missing entity or a non-player entity gives
     * null.
     */
    private Profile getProfile(Player receiver, int id) {
        Entity entity = nmsHandler.getEntity(receiver.getWorld(), id);
        if (entity instanceof Player player) {
            return plugin.getProfiles().getProfile(player);
        }
        return null;
    }



}
