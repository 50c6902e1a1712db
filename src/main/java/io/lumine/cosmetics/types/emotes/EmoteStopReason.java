/*
 * Lists why an emote session ended, each reason carrying an unequipProfile flag. The flag is false
 * only for PROFILE_UNEQUIP and START_FAILED.
 */
package io.lumine.cosmetics.types.emotes;

import lombok.Getter;

@Getter
public enum EmoteStopReason {
    ANIMATION_END(true),
    QUIT_CONTROL(true),
    REPLACED(true),
    PROFILE_UNEQUIP(false),
    PLAYER_QUIT(true),
    PLAYER_DEATH(true),
    PLAYER_CHANGED_WORLD(true),
    PLAYER_TELEPORT(true),
    MANAGER_UNLOAD(true),
    START_FAILED(false);

    private final boolean unequipProfile;

    EmoteStopReason(final boolean unequipProfile) {
        this.unequipProfile = unequipProfile;
    }
}
