/*
 * Lists the outcomes of trying to start an emote, each failure carrying a user-facing message and
 * SUCCESS carrying a null message. isSuccess compares by identity, so only SUCCESS counts as
 * success.
 */
package io.lumine.cosmetics.types.emotes;

import lombok.Getter;

@Getter
public enum EmoteStartResult {
    /**
     * The message is null, so callers should not show getMessage() when the result is a success.
     */
    SUCCESS(null),
    NO_PROFILE("No cosmetic profile was available."),
    NO_PLAYER("No online player was available for this emote."),
    MODEL_ENGINE_MISSING("ModelEngine is required to play emotes."),
    ALREADY_PLAYING("You are already playing an emote."),
    NO_EMOTE_EQUIPPED("No emote is equipped."),
    MODEL_NOT_CONFIGURED("This emote does not have a ModelEngine model configured."),
    ANIMATION_NOT_CONFIGURED("This emote does not have an animation configured."),
    MODEL_NOT_FOUND("The configured emote model could not be found."),
    ANIMATION_NOT_FOUND("The configured emote animation could not be found."),
    START_FAILED("This emote could not be started.");

    private final String message;

    EmoteStartResult(final String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
