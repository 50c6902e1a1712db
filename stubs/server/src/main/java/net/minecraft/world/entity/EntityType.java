// Stand-in for the Minecraft server's entity types (older name of the constants' holder).
package net.minecraft.world.entity;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.GlowItemFrame;

/**
 * A kind of entity, named by its id. There is one instance per id, so types compare by identity;
 * {@link EntityTypes} holds the same instances under the newer name.
 *
 * @param <T> the entity class of that kind
 */
public final class EntityType<T extends Entity> {

    private static final Map<String, EntityType<?>> BY_ID = new ConcurrentHashMap<>();

    public static final EntityType<ArmorStand> ARMOR_STAND = register("minecraft:armor_stand");
    public static final EntityType<ServerPlayer> PLAYER = register("minecraft:player");
    public static final EntityType<GlowItemFrame> GLOW_ITEM_FRAME = register("minecraft:glow_item_frame");

    private final String id;

    private EntityType(String id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> register(String id) {
        return (EntityType<T>) BY_ID.computeIfAbsent(id, EntityType::new);
    }

    /**
     * The type of the same name as a bukkit entity type, e.g. PLAYER gives {@code minecraft:player}.
     */
    public static EntityType<?> of(org.bukkit.entity.EntityType type) {
        return register("minecraft:" + type.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return id;
    }
}
