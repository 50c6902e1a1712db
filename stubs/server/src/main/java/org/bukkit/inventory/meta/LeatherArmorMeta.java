// Stand-in for the Paper API: the meta of dyeable leather items.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {

    Color getColor();

    void setColor(Color color);

    boolean isDyed();

    @Override
    LeatherArmorMeta clone();
}
