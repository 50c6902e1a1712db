/*
 * Builds a per-player preview of a shop NPC's current offer by pairing each display node of the
 * definition with one preview cosmetic and showing that cosmetic in a form suited to its kind.
 * Listed wearable types go onto a mannequin, while colors, stickers, text sprays and unmatched
 * cosmetics become packet text displays. Map sprays become packet item displays. Pets and mounts
 * spawn as real entities, which are then hidden from every online player except the owner.
 * Everything spawned is recorded so that terminate can tear it down and syncViewerState can
 * re-apply entity visibility, and rendering runs inside the constructor, so a tracker is live as
 * soon as it exists.
 */
package io.lumine.cosmetics.shops;

import com.google.common.collect.Sets;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeManager;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeTracker;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.chat.ChatColor;
import io.lumine.cosmetics.types.chat.ChatColorFormatting;
import io.lumine.cosmetics.types.chat.ShoutColor;
import io.lumine.cosmetics.types.chat.Sticker;
import io.lumine.cosmetics.types.mounts.Mount;
import io.lumine.cosmetics.types.pets.Pet;
import io.lumine.cosmetics.types.sprays.types.MapSpray;
import io.lumine.cosmetics.types.sprays.types.TextSpray;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopNpcTracker {

    private final MCCosmeticsPlugin plugin;
    private final @Getter ShopNpcDefinition definition;
    private final @Getter ResolvedShopOffer offer;
    /**
     * The only viewer of the preview: packet displays are sent to this player alone, and real
     * entities are shown only to them.
     */
    private final Player player;
    /**
     * Handles to everything render spawned, kept so terminate can remove them; each list is
     * emptied after teardown.
     */
    private final List<NodeWardrobeTracker> mannequinTrackers = new ArrayList<>();
    private final List<PacketTextDisplay<?>> textDisplays = new ArrayList<>();
    private final List<PacketItemDisplay<?>> itemDisplays = new ArrayList<>();
    private final List<EntityCleanup> entities = new ArrayList<>();

    public ShopNpcTracker(MCCosmeticsPlugin plugin, ShopNpcDefinition definition, ResolvedShopOffer offer, Player player) {
        this.plugin = plugin;
        this.definition = definition;
        this.offer = offer;
        this.player = player;
        render();
    }

    private void render() {
        List<ShopDisplayNode> nodes = definition.getDisplayNodes();
        List<Cosmetic> previews = offer.getPreviewCosmetics();
        // Nodes and previews are paired by index, and extras on either side are ignored; for
        // example, 5 nodes and 3 previews render 3 nodes and leave 2 empty.
        int size = Math.min(nodes.size(), previews.size());
        for (int i = 0; i < size; i++) {
            ShopDisplayNode node = nodes.get(i);
            Cosmetic cosmetic = previews.get(i);
            Location location = node.resolve(definition.getLocation());
            // The checks run in order and each branch ends with continue, so the first match
            // decides. The mannequin check comes first, and anything unmatched falls through to a
            // text display of its display string.
            if (isMannequinPreview(cosmetic)) {
                spawnMannequinNode(location, cosmetic);
                continue;
            }
            if (cosmetic instanceof ChatColor || cosmetic instanceof ShoutColor) {
                Component component = buildChatColorPreview(cosmetic);
                if (component != null) {
                    spawnTextNode(location, component);
                }
                continue;
            }
            if (cosmetic instanceof Sticker sticker) {
                // A sticker with no chat tag, or a blank one, gets no node at all rather than an
                // empty label.
                String stickerText = sticker.getChatTag() == null ? null : sticker.getChatTag().get();
                if (stickerText != null && !stickerText.isBlank()) {
                    spawnTextNode(location, Text.parse(stickerText));
                }
                continue;
            }
            if (cosmetic instanceof TextSpray textSpray) {
                // The spray component is built for this player, and a null result leaves the node
                // empty.
                Component component = textSpray.getComponent(player);
                if (component != null) {
                    spawnTextNode(location, component);
                }
                continue;
            }
            if (cosmetic instanceof MapSpray) {
                spawnItemNode(location, cosmetic);
                continue;
            }
            if (cosmetic instanceof Pet pet) {
                spawnPetNode(location, pet);
                continue;
            }
            if (cosmetic instanceof Mount mount) {
                spawnMountNode(location, mount);
                continue;
            }
            spawnTextNode(location, Text.parse(cosmetic.getDisplay()));
        }
    }

    private void spawnMannequinNode(Location location, Cosmetic cosmetic) {
        NodeWardrobeTracker tracker = new NodeWardrobeTracker();
        // The tracker is handed to createMannequin before a mannequin exists, so the mannequin is
        // attached afterwards. If creation returns null, nothing is equipped or recorded.
        Mannequin mannequin = plugin.getVolatileCodeHandler().createMannequin(tracker, player, location);
        if (mannequin == null) {
            return;
        }
        tracker.setMannequin(mannequin);
        cosmetic.getManager().equipMannequin(mannequin, new EquippedCosmetic(cosmetic));
        mannequinTrackers.add(tracker);
    }

    private void spawnTextNode(Location location, net.kyori.adventure.text.Component component) {
        PacketTextDisplay<?> display = PacketTextDisplay.create()
                .textComponent(component)
                .scale(new AbstractVector(1, 1, 1))
                .billboard(org.bukkit.entity.Display.Billboard.CENTER)
                .backgroundColor(org.bukkit.Color.fromARGB(0, 0, 0, 0))
                .brightness(15)
                .build(BukkitAdapter.adapt(location));
        // The renderer's viewer supplier returns only the owning player, so no one else receives
        // these packets.
        display.getRenderer().spawn(() -> List.of(BukkitAdapter.adapt(player)));
        textDisplays.add(display);
    }

    private void spawnItemNode(Location location, Cosmetic cosmetic) {
        // The menu item is cloned so the display holds its own stack rather than the cosmetic's.
        ItemStack item = cosmetic.getMenuItem().clone();
        PacketItemDisplay<?> display = PacketItemDisplay.create()
                .item(item)
                .displayTransform(ItemDisplay.ItemDisplayTransform.GROUND)
                .scale(new AbstractVector(1, 1, 1))
                .interpolationDelay(0)
                .interpolationDuration(1)
                .build(BukkitAdapter.adapt(location));
        display.getRenderer().spawn(() -> List.of(BukkitAdapter.adapt(player)));
        itemDisplays.add(display);
    }

    private void spawnPetNode(Location location, Pet pet) {
        Entity entity = spawnConfiguredEntity(location, pet.getMythicMobId(), pet.getVanillaType());
        if (entity == null) {
            return;
        }
        // Only companion-type pets have gravity turned off; all other pets keep default gravity.
        if (entity instanceof LivingEntity living && pet.getPetType().name().equalsIgnoreCase("COMPANION")) {
            living.setGravity(false);
        }
    }

    private void spawnMountNode(Location location, Mount mount) {
        spawnConfiguredEntity(location, mount.getMythicMobId(), mount.getVanillaType());
    }

    /**
     * A MythicMob id takes priority: if it is set but unknown, or its spawn yields no entity, null
     * is returned without trying the vanilla type. With no id, the vanilla type is spawned
     * directly in the location's world. With neither, or with no world, the result is null.
     */
    private Entity spawnConfiguredEntity(Location location, String mythicMobId, EntityType vanillaType) {
        Entity entity = null;
        ActiveMob activeMob = null;
        if (mythicMobId != null) {
            Optional<MythicMob> maybeMob = MythicBukkit.inst().getMobManager().getMythicMob(mythicMobId);
            if (maybeMob.isEmpty()) {
                return null;
            }
            activeMob = maybeMob.get().spawn(BukkitAdapter.adapt(location), 1.0);
            if (activeMob == null || activeMob.getEntity() == null) {
                return null;
            }
            entity = activeMob.getEntity().getBukkitEntity();
        } else if (vanillaType != null) {
            entity = location.getWorld() == null ? null : location.getWorld().spawnEntity(location, vanillaType);
        }
        if (entity == null) {
            return null;
        }
        // The entity is hidden by default, not saved with the world and invulnerable. Living
        // entities also lose AI, collision, sound and far-away removal, so the entity stands as a
        // static prop that only syncEntityVisibility reveals to the owner.
        entity.setVisibleByDefault(false);
        entity.setPersistent(false);
        entity.setInvulnerable(true);
        if (entity instanceof LivingEntity living) {
            living.setAI(false);
            living.setCollidable(false);
            living.setSilent(true);
            living.setRemoveWhenFarAway(false);
        }
        if (entity instanceof Mob mob) {
            mob.setAware(false);
        }
        Entity spawnedEntity = entity;
        syncEntityVisibility(spawnedEntity);
        // Apply visibility once more on the next tick
        Schedulers.sync().runLater(() -> {
            // The entity may have been removed during that tick, so the repeat is skipped for
            // invalid entities.
            if (spawnedEntity.isValid()) {
                syncEntityVisibility(spawnedEntity);
            }
        }, 1L);
        // The ActiveMob is kept alongside the entity so terminate can despawn it through
        // MythicMobs before removing the Bukkit entity.
        entities.add(new EntityCleanup(spawnedEntity, activeMob));
        return spawnedEntity;
    }

    /**
     * Walks every online player, showing the entity to the owner and hiding it from everyone else
     * under this plugin's per-plugin visibility.
     */
    private void syncEntityVisibility(Entity entity) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(player)) {
                viewer.showEntity(plugin, entity);
            } else {
                viewer.hideEntity(plugin, entity);
            }
        }
    }

    private Component buildChatColorPreview(Cosmetic cosmetic) {
        String colorHex;
        if (cosmetic instanceof ChatColor chatColor) {
            colorHex = chatColor.getColorHex().get();
        } else if (cosmetic instanceof ShoutColor shoutColor) {
            colorHex = shoutColor.getColorHex().get();
        } else {
            colorHex = "";
        }
        // When toMiniMessageColor returns null, no preview is built and the caller leaves the node
        // empty; otherwise the token is prefixed to the word Sample.
        String token = ChatColorFormatting.toMiniMessageColor(colorHex);
        if (token == null) {
            return null;
        }
        return Text.parse(token + "Sample");
    }

    private boolean isMannequinPreview(Cosmetic cosmetic) {
        // The type is upper-cased before matching, so "hat" and "HAT" both route to a mannequin.
        return switch (cosmetic.getType().toUpperCase()) {
            case "HAT", "BACK", "ACCESSORY", "OFFHAND", "EFFECT", "CHESTPLATE", "LEGGINGS", "BOOTS" -> true;
            default -> false;
        };
    }

    /**
     * Teardown runs in the order mannequins, packet displays, then entities, and each list is
     * cleared afterwards, so a second call finds nothing to do. MythicMobs despawn errors are
     * swallowed so that one failing mob does not stop the remaining entities from being removed.
     */
    public void terminate() {
        mannequinTrackers.forEach(NodeWardrobeTracker::terminate);
        mannequinTrackers.clear();
        textDisplays.forEach(PacketEntity::destroy);
        textDisplays.clear();
        itemDisplays.forEach(PacketEntity::destroy);
        itemDisplays.clear();
        for (EntityCleanup cleanup : entities) {
            if (cleanup.activeMob != null) {
                try {
                    cleanup.activeMob.despawn();
                } catch (Exception ignored) {
                }
            }
            // The Bukkit entity is still removed if valid, which covers vanilla spawns and any mob
            // left behind by the despawn.
            if (cleanup.entity != null && cleanup.entity.isValid()) {
                cleanup.entity.remove();
            }
        }
        entities.clear();
    }

    /**
     * Re-applies owner-only visibility to every still-valid spawned entity; packet displays and
     * mannequins are not touched here.
     */
    public void syncViewerState() {
        for (EntityCleanup cleanup : entities) {
            if (cleanup.entity != null && cleanup.entity.isValid()) {
                syncEntityVisibility(cleanup.entity);
            }
        }
    }

    /**
     * WardrobeTracker for a single preview mannequin. It is bound to the owning player and answers
     * false to copying that player's equipment or equipped cosmetics.
     */
    private class NodeWardrobeTracker implements WardrobeTracker {

        /**
         * Cosmetic classes registered through setCleanupWhenDone, held in a concurrent set;
         * terminate unequips each of their types before despawning.
         */
        private final java.util.Set<Class<? extends Cosmetic>> cleanup = Sets.newConcurrentHashSet();
        private Mannequin mannequin;

        @Override
        public WardrobeManager getManager() {
            return plugin.getWardrobeManager();
        }

        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public Mannequin getMannequin() {
            return mannequin;
        }

        private void setMannequin(Mannequin mannequin) {
            this.mannequin = mannequin;
        }

        @Override
        public void setCleanupWhenDone(Class<? extends Cosmetic> type) {
            cleanup.add(type);
        }

        @Override
        public String getMannequinName() {
            return "";
        }

        @Override
        public boolean shouldCopyPlayerEquipment() {
            return false;
        }

        @Override
        public boolean shouldCopyEquippedCosmetics() {
            return false;
        }

        /**
         * Returns early once the mannequin is null, so a second call does nothing. Each registered
         * class is mapped to its type name to find its manager, and types with no manager are
         * skipped.
         */
        private void terminate() {
            if (mannequin == null) {
                return;
            }
            for (Class<? extends Cosmetic> clazz : cleanup) {
                String type = CosmeticType.get(clazz).type();
                plugin.getCosmetics().getManager(type).ifPresent(manager -> manager.unequipMannequin(mannequin));
            }
            mannequin.despawn();
            mannequin = null;
        }
    }

    /**
     * Pairs a spawned Bukkit entity with its ActiveMob, which is null for vanilla spawns.
     */
    private record EntityCleanup(Entity entity, ActiveMob activeMob) {
    }
}
