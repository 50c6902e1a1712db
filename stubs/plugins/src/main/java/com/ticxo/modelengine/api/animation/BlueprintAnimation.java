// Stand-in for the ModelEngine API: one animation of a model blueprint (name, length, loop mode).
package com.ticxo.modelengine.api.animation;

import lombok.Getter;

/**
 * An animation as the blueprint defines it. Length is in seconds.
 */
@Getter
public class BlueprintAnimation {

    private final String name;
    private final double length;
    private final LoopMode loopMode;
    private final OverrideMode overrideMode;

    public BlueprintAnimation(String name, double length, LoopMode loopMode, OverrideMode overrideMode) {
        this.name = name;
        this.length = Math.max(0.0, length);
        this.loopMode = loopMode == null ? LoopMode.ONCE : loopMode;
        this.overrideMode = overrideMode == null ? OverrideMode.ADD : overrideMode;
    }

    /** What happens when an animation reaches its end. */
    public enum LoopMode {
        /** Ends and is removed; its end task runs. */
        ONCE,
        /** Starts over. */
        LOOP,
        /** Stays on its last frame until stopped. */
        HOLD
    }

    /** How an animation mixes with the others playing on the same model. */
    public enum OverrideMode {
        /** Adds to the other animations. */
        ADD,
        /** Replaces every other animation while it plays. */
        OVERRIDE
    }
}
