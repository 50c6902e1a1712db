// Stand-in for the Paper server: the host's meta of leather items.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class CraftMetaLeather extends CraftMetaItem implements LeatherArmorMeta {

    @Override
    public Color getColor() {
        return color == null ? Color.fromRGB(0xA06540) : color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public boolean isDyed() {
        return color != null;
    }

    @Override
    public CraftMetaLeather clone() {
        return (CraftMetaLeather) super.clone();
    }
}
