// Stand-in for the Paper server: the host's text display.
package org.bukkit.craftbukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;

public class CraftTextDisplay extends CraftDisplay implements TextDisplay {

    private Component text = Component.empty();

    public CraftTextDisplay(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.TEXT_DISPLAY, location);
    }

    @Override
    public Component text() {
        return text;
    }

    @Override
    public void text(Component text) {
        this.text = text == null ? Component.empty() : text;
    }
}
