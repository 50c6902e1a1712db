package io.lumine.cosmetics.types.emotes;

import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.mythic.api.config.MythicConfig;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.io.File;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerTextures;

/**
 * An animation the player's own model plays. ModelId and Animation name the ModelEngine blueprint
 * and its animation; SlimModelId and SlimAnimation, when set, are used instead for players with the
 * slim skin model.
 */
public class Emote extends AbstractCosmetic {

    private final String modelId;
    private final String slimModelId;
    private final String animationId;
    private final String slimAnimationId;
    @Getter private final boolean canMove;
    @Getter private final boolean canLook;
    @Getter private final double lerpIn;
    @Getter private final double lerpOut;
    @Getter private final double speed;
    /**
     * Empty when the blueprint's own loop mode applies; true forces a loop, false plays once.
     */
    @Getter private final Optional<Boolean> loopOverride;
    @Getter private final QuitMethod quitMethod;

    public Emote(EmoteManager manager, MythicConfig config, File file, String key) {
        super(manager, config, file, CosmeticType.type(Emote.class), key);

        // Model and ModelId both name the blueprint; ModelId wins when both are set.
        this.modelId = config.getString("ModelId", config.getString("Model", null));
        this.slimModelId = config.getString("SlimModelId", config.getString("SlimModel", null));
        this.animationId = config.getString("Animation", config.getString("AnimationId", null));
        this.slimAnimationId = config.getString("SlimAnimation", null);
        this.canMove = config.getBoolean("CanMove", false);
        this.canLook = config.getBoolean("CanLook", true);
        this.lerpIn = config.getDouble("LerpIn", 0.25D);
        this.lerpOut = config.getDouble("LerpOut", 0.25D);
        this.speed = config.getDouble("Speed", 1.0D);
        this.loopOverride = config.isSet("Loop") ? Optional.of(config.getBoolean("Loop", false)) : Optional.empty();
        this.quitMethod = config.getEnum("QuitMethod", QuitMethod.class, QuitMethod.SNEAK);
    }

    public String getModelId(Player player) {
        if (slimModelId != null && isSlim(player)) {
            return slimModelId;
        }
        return modelId;
    }

    public String getAnimationId(Player player) {
        if (slimAnimationId != null && isSlim(player)) {
            return slimAnimationId;
        }
        return animationId;
    }

    /**
     * A player without a profile or textures counts as classic (wide arms).
     */
    private static boolean isSlim(Player player) {
        if (player == null) {
            return false;
        }
        PlayerProfile profile = player.getPlayerProfile();
        if (profile == null || profile.getTextures() == null) {
            return false;
        }
        return profile.getTextures().getSkinModel() == PlayerTextures.SkinModel.SLIM;
    }
}
