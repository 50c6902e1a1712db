/*
 * Shows equipped armor cosmetics through the MythicArmor service. Construction loads the service
 * from Bukkit's services manager and registers getShownItem as an equipment provider, which the
 * service calls with an entity and a slot. Callers can also check whether an asset key is in
 * MythicArmor's namespace and adapt an item for a viewer other than its wearer.
 */
package io.lumine.cosmetics.compat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.equipment.armor.ArmorCosmetic;
import io.lumine.cosmetics.types.equipment.armor.Boots;
import io.lumine.cosmetics.types.equipment.armor.Chestplate;
import io.lumine.cosmetics.types.equipment.armor.Leggings;

import java.util.Objects;
import java.util.Optional;

import net.kyori.adventure.key.Key;
import net.mythic.mythicArmor.api.MythicArmorAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class MythicArmorCompatibility {

    private final MCCosmeticsPlugin plugin;
    private final MythicArmorAPI api;

    public MythicArmorCompatibility(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
        // Construction throws a NullPointerException if the service is not registered, so
        // MythicArmor must be loaded before this object is created.
        this.api = Objects.requireNonNull(Bukkit.getServicesManager().load(MythicArmorAPI.class), "MythicArmorAPI service");

        api.registerEquipmentProvider(plugin, this::getShownItem);
    }

    public boolean isArmorAsset(Key assetId) {
        return assetId.namespace().equals(api.getNamespace());
    }

    public ItemStack forViewer(ItemStack item, Player viewer, Player wearer) {
        // The wearer sees the item unchanged, while other viewers get the API's per-viewer
        // version.
        return viewer.equals(wearer) ? item : api.getViewedItem(viewer, wearer, item);
    }

    @SuppressWarnings("DataFlowIssue")
    private ItemStack getShownItem(LivingEntity wearer, EquipmentSlot slot) {
        if (!(wearer instanceof Player player)) return null;

        // Only the chest, legs and feet slots map to cosmetic types. The head and all other slots
        // give null, so nothing is provided for them.
        Class<? extends ArmorCosmetic> cosmeticClass = switch (slot) {
            case CHEST -> Chestplate.class;
            case LEGS -> Leggings.class;
            case FEET -> Boots.class;
            default -> null;
        };

        final Profile profile = plugin.getProfiles().getProfile(player);
        // Non-player entities, unmapped slots, missing profiles and hidden cosmetic types all
        // produce null.
        if (cosmeticClass == null || profile == null || profile.isHidden(cosmeticClass)) return null;

        final Optional<EquippedCosmetic> equipped = profile.getEquipped(cosmeticClass);
        // Only an equipped ItemCosmetic yields a stack, which is built from the equipped instance.
        return !equipped.isEmpty() && equipped.get().getCosmetic() instanceof ItemCosmetic itemCosmetic ? itemCosmetic.getCosmetic(equipped.get()) : null;
    }
}
