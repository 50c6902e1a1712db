// Stand-in for the ModelEngine API: a bone showing the skin of the player the model stands on.
package com.ticxo.modelengine.api.model.bone.type;

import com.ticxo.modelengine.api.model.bone.BoneBehavior;
import com.ticxo.modelengine.api.model.bone.ModelBone;

import java.util.UUID;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Remembers whose skin the limb shows.
 */
@Getter
public class PlayerLimb implements BoneBehavior {

    private final ModelBone bone;
    private UUID textureOwner;
    private String textureName;

    public PlayerLimb(ModelBone bone) {
        this.bone = bone;
    }

    public void setTexture(Player player) {
        this.textureOwner = player.getUniqueId();
        this.textureName = player.getName();
    }
}
