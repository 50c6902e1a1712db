// Stand-in for the Paper API: an online player.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Input;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Extends only HumanEntity and OfflinePlayer; Paper's Player also extends Conversable and
 * PluginMessageRecipient, among others.
 */
public interface Player extends HumanEntity, OfflinePlayer {

    Component displayName();

    void displayName(Component displayName);

    String getDisplayName();

    boolean performCommand(String command);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    float getFlySpeed();

    void setFlySpeed(float value);

    void hideEntity(Plugin plugin, Entity entity);

    void showEntity(Plugin plugin, Entity entity);

    boolean canSee(Entity entity);

    boolean canSee(Player player);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    Input getCurrentInput();

    void playSound(org.bukkit.Location location, org.bukkit.Sound sound, float volume, float pitch);

    org.bukkit.util.RayTraceResult rayTraceBlocks(double maxDistance);

    com.destroystokyo.paper.profile.PlayerProfile getPlayerProfile();

}
