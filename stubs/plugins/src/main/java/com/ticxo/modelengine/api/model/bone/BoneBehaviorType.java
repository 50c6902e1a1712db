// Stand-in for the ModelEngine API: a kind of bone behaviour and how to make one for a bone.
package com.ticxo.modelengine.api.model.bone;

import java.util.function.Function;

/**
 * @param <T> the behaviour this type makes
 */
public final class BoneBehaviorType<T extends BoneBehavior> {

    private final String id;
    private final Function<ModelBone, T> factory;

    public BoneBehaviorType(String id, Function<ModelBone, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public String getId() {
        return id;
    }

    public T create(ModelBone bone) {
        return factory.apply(bone);
    }

    @Override
    public String toString() {
        return id;
    }
}
