// Stand-in for the framework's hook into its resource-pack generator add-on.
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.util.Optional;

import lombok.Builder;
import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Adds items and font images to a generated resource pack. The framework stand-in has no generator:
 * {@link CompatibilityManager#getCrucible()} offers one only when some plug-in registers an
 * implementation of this interface as a Bukkit service.
 */
public interface CrucibleSupport {

    /** Whether plain model names are turned into generated models without an explicit section. */
    boolean isImplicitlyGenerating();

    /** A model given by name or path. */
    ItemGenerationFeedback addItemToGeneration(Pack pack, String model);

    /** A model described by a {@code Generation} section. */
    ItemGenerationFeedback addItemToGeneration(Pack pack, MythicConfig config);

    ItemGenerationFeedback addItemToGeneration(Pack pack, Material material, int customModelData, String model);

    ItemGenerationFeedback addItemToGeneration(Pack pack, Material material, int customModelData, MythicConfig config);

    /** The glyph given to the image, empty when it could not be added. */
    Optional<Character> addFontImageToGeneration(Pack pack, FontGenerationDef definition);

    /**
     * What generating an item gave: its item model key, when it has one.
     */
    class ItemGenerationFeedback {
        private final NamespacedKey itemModel;

        public ItemGenerationFeedback(NamespacedKey itemModel) {
            this.itemModel = itemModel;
        }

        public Optional<NamespacedKey> getItemModel() {
            return Optional.ofNullable(itemModel);
        }
    }

    /**
     * A font image to generate: key, image type, texture path, ascent, height and a wished glyph.
     */
    @Getter
    @Builder
    class FontGenerationDef {
        private final String key;
        private final String type;
        private final String path;
        private final int ascent;
        private final int height;
        private final String character;
    }
}
