/*
 * Reads a spray whose content is MiniMessage text from the Text key, together with a display
 * scale. The text is turned into an Adventure component when asked for.
 */
package io.lumine.cosmetics.types.sprays.types;

import io.lumine.cosmetics.types.sprays.Spray;
import io.lumine.cosmetics.types.sprays.SprayManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;

public class TextSpray extends Spray {
    @Getter
    private final double displayScale;
    private final String text;

    public TextSpray(SprayManager manager, Pack mythicPack, MythicConfig config, File file, String key) {
        super(manager, mythicPack, config, file, key);
        this.text = config.getString("Text", null);
        double configuredDisplayScale = config.getDouble("DisplayScale", 1.0);
        // A zero or negative DisplayScale, e.g. -2, falls back to 1.0, so the stored scale is
        // always positive.
        this.displayScale = configuredDisplayScale > 0 ? configuredDisplayScale : 1.0;
    }

    public Component getComponent(Player asker) {
        // Missing or blank text yields null rather than an empty component, so callers must check
        // for null.
        if (this.text == null || this.text.isBlank()) {
            return null;
        }
        return MiniMessage.miniMessage().deserialize(this.text);
    }

    /**
     * Only checks that Text is present. A blank Text still counts here, although getComponent
     * returns null for it.
     */
    public static boolean hasTextDefined(MythicConfig config) {
        return config.getString("Text", null) != null;
    }
}
