package io.lumine.cosmetics.nms.v1_21_R5;

/**
 * Central location for NMS (internal Minecraft) field names.
 * All field names below are the obfuscated (runtime) names.
 */
public class NMSFields {

    /** Field holding the entity equipment slots */
    public static final String EQUIPMENT_SLOTS = "d";
}
