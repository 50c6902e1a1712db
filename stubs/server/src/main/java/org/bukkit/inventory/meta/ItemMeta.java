// Stand-in for the Paper API: an item's name, lore, model and custom data.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

import java.util.List;
import java.util.Set;

public interface ItemMeta extends PersistentDataHolder, Cloneable {

    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    String getDisplayName();

    boolean hasItemName();

    Component itemName();

    void itemName(Component name);

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean getEnchantmentGlintOverride();

    boolean hasEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    boolean isHideTooltip();

    void setHideTooltip(boolean hideTooltip);

    ItemMeta clone();
}
