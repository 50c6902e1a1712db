package io.lumine.cosmetics.constants;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.types.back.BackAccessory;
import io.lumine.cosmetics.types.chat.ChatColor;
import io.lumine.cosmetics.types.chat.ShoutColor;
import io.lumine.cosmetics.types.chat.Sticker;
import io.lumine.cosmetics.types.effects.Effect;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.cosmetics.types.equipment.armor.Boots;
import io.lumine.cosmetics.types.equipment.armor.Chestplate;
import io.lumine.cosmetics.types.equipment.armor.Leggings;
import io.lumine.cosmetics.types.equipment.hat.Hat;
import io.lumine.cosmetics.types.equipment.offhand.Offhand;
import io.lumine.cosmetics.types.modelengine.MEGAccessory;
import io.lumine.cosmetics.types.mounts.Mount;
import io.lumine.cosmetics.types.pets.Pet;
import io.lumine.cosmetics.types.sprays.Spray;

import java.util.Locale;

/**
 * Every cosmetic type: its name (as stored in profiles and typed in commands), the class of its
 * cosmetics, and the folder under a pack's cosmetics/ folder that holds them.
 */
public enum CosmeticType {
    HAT("HAT", Hat.class, "hats"),
    BACK("BACK", BackAccessory.class, "backs"),
    OFFHAND("OFFHAND", Offhand.class, "offhands"),
    CHESTPLATE("CHESTPLATE", Chestplate.class, "chestplates"),
    LEGGINGS("LEGGINGS", Leggings.class, "leggings"),
    BOOTS("BOOTS", Boots.class, "boots"),
    ACCESSORY("ACCESSORY", MEGAccessory.class, "accessories"),
    CHATCOLOR("CHATCOLOR", ChatColor.class, "chatcolors"),
    SHOUTCOLOR("SHOUTCOLOR", ShoutColor.class, "shoutcolors"),
    STICKER("STICKER", Sticker.class, "stickers"),
    EFFECT("EFFECT", Effect.class, "effects"),
    EMOTE("EMOTE", Emote.class, "emotes"),
    MOUNT("MOUNT", Mount.class, "mounts"),
    PET("PET", Pet.class, "pets"),
    SPRAY("SPRAY", Spray.class, "sprays");

    private final String type;
    private final Class<? extends Cosmetic> cosmeticClass;
    private final String folder;

    CosmeticType(String type, Class<? extends Cosmetic> cosmeticClass, String folder) {
        this.type = type;
        this.cosmeticClass = cosmeticClass;
        this.folder = folder;
    }

    public String type() {
        return this.type;
    }

    public String folder() {
        return this.folder;
    }

    /**
     * The type name of a cosmetic class, e.g. "HAT" for the hat class.
     */
    public static String type(Class<? extends Cosmetic> cosmeticClass) {
        return get(cosmeticClass).type();
    }

    /**
     * The pack folder of a cosmetic class, e.g. "hats" for the hat class.
     */
    public static String folder(Class<? extends Cosmetic> cosmeticClass) {
        return get(cosmeticClass).folder();
    }

    /**
     * The type a cosmetic class belongs to. A subclass of a type's class (such as a spray made from
     * a sticker) belongs to that type.
     *
     * @throws IllegalArgumentException when the class is of no type
     */
    public static CosmeticType get(Class<? extends Cosmetic> cosmeticClass) {
        for (CosmeticType value : values()) {
            if (value.cosmeticClass == cosmeticClass) {
                return value;
            }
        }
        for (CosmeticType value : values()) {
            if (cosmeticClass != null && value.cosmeticClass.isAssignableFrom(cosmeticClass)) {
                return value;
            }
        }
        throw new IllegalArgumentException("No cosmetic type for " + cosmeticClass);
    }

    /**
     * The cosmetic class of a type named by its name or its folder, in any case; null when no type
     * has that name.
     */
    public static Class<? extends Cosmetic> get(String name) {
        CosmeticType value = find(name);
        return value == null ? null : value.cosmeticClass;
    }

    /**
     * The type named by its name or its folder, in any case; null when there is none.
     */
    public static CosmeticType find(String name) {
        if (name == null) {
            return null;
        }
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        for (CosmeticType value : values()) {
            if (value.type.equals(normalized) || value.folder.equalsIgnoreCase(normalized)) {
                return value;
            }
        }
        return null;
    }
}
