// Stand-in for the ModelEngine API: the bone behaviour kinds this project uses.
package com.ticxo.modelengine.api.model.bone;

import com.ticxo.modelengine.api.model.bone.type.PlayerLimb;
import com.ticxo.modelengine.api.model.bone.type.UserLimb;

import java.util.List;
import java.util.Optional;

/**
 * The known behaviour types; blueprint files name them by id.
 */
public final class BoneBehaviorTypes {

    /** A limb that shows the skin of the player the model stands on. */
    public static final BoneBehaviorType<PlayerLimb> PLAYER_LIMB = new BoneBehaviorType<>("player_limb", PlayerLimb::new);
    /** A limb that shows the skin of a player picked by the user of the model. */
    public static final BoneBehaviorType<UserLimb> USER_LIMB = new BoneBehaviorType<>("user_limb", UserLimb::new);

    private static final List<BoneBehaviorType<?>> TYPES = List.of(PLAYER_LIMB, USER_LIMB);

    private BoneBehaviorTypes() {}

    /** The type with this id, ignoring case. */
    public static Optional<BoneBehaviorType<?>> byId(String id) {
        return TYPES.stream().filter(type -> type.getId().equalsIgnoreCase(id)).findFirst();
    }
}
