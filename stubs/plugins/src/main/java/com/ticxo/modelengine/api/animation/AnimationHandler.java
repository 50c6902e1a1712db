// Stand-in for the ModelEngine API: the animations playing on one active model.
package com.ticxo.modelengine.api.animation;

import com.ticxo.modelengine.api.animation.property.SimpleProperty;
import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the playing animations by name and moves them on every server tick; a ONCE animation is
 * removed when it ends and its end task runs then.
 */
public class AnimationHandler {

    private final ActiveModel model;
    private final Map<String, SimpleProperty> playing = new LinkedHashMap<>();

    public AnimationHandler(ActiveModel model) {
        this.model = model;
    }

    /**
     * Starts an animation. One already playing under the same name is kept unless force is set;
     * an OVERRIDE animation stops every other one.
     *
     * @return whether the animation was started
     */
    public boolean playAnimation(SimpleProperty property, boolean force) {
        if (model.isDestroyed() || property.getModel() != model) {
            return false;
        }
        if (!force && playing.containsKey(property.getName())) {
            return false;
        }
        if (property.getOverrideMode() == BlueprintAnimation.OverrideMode.OVERRIDE) {
            playing.clear();
        }
        playing.put(property.getName(), property);
        return true;
    }

    public boolean isPlayingAnimation(String name) {
        return playing.containsKey(name);
    }

    public Map<String, SimpleProperty> getAnimations() {
        return Collections.unmodifiableMap(playing);
    }

    /** Stops every animation without running end tasks. */
    public void forceStopAllAnimations() {
        playing.clear();
    }

    /** Moves every animation on by one tick (1/20 s) and ends those that are done. */
    public void tick() {
        for (SimpleProperty property : new ArrayList<>(playing.values())) {
            if (property.update(0.05) && playing.get(property.getName()) == property) {
                playing.remove(property.getName());
                if (property.getOnEndTask() != null) {
                    property.getOnEndTask().run();
                }
            }
        }
    }
}
