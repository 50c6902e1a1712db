// Stand-in for the ModelEngine API: a behaviour attached to one bone of an active model.
package com.ticxo.modelengine.api.model.bone;

/**
 * Something a bone does beyond moving, such as showing a player's skin.
 */
public interface BoneBehavior {

    ModelBone getBone();
}
