/*
 * Rewrites the equipment and inventory packets that players receive so that equipped item
 * cosmetics show in place of real gear. Outgoing packets pass through write, which adds or patches
 * equipment for player spawns, equipment updates and the wearer's own head and offhand inventory
 * slots. Explicit equip, unequip and teleport-accept events push fresh equipment packets to the
 * wearer and every player tracking them, on the thread that owns the wearer. Cosmetic items are
 * turned into server item stacks, and hats take on a display form with no glint and hidden tooltip
 * sections.
 */
package io.lumine.cosmetics.nms.v1_21_R6.cosmetic;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v1_21_R6;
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
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.resources.ResourceLocation;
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
    // Reflective access to the equipment packet's slot list field
    private static Reflector<ClientboundSetEquipmentPacket> refEq = new Reflector<>(ClientboundSetEquipmentPacket.class, "d");
    private static final int HEAD_SLOT_INDEX = 5;
    private static final int OFFHAND_SLOT_INDEX = 45;
    /**
     * Shared tooltip setting applied to every displayed hat and offhand cosmetic, hiding the
     * enchantment, unbreakable and attribute-modifier lines.
     */
    private static final TooltipDisplay HIDE_TOOLTIP = TooltipDisplay.DEFAULT
            .withHidden(DataComponents.ENCHANTMENTS, true)
            .withHidden(DataComponents.UNBREAKABLE, true)
            .withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);

    @Getter private final MCCosmeticsPlugin plugin;
    private final VolatileCodeEnabled_v1_21_R6 nmsHandler;

    public VolatileEquipmentImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v1_21_R6 nmsHandler){
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    @Override
    public void equip(CosmeticProfile profile, CosmeticEquipmentSlot slot){
        if (profile == null) return;
        broadcastEquippedCosmetics(profile);
    }

    @Override
    public void unequip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        Player player = profile.getPlayer();
        EquipmentSlot nmsSlot = getNMSEquipmentSlot(slot);

        runForWearer(player, () -> {
            ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
            ItemStack currentItem = nmsPlayer.getItemBySlot(nmsSlot);

            for (Player viewer : getViewers(player)) {
                ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(
                        player.getEntityId(),
                        List.of(Pair.of(nmsSlot, buildViewedItem(currentItem, viewer, player)))
                );
                nmsHandler.broadcast(viewer, packet);
            }
        });
    }

    @Override
    public void equipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot, EquippedCosmetic equipped) {
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return;

        int entityId = mannequin.getEntityId();
        Player player = mannequin.getPlayer();
        ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, equipped, slot);
        EquipmentSlot nmsSlot = getNMSEquipmentSlot(slot);

        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(entityId, List.of(Pair.of(nmsSlot, nmsItem)));
        nmsHandler.broadcast(player, packet);
    }

    @Override
    public void unequipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot) {
        ServerPlayer nmsPlayer = ((CraftPlayer) mannequin.getPlayer()).getHandle();
        EquipmentSlot nmsSlot = getNMSEquipmentSlot(slot);
        ItemStack item = nmsPlayer.getItemBySlot(nmsSlot);

        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(
                mannequin.getEntityId(),
                List.of(Pair.of(nmsSlot, item))
        );

        nmsHandler.broadcast(nmsPlayer.getBukkitEntity(), packet);
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (packet instanceof ServerboundAcceptTeleportationPacket) {
            Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(sender);
            if (profile == null) return true;

            // Send them their cosmetics (Their viewer has just loaded)
            sendEquippedCosmetics(profile);
        }

        return true;
    }

    @Override
    public List<Object> write(Player receiver, Object packet) {
        if (packet instanceof ClientboundAddEntityPacket) {
            ClientboundAddEntityPacket addEntityPacket = (ClientboundAddEntityPacket) packet;
            // Only player spawns matter; the spawned entity's profile may be null, which
            // buildEquippedCosmeticsPacket turns into null so that nothing is added.
            if (addEntityPacket.getType() != EntityType.PLAYER) return null;

            Profile profile = this.getProfile(receiver, addEntityPacket.getId());
            ClientboundSetEquipmentPacket equipmentPacket = buildEquippedCosmeticsPacket(profile, receiver);
            if (equipmentPacket != null) {
                return List.of(equipmentPacket);
            }
        } else if (packet instanceof ClientboundContainerSetSlotPacket) {
            ClientboundContainerSetSlotPacket containerPacket = (ClientboundContainerSetSlotPacket) packet;
            // Container ids -2 through 0 with slot index 5 are handled as the receiver's own head
            // slot. The original packet is kept and a second packet for the same slot follows it,
            // carrying the cosmetic look.
            if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == HEAD_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = buildHatDisplayItem(profile);
                if (hatItem != null) {
                    // An empty head slot shows the hat cosmetic itself. An occupied one keeps the
                    // real item's data but takes the hat's model, with glint and tooltips
                    // suppressed.
                    ItemStack item = containerPacket.getItem().isEmpty() ? hatItem : applyHatDisplay(containerPacket.getItem(), hatItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
                }
            } else if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == OFFHAND_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    // Unlike the hat, the offhand cosmetic fully replaces whatever real item is in
                    // that slot.
                    ItemStack item = applyOffhandDisplay(offhandItem);
                    return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
                }
            }
        } else if (packet instanceof ClientboundContainerSetContentPacket) {
            ClientboundContainerSetContentPacket contentPacket = (ClientboundContainerSetContentPacket) packet;
            // Only ids 0 and -2 are patched here, not -1. The packet's own item list is edited in
            // place, and the size checks skip lists too short to hold the head or offhand index.
            if (contentPacket.containerId() == 0 || contentPacket.containerId() == -2) {
                // Patch player equipment menu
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
        } else if (packet instanceof ClientboundSetEquipmentPacket) {
            ClientboundSetEquipmentPacket equipmentPacket = (ClientboundSetEquipmentPacket) packet;
            // The entity id is resolved in the receiver's world; if it is not a player with a
            // profile, the packet passes through unchanged.
            int id = equipmentPacket.getEntity();
            Profile profile = this.getProfile(receiver, id);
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
        ClientboundSetEquipmentPacket packet = buildEquippedCosmeticsPacket(profile, viewer);
        if (packet != null) {
            nmsHandler.broadcast(viewer, packet);
        }
    }

    private void broadcastEquippedCosmetics(CosmeticProfile profile) {
        Player player = profile.getPlayer();
        // Building the packets reads the wearer's tracker list and profile, so it runs on the
        // wearer's region. An empty cosmetic list sends nothing to that viewer.
        runForWearer(player, () -> {
            for (Player viewer : getViewers(player)) {
                List<Pair<EquipmentSlot, ItemStack>> equipment = buildEquippedCosmetics(profile, viewer);
                if (!equipment.isEmpty()) {
                    nmsHandler.broadcast(viewer, new ClientboundSetEquipmentPacket(player.getEntityId(), equipment));
                }
            }
        });
    }

    /**
     * The wearer is added to their own trackers so they also see their cosmetics; the returned
     * list is a new copy, safe to modify.
     */
    private List<Player> getViewers(Player player) {
        List<Player> viewers = new ArrayList<>(player.getTrackedBy());
        viewers.add(player);
        return viewers;
    }

    /**
     * Runs the action at once if the current thread owns the player's region, and otherwise queues
     * it on the player's scheduler. If the plugin is disabled by then, the action is dropped.
     */
    private void runForWearer(Player player, Runnable action) {
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            action.run();
            return;
        }

        if (plugin.isEnabled()) {
            player.getScheduler().run(plugin, task -> action.run(), null);
        }
    }

    /**
     * Rewrites the packet's slot list through reflection, with cosmetic slots first, followed by
     * the original pairs whose slots were not replaced. For example, [HEAD=helmet, MAINHAND=sword]
     * with a hat equipped becomes [HEAD=hat, MAINHAND=sword]. Items here are not viewer-specific,
     * unlike buildEquippedCosmetics.
     */
    private void modifyPacket(Profile profile, ClientboundSetEquipmentPacket packet) {
        List<Pair<EquipmentSlot, ItemStack>> existingSlots = packet.getSlots();

        List<Pair<EquipmentSlot, ItemStack>> newSlots = new ArrayList<>();
        Set<EquipmentSlot> replacedSlots = new HashSet<>();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            // Hidden cosmetic types are skipped, so the real item in that slot stays visible.
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (cosmetic instanceof ItemCosmetic) {
                ItemCosmetic itemCosmetic = (ItemCosmetic) cosmetic;
                ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, equippedCosmetic, slot);
                EquipmentSlot nmsSlot = getNMSEquipmentSlot(slot);
                newSlots.add(Pair.of(nmsSlot, nmsItem));
                replacedSlots.add(nmsSlot);
            }
        }

        // With no visible item cosmetic the packet is left exactly as it was.
        if (newSlots.isEmpty()) return;

        // Copy old slots data, but only for slots that do not have cosmetics (We've overridden those with cosmetics)
        for (Pair<EquipmentSlot, ItemStack> pair : existingSlots) {
            EquipmentSlot slot = pair.getFirst();
            if (replacedSlots.contains(slot)) continue;
            newSlots.add(pair);
        }

        refEq.set(packet, "d", newSlots);
    }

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
     * Yields one pair per visible item cosmetic, in the order of CosmeticEquipmentSlot values,
     * each passed through the per-viewer armor transform; the list may be empty.
     */
    private List<Pair<EquipmentSlot, ItemStack>> buildEquippedCosmetics(CosmeticProfile profile, Player viewer) {
        List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = Lists.newArrayList();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();
            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (cosmetic instanceof ItemCosmetic) {
                ItemCosmetic itemCosmetic = (ItemCosmetic) cosmetic;
                ItemStack nmsItem = buildViewedCosmeticItem(itemCosmetic, equippedCosmetic, slot, viewer, profile.getPlayer());
                EquipmentSlot nmsSlot = getNMSEquipmentSlot(slot);
                equippedCosmetics.add(Pair.of(nmsSlot, nmsItem));
            }
        }

        return equippedCosmetics;
    }

    private ClientboundSetEquipmentPacket buildEquippedCosmeticsPacket(Profile profile, Player viewer) {
        if (profile == null) return null;

        List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(profile, viewer);
        if (equippedCosmetics.isEmpty()) return null;

        return new ClientboundSetEquipmentPacket(profile.getPlayer().getEntityId(), equippedCosmetics);
    }

    private ItemStack buildEquippedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot) {
        return toEquipmentItem(itemCosmetic.getCosmetic(equipped), slot);
    }

    private ItemStack buildViewedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot, Player viewer, Player wearer) {
        // Without the armor compatibility the raw cosmetic item is used as is.
        org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
        org.bukkit.inventory.ItemStack viewedItem = plugin.getCompatibility()
                .getMythicArmor()
                .map(mythicArmor -> mythicArmor.forViewer(item, viewer, wearer))
                .orElse(item);
        return toEquipmentItem(viewedItem, slot);
    }

    private ItemStack buildViewedItem(ItemStack item, Player viewer, Player wearer) {
        // Converts to a Bukkit copy for the transform and back to a server copy; without the
        // compatibility the same stack comes back unchanged.
        return plugin.getCompatibility()
                .getMythicArmor()
                .map(mythicArmor -> CraftItemStack.asNMSCopy(mythicArmor.forViewer(CraftItemStack.asBukkitCopy(item), viewer, wearer)))
                .orElse(item);
    }

    private ItemStack toEquipmentItem(org.bukkit.inventory.ItemStack item, CosmeticEquipmentSlot slot) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        // Passing the item as both arguments keeps its own model and only drops the glint and the
        // hidden tooltip sections.
        if (slot == CosmeticEquipmentSlot.HAT) {
            return applyHatDisplay(nmsItem, nmsItem);
        }

        return nmsItem;
    }

    /**
     * Returns null when there is no profile, no hat, a hidden hat, or a hat that is not an item
     * cosmetic; write treats null as nothing to patch.
     */
    private ItemStack buildHatDisplayItem(Profile profile) {
        if (profile == null) return null;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.HAT.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.HAT.getCosmeticClass())) {
            return null;
        }

        EquippedCosmetic equipped = maybeEquipped.get();
        if (equipped.getCosmetic() instanceof ItemCosmetic) {
            ItemCosmetic itemCosmetic = (ItemCosmetic) equipped.getCosmetic();
            return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.HAT);
        }

        return null;
    }

    /**
     * Same rules as buildHatDisplayItem, applied to the offhand cosmetic.
     */
    private ItemStack buildOffhandDisplayItem(Profile profile) {
        if (profile == null) return null;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass())) {
            return null;
        }

        EquippedCosmetic equipped = maybeEquipped.get();
        if (equipped.getCosmetic() instanceof ItemCosmetic) {
            ItemCosmetic itemCosmetic = (ItemCosmetic) equipped.getCosmetic();
            return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.OFFHAND);
        }

        return null;
    }

    private ItemStack applyHatDisplay(ItemStack item, ItemStack hatItem) {
        // Works on a copy so that the caller's stack, which may belong to a packet or to the
        // player, is not changed.
        ItemStack output = item.copy();

        // If the hat has no item model component, the output keeps its own model and only the
        // glint and tooltip settings change.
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

    private Profile getProfile(Player receiver, int id) {
        // Looks the id up in the receiver's current world, so an entity in another world gives
        // null.
        Entity entity = nmsHandler.getEntity(receiver.getWorld(), id);
        if (!(entity instanceof Player)) return null;

        Player player = (Player) entity;
        return plugin.getProfiles().getProfile(player);
    }
}
