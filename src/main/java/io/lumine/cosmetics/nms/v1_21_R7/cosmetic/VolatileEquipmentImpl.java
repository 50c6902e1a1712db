/*
 * Shows item cosmetics on players by rewriting the equipment and inventory data the server sends,
 * without changing the players' real items. Outgoing packets pass through write: a spawned player
 * gets a follow-up equipment packet, equipment packets about a profile's player have their
 * cosmetic slots swapped in, and the receiver's own head and offhand inventory slots are replaced
 * with display copies. Incoming teleport confirmations and equip calls resend the full cosmetic
 * set to every viewer, and work for a wearer runs on the thread that owns that player. When
 * MythicArmor support is present, items sent by the broadcast and unequip paths are adapted for
 * each viewer.
 */
package io.lumine.cosmetics.nms.v1_21_R7.cosmetic;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v1_21_R7;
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
	// Reflective access to the slot list field of the equipment packet
	private static Reflector<ClientboundSetEquipmentPacket> refEq = new Reflector<>(ClientboundSetEquipmentPacket.class, "d");
	/**
	 * Index of the head slot in the receiver's own inventory packets; it is compared with slot
	 * packets and used directly as an index into the item list of content packets.
	 */
	private static final int HEAD_SLOT_INDEX = 5;
	private static final int OFFHAND_SLOT_INDEX = 45;
	/**
	 * Shared, unchanging tooltip setting that hides enchantment, unbreakable and attribute lines,
	 * so a display copy does not reveal the real item's stats.
	 */
	private static final TooltipDisplay HIDE_TOOLTIP = TooltipDisplay.DEFAULT
			.withHidden(DataComponents.ENCHANTMENTS, true)
			.withHidden(DataComponents.UNBREAKABLE, true)
			.withHidden(DataComponents.ATTRIBUTE_MODIFIERS, true);
	@Getter
	private final MCCosmeticsPlugin plugin;
	private final VolatileCodeEnabled_v1_21_R7 nmsHandler;
	
	public VolatileEquipmentImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v1_21_R7 nmsHandler) {
		this.plugin = plugin;
		this.nmsHandler = nmsHandler;
	}
	
	@Override
	public void equip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
		// A null profile is ignored, and the slot argument is unused because every cosmetic slot
		// is resent.
		if (profile == null) return;
		broadcastEquippedCosmetics(profile);
	}
	
	@Override
	public void unequip(CosmeticProfile profile, CosmeticEquipmentSlot slot) {
		// Sends the wearer's real item in that slot back to each viewer, which replaces the
		// cosmetic they were shown.
		Player player = profile.getPlayer();
		EquipmentSlot equipmentSlot = this.getNMSEquipmentSlot(slot);

		this.runForWearer(player, () -> {
			// Read inside the task, so the item is taken on the thread that owns the player, not
			// at call time.
			ItemStack item = ((CraftPlayer) player).getHandle().getItemBySlot(equipmentSlot);
			for (Player viewer : this.getViewers(player)) {
				ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(player.getEntityId(), List.of(Pair.of(equipmentSlot, this.buildViewedItem(item, viewer, player))));
				nmsHandler.broadcast(viewer, equipmentPacket);
			}
		});
	}

	@Override
	public void equipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot, EquippedCosmetic cosmetic) {
		// Only item cosmetics can be shown as equipment; any other cosmetic type leaves the
		// mannequin unchanged.
		if (cosmetic.getCosmetic() instanceof ItemCosmetic itemCosmetic) {
			int entityId = mannequin.getEntityId();
			Player player = mannequin.getPlayer();

			ItemStack nmsItem = this.buildEquippedCosmeticItem(itemCosmetic, cosmetic, slot);
			EquipmentSlot equipmentSlot = this.getNMSEquipmentSlot(slot);

			ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(entityId, List.of(Pair.of(equipmentSlot, nmsItem)));
			// Sent only to the mannequin's own player, not to other players nearby.
			nmsHandler.broadcast(player, equipmentPacket);
		} else {
			return;
		}
	}

	@Override
	public void unequipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot) {
		ServerPlayer nmsPlayer = ((CraftPlayer) mannequin.getPlayer()).getHandle();
		EquipmentSlot equipmentSlot = this.getNMSEquipmentSlot(slot);

		// The mannequin is given the player's real item in that slot, which restores its look
		// after the cosmetic is removed.
		ItemStack item = nmsPlayer.getItemBySlot(equipmentSlot);
		ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(mannequin.getEntityId(), List.of(Pair.of(equipmentSlot, item)));
		nmsHandler.broadcast(nmsPlayer.getBukkitEntity(), equipmentPacket);
	}

	@Override
	public boolean read(Player sender, Object packet, boolean isCanceled) {
		// A teleport confirmation triggers a resend of the sender's cosmetics to all viewers,
		// since viewers may have been sent fresh equipment around the teleport.
		if (packet instanceof ServerboundAcceptTeleportationPacket) {
			Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(sender);
			if (profile == null) return true;
			this.sendEquippedCosmetics(profile);
			// Every branch returns true, so this method never signals that the packet should be
			// dropped.
			return true;
		}
		return true;
	}

	@Override
	public List<Object> write(Player receiver, Object packet) {
		if (packet instanceof ClientboundAddEntityPacket addEntityPacket) {
			// Only player spawns matter; other entity types return null at once. If the spawned
			// player has no profile, buildEquippedCosmeticsPacket returns null and nothing is
			// added.
			if (addEntityPacket.getType() != EntityType.PLAYER) return null;
			Profile profile = this.getProfile(receiver, addEntityPacket.getId());
			ClientboundSetEquipmentPacket equipmentPacket = this.buildEquippedCosmeticsPacket(profile, receiver);
			// The returned list holds only the cosmetic packet; the spawn packet itself is not
			// included in it.
			if (equipmentPacket != null) return List.of(equipmentPacket);
		} else if (packet instanceof ClientboundContainerSetSlotPacket containerPacket) {
			// Container ids -2 through 0 with slot 5 are treated as the receiver's own head slot.
			// The profile may be null here, and buildHatDisplayItem then returns null.
			if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == HEAD_SLOT_INDEX) {
				Profile profile = this.plugin.getProfiles().getProfile(receiver);
				ItemStack hatItem = this.buildHatDisplayItem(profile);
				if (hatItem != null) {
					// An empty head slot shows the hat itself; a real helmet keeps its data but
					// takes the hat's model. For example, a diamond helmet under a crown cosmetic
					// is sent as the helmet with the crown's model and no glint.
					ItemStack item = containerPacket.getItem().isEmpty() ? hatItem : this.applyHatDisplay(containerPacket.getItem(), hatItem);
					// The original packet is kept and followed by a second packet for the same
					// slot carrying the display item.
					return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
				}
			} else if (containerPacket.getContainerId() >= -2 && containerPacket.getContainerId() <= 0 && containerPacket.getSlot() == OFFHAND_SLOT_INDEX) {
				Profile profile = this.plugin.getProfiles().getProfile(receiver);
				ItemStack offhandItem = this.buildOffhandDisplayItem(profile);
				if (offhandItem != null) {
					// Unlike the head slot, the real offhand item is replaced outright by the
					// cosmetic copy.
					ItemStack item = this.applyOffhandDisplay(offhandItem);
					return List.of(packet, new ClientboundContainerSetSlotPacket(containerPacket.getContainerId(), containerPacket.getStateId(), containerPacket.getSlot(), item));
				}
			}
		} else if (packet instanceof ClientboundContainerSetContentPacket contentPacket) {
			// Only container ids 0 and -2 are rewritten here, which is narrower than the
			// slot-packet range. The item list is changed in place and the method still returns
			// null.
			if (contentPacket.containerId() == 0 || contentPacket.containerId() == -2) {
				Profile profile = this.plugin.getProfiles().getProfile(receiver);
				ItemStack hatItem = this.buildHatDisplayItem(profile);
				if (hatItem != null) {
					List<ItemStack> items = contentPacket.items();
					// The size checks keep a short item list from throwing when it lacks the head
					// or offhand index.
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
			int id = equipmentPacket.getEntity();
			Profile profile = this.getProfile(receiver, id);
			// Equipment packets for players without a profile, or for non-player entities, pass
			// through untouched.
			if (profile != null) this.modifyPacket(profile, equipmentPacket);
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
		if (equipmentPacket != null) nmsHandler.broadcast(viewer, equipmentPacket);
	}
	
	/**
	 * Each viewer gets its own packet, since MythicArmor may give each viewer a different item.
	 * Viewers with no item cosmetics to show get nothing.
	 */
	private void broadcastEquippedCosmetics(CosmeticProfile profile) {
		Player player = profile.getPlayer();
		this.runForWearer(player, () -> {
			for (Player viewer : this.getViewers(player)) {
				List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = this.buildEquippedCosmetics(profile, viewer);
				if (!equippedCosmetics.isEmpty())
					nmsHandler.broadcast(viewer, new ClientboundSetEquipmentPacket(player.getEntityId(), equippedCosmetics));
			}
		});
	}

	private List<Player> getViewers(Player player) {
		// The wearer is added to its own trackers so it also sees its cosmetics, for example in
		// third-person view.
		List<Player> viewers = new ArrayList<>(player.getTrackedBy());
		viewers.add(player);
		return viewers;
	}

	private void runForWearer(Player player, Runnable action) {
		// Runs at once on the thread that owns the player's region; otherwise the action is queued
		// on the player's scheduler. While the plugin is disabled, the queued path is skipped and
		// the action is dropped.
		if (Bukkit.isOwnedByCurrentRegion(player)) {
			action.run();
			return;
		}

		if (this.plugin.isEnabled()) player.getScheduler().run(this.plugin, task -> action.run(), null);
	}

	/**
	 * Cosmetic pairs come first, then each pair from the packet whose slot no cosmetic replaced.
	 * For example, a packet with HEAD as a helmet and MAINHAND as a sword, plus a hat cosmetic,
	 * becomes HEAD as the hat and MAINHAND as the sword.
	 */
	private void modifyPacket(Profile profile, ClientboundSetEquipmentPacket packet) {
		List<Pair<EquipmentSlot, ItemStack>> existingSlots = packet.getSlots();
		List<Pair<EquipmentSlot, ItemStack>> newSlots = new ArrayList<>();
		Set<EquipmentSlot> replacedSlots = new HashSet<>();

		for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
			Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
			// Hidden cosmetics are skipped so the real item in that slot stays visible.
			if (maybeEquipped.isEmpty() || profile.isHidden(slot.getCosmeticClass())) continue;

			EquippedCosmetic equippedCosmetic = maybeEquipped.get();
			Cosmetic cosmetic = equippedCosmetic.getCosmetic();
			if (!(cosmetic instanceof ItemCosmetic itemCosmetic)) continue;

			ItemStack nmsItem = this.buildEquippedCosmeticItem(itemCosmetic, equippedCosmetic, slot);
			EquipmentSlot equipmentSlot = this.getNMSEquipmentSlot(slot);
			newSlots.add(Pair.of(equipmentSlot, nmsItem));
			replacedSlots.add(equipmentSlot);
		}

		// With no cosmetic to apply, the packet is left exactly as it was.
		if (newSlots.isEmpty()) return;

		for (Pair<EquipmentSlot, ItemStack> pair : existingSlots) {
			EquipmentSlot slot = pair.getFirst();
			if (!replacedSlots.contains(slot)) newSlots.add(pair);
		}

		// The rebuilt list is written into the packet object itself, so the same packet is sent
		// with new contents.
		refEq.set(packet, "d", newSlots);
	}

	private EquipmentSlot getNMSEquipmentSlot(CosmeticEquipmentSlot slot) {
		// The switch has no default, so it compiles only while it covers every
		// CosmeticEquipmentSlot constant; adding a constant requires a new case here.
		return switch (slot) {
			case HAT -> EquipmentSlot.HEAD;
			case OFFHAND -> EquipmentSlot.OFFHAND;
			case CHESTPLATE -> EquipmentSlot.CHEST;
			case LEGGINGS -> EquipmentSlot.LEGS;
			case BOOTS -> EquipmentSlot.FEET;
		};
	}

	private List<Pair<EquipmentSlot, ItemStack>> buildEquippedCosmetics(CosmeticProfile profile, Player viewer) {
		List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = Lists.newArrayList();

		for (CosmeticEquipmentSlot slot : CosmeticEquipmentSlot.values()) {
			Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(slot.getCosmeticClass());
			// Applies the same skip rules as modifyPacket, but builds items through the per-viewer
			// path.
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

	private ClientboundSetEquipmentPacket buildEquippedCosmeticsPacket(Profile profile, Player viewer) {
		if (profile == null) return null;
		List<Pair<EquipmentSlot, ItemStack>> equippedCosmetics = this.buildEquippedCosmetics(profile, viewer);
		// Null means there is nothing to send, and callers skip the send.
		if (equippedCosmetics.isEmpty()) return null;
		return new ClientboundSetEquipmentPacket(profile.getPlayer().getEntityId(), equippedCosmetics);
	}

	private ItemStack buildEquippedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot) {
		return toEquipmentItem(itemCosmetic.getCosmetic(equipped), slot);
	}

	private ItemStack buildViewedCosmeticItem(ItemCosmetic itemCosmetic, EquippedCosmetic equipped, CosmeticEquipmentSlot slot, Player viewer, Player wearer) {
		org.bukkit.inventory.ItemStack item = itemCosmetic.getCosmetic(equipped);
		org.bukkit.inventory.ItemStack viewedItem = this.plugin.getCompatibility().getMythicArmor()
				.map(mythicArmor -> mythicArmor.forViewer(item, viewer, wearer))
				.orElse(item);
		return toEquipmentItem(viewedItem, slot);
	}

	/**
	 * Without MythicArmor the same server item is returned; with it, the item is converted to a
	 * Bukkit copy, adapted for the viewer, and converted back.
	 */
	private ItemStack buildViewedItem(ItemStack item, Player viewer, Player wearer) {
		return this.plugin.getCompatibility().getMythicArmor()
				.map(mythicArmor -> CraftItemStack.asNMSCopy(mythicArmor.forViewer(CraftItemStack.asBukkitCopy(item), viewer, wearer)))
				.orElse(item);
	}

	private ItemStack toEquipmentItem(org.bukkit.inventory.ItemStack item, CosmeticEquipmentSlot slot) {
		ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
		// Hat cosmetics are passed through applyHatDisplay with themselves as the model source, so
		// only the glint and tooltip settings change.
		if (slot == CosmeticEquipmentSlot.HAT) return this.applyHatDisplay(nmsItem, nmsItem);
		return nmsItem;
	}
	
	/**
	 * Returns null for a missing profile, an empty or hidden hat slot, or a cosmetic that is not
	 * an item, and write treats null as no change.
	 */
	private ItemStack buildHatDisplayItem(Profile profile) {
		if (profile == null) return null;

		Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.HAT.getCosmeticClass());
		if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.HAT.getCosmeticClass())) return null;

		EquippedCosmetic equipped = maybeEquipped.get();
		if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return null;

		return this.buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.HAT);
	}

	private ItemStack buildOffhandDisplayItem(Profile profile) {
		if (profile == null) return null;

		Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass());
		if (maybeEquipped.isEmpty() || profile.isHidden(CosmeticEquipmentSlot.OFFHAND.getCosmeticClass())) return null;

		EquippedCosmetic equipped = maybeEquipped.get();
		if (!(equipped.getCosmetic() instanceof ItemCosmetic itemCosmetic)) return null;

		return this.buildEquippedCosmeticItem(itemCosmetic, equipped, CosmeticEquipmentSlot.OFFHAND);
	}

	private ItemStack applyHatDisplay(ItemStack item, ItemStack hatItem) {
		// Works on a copy, so the item inside the packet is never altered. The hat model is copied
		// only if the hat has one; otherwise the item keeps its own model.
		ItemStack output = item.copy();
		Identifier hatModel = hatItem.get(DataComponents.ITEM_MODEL);
		if (hatModel != null) output.set(DataComponents.ITEM_MODEL, hatModel);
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
		// Resolves the entity id in the receiver's world and returns null when the id does not
		// resolve to a player.
		Entity entity = nmsHandler.getEntity(receiver.getWorld(), id);
		if (entity instanceof Player player) return this.plugin.getProfiles().getProfile(player);
		return null;
	}
}
