/*
 * Player actions that end an emote early, compared in requestQuit.
 */
package io.lumine.cosmetics.types.emotes;

public enum QuitMethod {
    SNEAK,
    JUMP
}
