/*
 * Lists the two mount spawn sources; parse matches names case-insensitively and returns MYTHICMOB
 * for null or unmatched text.
 */
package io.lumine.cosmetics.types.mounts;

public enum MountType {
    MYTHICMOB,
    VANILLA
    ;

    public static MountType parse(String mountType) {
        for (MountType type : values()) {
            if (type.toString().equalsIgnoreCase(mountType)) {
                return type;
            }
        }

        return MountType.MYTHICMOB;
    }
}
