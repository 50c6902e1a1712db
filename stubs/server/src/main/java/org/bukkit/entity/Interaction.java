// Stand-in for the Paper API: an invisible box that players can click.
package org.bukkit.entity;

public interface Interaction extends Entity {

    float getInteractionWidth();

    void setInteractionWidth(float width);

    float getInteractionHeight();

    void setInteractionHeight(float height);

    boolean isResponsive();

    void setResponsive(boolean response);
}
