/*
 * A sticker cosmetic whose chat tag is either text taken from the Sticker key or a font glyph
 * generated from an image. When the Sticker key gives no tag, the Generation path is registered
 * with the Crucible font generator, and the character it returns becomes the tag. ChatColorManager
 * shows the tag before the sender's name, and StickerManager uses it for chat emojis and map
 * sprays.
 */
package io.lumine.cosmetics.types.chat;

import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

import lombok.Getter;

public class Sticker extends AbstractCosmetic {
    /**
     * Reassigned only by a successful glyph generation. If any generation step fails, it keeps the
     * value set from the Sticker key.
     */
    @Getter private PlaceholderString chatTag;
    /**
     * Read from Generation only when the Sticker key produced no tag.
     */
    @Getter private String texturePath;

    public Sticker(StickerManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Sticker.class), key);

        this.chatTag = PlaceholderString.of(config.getString("Sticker", null));

        // Font generation runs only in this branch. Each failure below is logged and ends
        // construction without a tag.
        if (this.chatTag == null) {
            this.texturePath = config.getString("Generation", null);
            if (this.texturePath == null) {
                MCLogger.error("Nothing defined for sticker {0}", key);
                return;
            }

            if (MythicBukkit.inst().getCompatibility().getCrucible().isEmpty()) {
                MCLogger.error("Error with Sticker {0} - Texture generation requires Crucible", key);
                return;
            }

            // The font key defaults to "sticker_" plus the lowercased cosmetic key, so "Smile"
            // becomes "sticker_smile". Ascent and height default to -1 when absent.
            var fontDef = CrucibleSupport.FontGenerationDef.builder()
                    .key(config.getString("Key", "sticker_" + key.toLowerCase(Locale.ROOT)))
                    .type(config.getString("ImageType", "bitmap"))
                    .path(this.texturePath)
                    .ascent(config.getInteger("Ascent", -1))
                    .height(config.getInteger("Height", -1))
                    .character(config.getString("Char", null))
                    .build();

            // On success, returns the character assigned to the image, which then becomes the chat
            // tag.
            Optional<Character> maybeChar = MythicBukkit.inst().getCompatibility().getCrucible().get().addFontImageToGeneration(pack, fontDef);
            if (!maybeChar.isPresent()) {
                MCLogger.error("Error with Sticker {0} - Texture generation failed", key);
                return;
            }

            this.chatTag = PlaceholderString.of(maybeChar.get().toString());
        }
    }

    /**
     * Read from config on every call rather than stored.
     */
    public String getTexture() {
        return this.config.getString("SkullTexture", null);
    }
}
