// Stand-in for the Paper API: an invisible box that players can click.
package org.bukkit.entity;

public interface Interaction extends Entity {

    void setInteractionWidth(float width);

    void setInteractionHeight(float height);

    void setResponsive(boolean response);
}
