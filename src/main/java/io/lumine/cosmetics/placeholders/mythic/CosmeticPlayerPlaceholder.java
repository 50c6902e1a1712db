package io.lumine.cosmetics.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for Cosmetics MythicMobs placeholders that resolve against a player.
 * <p>
 * Falls back to {@link #defaultValue()} when the scoped entity is missing or not a player.
 */
abstract class CosmeticPlayerPlaceholder<T> extends EntityScopedPlaceholder<T> {

    protected CosmeticPlayerPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable T applyToScope(PlaceholderContext ctx) {
        AbstractEntity entity = getEntity.get(ctx);
        // The null check must come first. This guard is also what makes the Player cast below
        // hold.
        if (entity == null || !entity.isPlayer()) {
            return defaultValue();
        }
        return applyToPlayer((Player) entity.getBukkitEntity(), ctx);
    }

    /**
     * Called only with a player entity; a missing or non-player target never reaches it.
     */
    protected abstract T applyToPlayer(Player player, PlaceholderContext ctx);

    @Nullable
    protected abstract T defaultValue();
}
