/*
 * Shows equipped item cosmetics to a player and to the players tracking them, by adding, editing
 * and rewriting outgoing equipment and inventory packets for the v26_3 server internals. Outgoing
 * packets pass through write. After a player spawn, write adds a cosmetic equipment packet. It
 * puts the hat and offhand cosmetics into the receiver's own inventory slot packets, and it
 * splices cosmetic items into existing equipment packets. read resends cosmetics when a client
 * accepts a teleport. equip, unequip and the sendEquippedCosmetics overloads send packets
 * directly, with the broadcast paths running on the wearer's region thread.
 */
package io.lumine.cosmetics.nms.v26_3.cosmetic;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_3;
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
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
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
     * modifyPacket writes its merged slot list back through this reflector, so the packet object
     * already passing through write carries the change instead of a new packet being built.
     */
    private static Reflector<ClientboundSetEquipmentPacket> refEq = new Reflector<ClientboundSetEquipmentPacket>(ClientboundSetEquipmentPacket.class, "slots");
    // Player inventory menu slots of the head and offhand
    private static final int HEAD_SLOT_INDEX = 5;
    private static final int OFFHAND_SLOT_INDEX = 45;
    /**
     * Shared tooltip setting given to every displayed hat and offhand item, so enchantment,
     * unbreakable and attribute lines do not appear on them.
     */
    private static final TooltipDisplay HIDE_TOOLTIP = TooltipDisplay.DEFAULT
            .withHidden(DataComponents.ENCHANTMENTS, true)
            .withHidden(DataComponents.UNBREAKABLE, true)
            .withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);

    @Getter
    private final MCCosmeticsPlugin plugin;

    /**
     * Sends packets to single players and resolves entity ids to Bukkit entities for getProfile.
     */
    private final VolatileCodeEnabled_v26_3 nmsHandler;

    public VolatileEquipmentImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_3 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * The slot argument is ignored: every equipped cosmetic is resent, so equipping one slot also
     * refreshes the others for each viewer. A null profile does nothing.
     */
    @Override
    public void equip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        if (profile == null) return;
        broadcastEquippedCosmetics(profile);
    }

    /**
     * Restores the wearer's real item in this one slot for the wearer and each tracking player,
     * passing it through the MythicArmor viewer hook when present. The profile must not be null,
     * since getPlayer is called on it directly.
     */
    @Override
    public void unequip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
        Player player = profile.getPlayer();
        EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
        runForWearer(player, () -> {
            // Read inside runForWearer so the item is taken on the thread that owns the wearer.
            ItemStack item = ((CraftPlayer) player).getHandle().getItemBySlot(equipmentSlot);
            for (Player viewer : getViewers(player)) {
                ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(
                        player.getEntityId(),
                        List.of(Pair.of(equipmentSlot, buildViewedItem(item, viewer, player)))
                );
                nmsHandler.broadcast(viewer, equipmentPacket);
            }
        });
    }

    /**
     * Sends the cosmetic only to the mannequin's owner, addressed to the mannequin's entity id and
     * without the per-viewer hook. Cosmetics that are not ItemCosmetics are skipped.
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
     * Puts the owner's real item from the same slot back on the mannequin; the packet goes only to
     * the owner.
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

        this.nmsHandler.broadcast(nmsPlayer.getBukkitEntity(), equipmentPacket);
    }

    /**
     * Always returns true, whatever isCanceled says. On a teleport acceptance the sender's
     * cosmetics are broadcast to them and to everyone tracking them; a sender without a profile
     * skips this.
     */
    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        if (packet instanceof ServerboundAcceptTeleportationPacket) {
            Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(sender);
            if (profile == null) return true;

            sendEquippedCosmetics(profile);
        }

        return true;
    }

    /**
     * Returns null when no packets are added; otherwise it returns the packets built here, and for
     * single-slot updates the original packet is listed first. Content and equipment packets are
     * edited in place and still return null.
     */
    @Override
    public List<Object> write(Player receiver, Object packet) {
        /*
         * Different strategies can be taken here.
         *  1. Write additional equipment
         *  2. Modify existing equipment slots within an equipment packet
         *  3. Modify existing equipment packet
         */
        if (packet instanceof ClientboundAddEntityPacket addEntityPacket) {
            // Only player spawns get an extra equipment packet. Non-player entities, or players
            // without a profile, yield null from buildEquippedCosmeticsPacket, and nothing is
            // added.
            if (addEntityPacket.getType() == EntityTypes.PLAYER) {
                Profile profile = getProfile(receiver, addEntityPacket.getId());
                ClientboundSetEquipmentPacket equipmentPacket = buildEquippedCosmeticsPacket(profile, receiver);
                if (equipmentPacket != null) {
                    return List.of(equipmentPacket);
                }
            }
        } else if (packet instanceof ClientboundContainerSetSlotPacket containerPacket) {
            // Container ids -2 through 0 with slot 5 count as the receiver's helmet slot. The
            // original is followed by an altered copy, so the client ends up showing the hat. An
            // empty real slot shows the hat item itself; otherwise the real item keeps its data
            // but takes the hat's model.
            if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == HEAD_SLOT_INDEX) {
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack hatItem = buildHatDisplayItem(profile);
                if (hatItem != null) {
                    ItemStack item = containerPacket.getItem().isEmpty() ? hatItem : applyHatDisplay(containerPacket.getItem(), hatItem);

                    return List.of(
                            packet,
                            new ClientboundContainerSetSlotPacket(
                                    containerPacket.getContainerId(),
                                    containerPacket.getStateId(),
                                    containerPacket.getSlot(),
                                    item
                            )
                    );
                }
            } else if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == OFFHAND_SLOT_INDEX) {
                // Unlike the hat path, the real offhand item is discarded and the cosmetic item is
                // shown whole.
                Profile profile = plugin.getProfiles().getProfile(receiver);
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    ItemStack item = applyOffhandDisplay(offhandItem);
                    return List.of(
                            packet,
                            new ClientboundContainerSetSlotPacket(
                                    containerPacket.getContainerId(),
                                    containerPacket.getStateId(),
                                    containerPacket.getSlot(),
                                    item
                            )
                    );
                }
            }
        } else if (packet instanceof ClientboundContainerSetContentPacket contentPacket) {
            // Only ids 0 and -2 are handled here, not the -2 to 0 range used for single slots. The
            // size checks skip lists too short for the index: a 46-item list reaches index 45, but
            // a 45-item list does not.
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

                // The profile may be null here; buildOffhandDisplayItem returns null for it, and
                // the list is left alone.
                ItemStack offhandItem = buildOffhandDisplayItem(profile);
                if (offhandItem != null) {
                    List<ItemStack> items = contentPacket.items();
                    if (items.size() > OFFHAND_SLOT_INDEX) {
                        items.set(OFFHAND_SLOT_INDEX, applyOffhandDisplay(offhandItem));
                    }
                }
            }
        } else if (packet instanceof ClientboundSetEquipmentPacket equipmentPacket) {
            // Any equipment packet for a player who has a profile gets its slots overwritten,
            // whichever player receives it.
            int id = equipmentPacket.getEntity();
            Profile profile = getProfile(receiver, id);
            if (profile != null) modifyPacket(profile, equipmentPacket);
        }

        return null;
    }

    /**
     * Same work as equip: sends to the wearer and to everyone tracking them.
     */
    @Override
    public void sendEquippedCosmetics(Profile profile) {
        broadcastEquippedCosmetics(profile);
    }

    /**
     * Sends to one viewer only and runs on the caller's thread, not through runForWearer.
     */
    @Override
    public void sendEquippedCosmetics(Profile profile, Player viewer) {
        ClientboundSetEquipmentPacket equipmentPacket = buildEquippedCosmeticsPacket(profile, viewer);
        if (equipmentPacket != null) {
            nmsHandler.broadcast(viewer, equipmentPacket);
        }
    }

    /**
     * Builds a separate list per viewer because buildViewedCosmeticItem may give each viewer
     * different items. Viewers for whom nothing is equipped get no packet.
     */
    private void broadcastEquippedCosmetics(CosmeticProfile profile) {
        Player player = profile.getPlayer();
        runForWearer(player, () -> {
            for (Player viewer : getViewers(player)) {
                List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(profile, viewer);
                if (!equippedCosmetics.isEmpty()) {
                    nmsHandler.broadcast(
                            viewer,
                            new ClientboundSetEquipmentPacket(player.getEntityId(), equippedCosmetics)
                    );
                }
            }
        });
    }

    /**
     * Copies the tracked-by collection into a new list, so adding the wearer leaves the collection
     * returned by getTrackedBy unchanged.
     */
    private List<Player> getViewers(Player player) {
        List<Player> viewers = new ArrayList<>(player.getTrackedBy());
        viewers.add(player);
        return viewers;
    }

    // Runs on the wearer's region thread, scheduling it there if needed
    private void runForWearer(Player player, Runnable action) {
        // When another region owns the player and the plugin is disabled, the action is dropped
        // without running.
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            action.run();
        } else if (plugin.isEnabled()) {
            // The null retired callback means nothing runs in place of the action if the player is
            // removed before the task executes.
            player.getScheduler().run(plugin, task -> action.run(), null);
        }
    }

    /**
     * Cosmetic slots come first, then each original slot that has no cosmetic replacement.
     * Example: an original HEAD and MAINHAND with a hat cosmetic become HEAD (cosmetic) and
     * MAINHAND (original). If no cosmetic applies, the packet is left untouched. No per-viewer
     * hook is applied here.
     */
    private void modifyPacket(Profile profile, ClientboundSetEquipmentPacket packet) {
        List<Pair<EquipmentSlot, ItemStack>> existingSlots = packet.getSlots();
        List<Pair<EquipmentSlot, ItemStack>> newSlots = new ArrayList<>();

        Set<EquipmentSlot> replacedSlots = new HashSet<>();

        // Hidden cosmetic types and cosmetics that are not ItemCosmetics are skipped.
        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

            EquippedCosmetic equippedCosmetic = maybeEquipped.get();

            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (cosmetic instanceof ItemCosmetic itemCosmetic) {
                ItemStack nmsItem = buildEquippedCosmeticItem(itemCosmetic, equippedCosmetic, slot);

                EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
                newSlots.add(Pair.of(equipmentSlot, nmsItem));
                replacedSlots.add(equipmentSlot);
            }
        }

        if (newSlots.isEmpty()) return;

        for (Pair<EquipmentSlot, ItemStack> pair : existingSlots) {
            EquipmentSlot slot = pair.getFirst();

            // If this equipment slot has no replacement, add it as is.
            if (!replacedSlots.contains(slot)) {
                newSlots.add(pair);
            }
        }

        refEq.set(packet, "slots", newSlots);
    }

    /**
     * A switch expression over the enum with no default must be exhaustive, so a new
     * CosmeticEquipmentSlot constant will not compile until it is mapped here.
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
     * Follows CosmeticEquipmentSlot declaration order and covers only visible item cosmetics. When
     * none apply it returns an empty list, never null.
     */
    private List<Pair<EquipmentSlot, ItemStack>> buildEquippedCosmetics(CosmeticProfile profile, Player viewer) {
        List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = Lists.newArrayList();

        for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
            Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
            if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;


            EquippedCosmetic equippedCosmetic = maybeEquipped.get();

            Cosmetic cosmetic = equippedCosmetic.getCosmetic();
            if (cosmetic instanceof ItemCosmetic itemCosmetic) {
                ItemStack nmsItem = buildViewedCosmeticItem(itemCosmetic, equippedCosmetic, slot, viewer, profile.getPlayer());
                EquipmentSlot equipmentSlot = getNMSEquipmentSlot(slot);
                equippedCosmetics.add(Pair.of(equipmentSlot, nmsItem));
            }
        }

        return equippedCosmetics;
    }

    /**
     * Returns null for a null profile or when nothing is equipped, so callers send nothing.
     */
    private ClientboundSetEquipmentPacket buildEquippedCosmeticsPacket(Profile profile, Player viewer) {
        if (profile == null) return null;

        List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = buildEquippedCosmetics(profile, viewer);
        if (equippedCosmetics.isEmpty()) return null;

        return new ClientboundSetEquipmentPacket(profile.getPlayer().getEntityId(), equippedCosmetics);
    }

    /**
     * Builds the item without any per-viewer hook; mannequins, packet rewriting and the hat and
     * offhand slot displays use it.
     */
    private ItemStack buildEquippedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot) {
        return toEquipmentItem(itemCosmetic.getCosmetic(equipped), slot);
    }

    /**
     * Passes the cosmetic item through the optional MythicArmor hook for this viewer and wearer,
     * and falls back to the unchanged item when the hook is absent.
     */
    private ItemStack buildViewedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot, Player viewer, Player wearer) {
        org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
        org.bukkit.inventory.ItemStack viewedItem = plugin.getCompatibility().getMythicArmor()
                .map(mythicArmor -> mythicArmor.forViewer(item, viewer, wearer))
                .orElse(item);
        return toEquipmentItem(viewedItem, slot);
    }

    /**
     * Converts the server item to a Bukkit copy for the hook and converts the result back. Without
     * the hook, the same server item is returned as is.
     */
    private ItemStack buildViewedItem(ItemStack item, Player viewer, Player wearer) {
        return plugin.getCompatibility().getMythicArmor()
                .map(mythicArmor -> CraftItemStack.asNMSCopy(
                        mythicArmor.forViewer(CraftItemStack.asBukkitCopy(item), viewer, wearer)
                ))
                .orElse(item);
    }

    /**
     * Hats go through applyHatDisplay with themselves as the model source. Since the model already
     * matches, this only adds the glint and tooltip settings.
     */
    private ItemStack toEquipmentItem(org.bukkit.inventory.ItemStack item, CosmeticEquipmentSlot slot) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if (slot == CosmeticEquipmentSlot.HAT) {
            return applyHatDisplay(nmsItem, nmsItem);
        }
        return nmsItem;
    }

    /**
     * Returns null for a missing profile, no hat, a hidden hat or a hat that is not an
     * ItemCosmetic. write treats null as nothing to change.
     */
    private ItemStack buildHatDisplayItem(Profile profile) {
        if (profile == null) return null;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.HAT.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.HAT.getCosmeticClass())) {
            return null;
        }

        EquippedCosmetic equipped = maybeEquipped.get();
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) {
            return null;
        }

        return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.HAT);
    }

    /**
     * Same null rules as buildHatDisplayItem, for the offhand slot.
     */
    private ItemStack buildOffhandDisplayItem(Profile profile) {
        if (profile == null) return null;

        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass());
        if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass())) {
            return null;
        }

        EquippedCosmetic equipped = maybeEquipped.get();
        if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) {
            return null;
        }

        return buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.OFFHAND);
    }

    /**
     * Works on a copy so the source stack is unchanged. The item keeps its own components but
     * takes the hat's model when the hat has one; glint is forced off and tooltip lines are
     * hidden.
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
     * Copy with glint forced off and tooltip lines hidden; unlike hats, the model is not touched.
     */
    private ItemStack applyOffhandDisplay(ItemStack offhandItem) {
        ItemStack output = offhandItem.copy();
        output.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        output.set(DataComponents.TOOLTIP_DISPLAY, HIDE_TOOLTIP);
        return output;
    }

    /**
     * Looks up the id in the receiver's world. Anything that does not resolve to a Player gives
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
