// Stand-in for the ModelEngine API: one playing instance of an animation on a model, with its timing.
package com.ticxo.modelengine.api.animation.property;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.model.ActiveModel;

import lombok.Getter;
import lombok.Setter;

/**
 * Lerp-in, lerp-out and length are in seconds; speed scales how fast time passes for it.
 * Forced loop and override modes win over the blueprint's own.
 */
@Getter
public class SimpleProperty {

    private final ActiveModel model;
    private final BlueprintAnimation blueprintAnimation;
    private final double lerpIn;
    private final double lerpOut;
    private final double speed;
    @Setter private BlueprintAnimation.LoopMode forceLoopMode;
    @Setter private BlueprintAnimation.OverrideMode forceOverride;
    @Setter private Runnable onEndTask;
    /** Seconds played so far (lerp-in included), already scaled by speed. */
    private double time;
    private boolean ended;

    public SimpleProperty(ActiveModel model, BlueprintAnimation animation, double lerpIn, double lerpOut, double speed) {
        this.model = model;
        this.blueprintAnimation = animation;
        this.lerpIn = Math.max(0.0, lerpIn);
        this.lerpOut = Math.max(0.0, lerpOut);
        this.speed = speed;
    }

    public String getName() {
        return blueprintAnimation.getName();
    }

    public BlueprintAnimation.LoopMode getLoopMode() {
        return forceLoopMode != null ? forceLoopMode : blueprintAnimation.getLoopMode();
    }

    public BlueprintAnimation.OverrideMode getOverrideMode() {
        return forceOverride != null ? forceOverride : blueprintAnimation.getOverrideMode();
    }

    /**
     * Moves the animation on by the given seconds and says whether it has now ended. A ONCE
     * animation ends after lerp-in, its length and lerp-out; LOOP wraps inside its length after
     * the lerp-in; HOLD stops on its last frame and never ends by itself.
     */
    public boolean update(double seconds) {
        if (ended) {
            return true;
        }
        time += seconds * Math.abs(speed);
        double length = blueprintAnimation.getLength();
        switch (getLoopMode()) {
            case ONCE -> ended = time >= lerpIn + length + lerpOut;
            case LOOP -> {
                if (length > 0 && time > lerpIn + length) {
                    time = lerpIn + (time - lerpIn) % length;
                }
            }
            case HOLD -> time = Math.min(time, lerpIn + length);
        }
        return ended;
    }

    @Override
    public String toString() {
        return getName() + "[" + getLoopMode().name().toLowerCase() + ", " + String.format(java.util.Locale.ROOT, "%.2f", time)
                + "/" + blueprintAnimation.getLength() + "s]";
    }
}
