// Stand-in for the Paper API: a display that shows text.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

public interface TextDisplay extends Display {

    Component text();

    void text(Component text);
}
