// Stand-in for the Paper API: kinds of entities.
package org.bukkit.entity;

/** The kinds of entity the stand-in world can hold, with the Bukkit interface each one has. */
public enum EntityType {
    PLAYER(Player.class, false),
    ARMOR_STAND(ArmorStand.class, true),
    ITEM_DISPLAY(ItemDisplay.class, true),
    TEXT_DISPLAY(TextDisplay.class, true),
    INTERACTION(Interaction.class, true),
    HORSE(Horse.class, true),
    PIG(Pig.class, true),
    ZOMBIE(Zombie.class, true),
    WOLF(Wolf.class, true),
    CAT(Cat.class, true),
    MANNEQUIN(Mannequin.class, true),
    UNKNOWN(null, false);

    private final Class<? extends Entity> entityClass;
    private final boolean spawnable;

    EntityType(Class<? extends Entity> entityClass, boolean spawnable) {
        this.entityClass = entityClass;
        this.spawnable = spawnable;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isSpawnable() {
        return spawnable;
    }
}
