/*
 * Base for placeholders that keep the Mythic placeholder manager and resolve a cosmetics profile
 * from either a Mythic AbstractPlayer, adapted to Bukkit, or a Bukkit player.
 */
package io.lumine.cosmetics.placeholders;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;

import lombok.Getter;

import org.bukkit.entity.Player;

public abstract class RPGPlaceholder {
    /**
     * Lombok generates getManager for this field.
     */
    @Getter protected final io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor manager;

    public RPGPlaceholder(io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor manager) {
        this.manager = manager;
    }

    public Profile getProfile(AbstractPlayer player) {
        return MCCosmeticsPlugin.inst().getProfiles().getProfile(
                BukkitAdapter.adapt(player)
        );
    }

    public Profile getProfile(Player player) {
        return MCCosmeticsPlugin.inst().getProfiles().getProfile(player);
    }

}
