// Stand-in for the ModelEngine API: a model as loaded from its file (bones and animations).
package com.ticxo.modelengine.api.generator.blueprint;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Bones and animations keep the order they were read in.
 */
@Getter
public class ModelBlueprint {

    private final String name;
    private final Map<String, BlueprintBone> bones;
    private final Map<String, BlueprintAnimation> animations;

    public ModelBlueprint(String name, Map<String, BlueprintBone> bones, Map<String, BlueprintAnimation> animations) {
        this.name = name;
        this.bones = Collections.unmodifiableMap(new LinkedHashMap<>(bones));
        this.animations = Collections.unmodifiableMap(new LinkedHashMap<>(animations));
    }
}
