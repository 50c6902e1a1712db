// Stand-in for the MythicArmor plug-in: offers the MythicArmorAPI service with real providers.
package standin.plugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mythic.mythicArmor.api.EquipmentProvider;
import net.mythic.mythicArmor.api.MythicArmorAPI;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The namespace is {@code Namespace} in {@code plugins/MythicArmor/config.yml} (default
 * {@code mythicarmor}). A viewer's variant of an item is a copy marked with that viewer's UUID in
 * its persistent data ({@code <namespace>:viewer}); the wearer's own stack is never changed.
 */
public class MythicArmorPlugin extends JavaPlugin implements MythicArmorAPI {

    private final Map<Plugin, EquipmentProvider> providers = Collections.synchronizedMap(new LinkedHashMap<>());
    private String namespace = "mythicarmor";

    @Override
    public void onLoad() {
        Object configured = YamlFiles.read(new java.io.File(getDataFolder(), "config.yml"), getLogger()).get("Namespace");
        if (configured != null) {
            namespace = configured.toString();
        }
        getServer().getServicesManager().register(MythicArmorAPI.class, this, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        providers.clear();
        getServer().getServicesManager().unregisterAll(this);
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public void registerEquipmentProvider(Plugin plugin, EquipmentProvider provider) {
        providers.remove(plugin);
        providers.put(plugin, provider);
    }

    @Override
    public ItemStack getShownItem(LivingEntity wearer, EquipmentSlot slot) {
        for (EquipmentProvider provider : new ArrayList<>(providers.values())) {
            ItemStack shown = provider.getShownItem(wearer, slot);
            if (shown != null) {
                return shown;
            }
        }
        return wearer.getEquipment() == null ? null : wearer.getEquipment().getItem(slot);
    }

    @Override
    public ItemStack getViewedItem(Player viewer, Player wearer, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return item;
        }
        ItemStack viewed = item.clone();
        ItemMeta meta = viewed.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(new NamespacedKey(namespace, "viewer"), PersistentDataType.STRING, viewer.getUniqueId().toString());
            viewed.setItemMeta(meta);
        }
        return viewed;
    }
}
