// Stand-in for the Paper API: item and block kinds (the subset this project and its examples name).
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR(0, false), CAVE_AIR(0, false), VOID_AIR(0, false),
    STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_LOG, SAND, GLASS, GLASS_PANE, BARRIER,
    WHITE_WOOL, RED_WOOL, BLACK_WOOL, CHEST, ENDER_CHEST, HOPPER, ANVIL, BEACON, OAK_SIGN,
    WHITE_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    BLUE_STAINED_GLASS_PANE, LIGHT_BLUE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, BROWN_STAINED_GLASS_PANE,
    CARVED_PUMPKIN, PAINTING, PLAYER_HEAD, ZOMBIE_HEAD, SKELETON_SKULL,
    PAPER, BOOK, WRITABLE_BOOK, WRITTEN_BOOK, ENCHANTED_BOOK, KNOWLEDGE_BOOK, NAME_TAG, MAP, FILLED_MAP, COMPASS, CLOCK,
    STICK, BONE, FEATHER, STRING, LEATHER, SLIME_BALL, NETHER_STAR, EMERALD, DIAMOND, GOLD_INGOT, IRON_INGOT, GOLD_NUGGET,
    AMETHYST_SHARD, REDSTONE, GLOWSTONE_DUST, EXPERIENCE_BOTTLE, ENDER_PEARL, ENDER_EYE, FIREWORK_ROCKET, FIREWORK_STAR,
    ARROW, SPECTRAL_ARROW, BLAZE_ROD, SUNFLOWER, POPPY, DANDELION, TOTEM_OF_UNDYING, SPYGLASS, GOAT_HORN, BUNDLE, BUCKET,
    WHITE_DYE, BLACK_DYE, RED_DYE, GREEN_DYE, LIME_DYE, GRAY_DYE, LIGHT_GRAY_DYE, YELLOW_DYE, BLUE_DYE, LIGHT_BLUE_DYE,
    ORANGE_DYE, PURPLE_DYE, PINK_DYE, MAGENTA_DYE, CYAN_DYE, BROWN_DYE,
    WOODEN_SWORD(1), STONE_SWORD(1), IRON_SWORD(1), GOLDEN_SWORD(1), DIAMOND_SWORD(1), NETHERITE_SWORD(1), BOW(1), CROSSBOW(1),
    TRIDENT(1), SHIELD(1), FISHING_ROD(1), CARROT_ON_A_STICK(1), FLINT_AND_STEEL(1), SHEARS(1), SADDLE(1), ELYTRA(1),
    LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1), LEATHER_HORSE_ARMOR(1),
    CHAINMAIL_HELMET(1), CHAINMAIL_CHESTPLATE(1), CHAINMAIL_LEGGINGS(1), CHAINMAIL_BOOTS(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    GOLDEN_HELMET(1), GOLDEN_CHESTPLATE(1), GOLDEN_LEGGINGS(1), GOLDEN_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1),
    NETHERITE_HELMET(1), NETHERITE_CHESTPLATE(1), NETHERITE_LEGGINGS(1), NETHERITE_BOOTS(1), TURTLE_HELMET(1),
    ARMOR_STAND(16), POTION(1), MUSIC_DISC_CAT(1), DIAMOND_HORSE_ARMOR(1), IRON_HORSE_ARMOR(1);

    private final int maxStack;
    private final boolean item;
    private final NamespacedKey key;

    /**
     * Every constant declared without an argument stacks to 64 here, so BUCKET, ENDER_PEARL,
     * WRITTEN_BOOK and OAK_SIGN (16 in Paper) and WRITABLE_BOOK, ENCHANTED_BOOK and BUNDLE (1 in
     * Paper) all report 64.
     */
    Material() {
        this(64, true);
    }

    Material(int maxStack) {
        this(maxStack, true);
    }

    Material(int maxStack, boolean item) {
        this.maxStack = maxStack;
        this.item = item;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isBlock() {
        // Each constant declared up to SKELETON_SKULL counts as a block, so PAINTING does too,
        // though in Paper it is an item only.
        return ordinal() <= SKELETON_SKULL.ordinal();
    }

    /** Blocks other than air, glass panes and signs. */
    public boolean isSolid() {
        return isBlock() && !isAir() && !name().endsWith("GLASS_PANE") && this != OAK_SIGN && this != HOPPER;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** Leather armour and horse armour, which carry a dye colour. */
    public boolean isLeatherDyeable() {
        return name().startsWith("LEATHER_");
    }

    /** The material of that exact name, or null. */
    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The material a loose name means ("minecraft:paper", "paper", "Paper", "golden sword"), or null. */
    public static Material matchMaterial(String name) {
        // A null name gives null here, whereas Paper rejects it with an IllegalArgumentException.
        if (name == null) {
            return null;
        }
        String filtered = name;
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return getMaterial(filtered);
    }
}
