/*
 * Builds map-based sprays whose picture comes from an image file inside a Mythic pack, either from
 * a spray config or from a sticker reused as a spray. Both constructors pick an image path,
 * resolve it under the pack's assets/textures folder and wrap the file they find in a SprayImage
 * that takes the manager's next map id. A missing path or file is logged and leaves image null.
 * use() refuses such a spray and otherwise hands it to the manager.
 */
package io.lumine.cosmetics.types.sprays.types;

import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.types.chat.Sticker;
import io.lumine.cosmetics.types.sprays.Spray;
import io.lumine.cosmetics.types.sprays.SprayImage;
import io.lumine.cosmetics.types.sprays.SprayManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;
import java.util.Locale;

import lombok.Getter;

import org.bukkit.entity.Player;

public class MapSpray extends Spray {
    /**
     * Put in front of a sticker's id so that a sticker spray's id differs from the sticker's own
     * id, e.g. sticker smile becomes sticker:smile.
     */
    private static final String STICKER_SPRAY_ID_PREFIX = "sticker:";

    @Getter
    private String imagePath;
    @Getter
    private SprayImage image;
    /**
     * Returned by getId(). Config sprays get the inherited id, and sticker sprays get the prefixed
     * sticker id.
     */
    private final String cosmeticId;

    public MapSpray(SprayManager manager, Pack mythicPack, MythicConfig config, File file, String key) {
        super(manager, mythicPack, config, file, key);
        this.cosmeticId = super.getId();
        this.imagePath = resolveConfiguredImagePath(config);

        // Without a path no image is loaded, so image stays null and use() will log the error and
        // refuse.
        if (this.imagePath == null) {
            MCLogger.error(MCCLang.get(MCCLang.LangKey.COSMETIC_SPRAY_ERROR_NO_IMAGE_SPECIFIED, key));
            return;
        }

        this.image = this.getSprayImage(this.imagePath);

        if (this.image == null) {
            MCLogger.error(MCCLang.get(MCCLang.LangKey.COSMETIC_SPRAY_ERROR_IMAGE_NOT_FOUND, this.imagePath, key));
        }
    }

    public MapSpray(SprayManager manager, Sticker sticker) {
        // Takes the sticker's pack, config, file and key, so the image is looked up in the
        // sticker's pack. Only the id and the image path come from elsewhere.
        super(manager, sticker.getMythicPack(), sticker.getConfig(), sticker.getFile(), sticker.getKey());
        this.cosmeticId = createStickerSprayId(sticker.getId());
        // The sticker's texture path is used as it is, without the MapImage/Texture fallback.
        this.imagePath = sticker.getTexturePath();

        if (this.imagePath == null) {
            MCLogger.error(MCCLang.get(MCCLang.LangKey.COSMETIC_SPRAY_ERROR_NO_IMAGE_SPECIFIED, key));
            return;
        }

        this.image = this.getSprayImage(this.imagePath);

        if (this.image == null) {
            MCLogger.error(MCCLang.get(MCCLang.LangKey.COSMETIC_SPRAY_ERROR_IMAGE_NOT_FOUND, this.imagePath, key));
        }
    }

    @Override
    public String getId() {
        // Keep sticker sprays separate from same-keyed cosmetic sprays.
        return this.cosmeticId;
    }

    public void use(Player player) {
        // Stops sprays whose image failed to load in the constructor. The error is logged again on
        // every attempt.
        if (this.image == null) {
            MCLogger.error(MCCLang.get(MCCLang.LangKey.COSMETIC_SPRAY_ERROR_IMAGE_NOT_FOUND, imagePath, key));
            return;
        }

        SprayManager manager = (SprayManager) this.getManager();
        manager.useSpray(player, this);
    }

    /**
     * The parameter is an image path, not the spray key. When neither a .png nor a .jpg file
     * exists, it logs the expected .png location and returns null.
     */
    protected SprayImage getSprayImage(String key) {
        var assetsFolder = this.mythicPack.getPackFolder("assets");
        var texturesFolder = new File(assetsFolder, "textures");
        File spray = resolveImageFile(texturesFolder, key);

        if (spray != null) {
            return createSprayImage(spray);
        }

        MCLogger.error("Couldn't find spray in pack " + this.mythicPack.getName() + ": " + new File(texturesFolder, normalizeImagePath(key) + ".png").getAbsolutePath());

        return null;
    }

    /**
     * Prefers MapImage, then Texture. A blank value counts as absent, so a blank MapImage with
     * Texture heart yields heart, and null means neither key is usable.
     */
    static String resolveConfiguredImagePath(MythicConfig config) {
        String mapImage = config.getString("MapImage", null);

        if (mapImage != null && !mapImage.isBlank()) {
            return mapImage;
        }

        String legacyTexture = config.getString("Texture", null);

        if (legacyTexture != null && !legacyTexture.isBlank()) {
            return legacyTexture;
        }

        return null;
    }

    static String createStickerSprayId(String stickerId) {
        return STICKER_SPRAY_ID_PREFIX + stickerId;
    }

    /**
     * Returns null for a null folder or a blank key. A key that already ends in .png or .jpg, in
     * any case (e.g. Logo.PNG), must match a file exactly. Otherwise .png is tried before .jpg, so
     * sprays/heart picks sprays/heart.png when both files exist.
     */
    static File resolveImageFile(File texturesFolder, String key) {
        if (texturesFolder == null || key == null || key.isBlank()) {
            return null;
        }

        String normalizedKey = normalizeImagePath(key);
        String lowercaseKey = normalizedKey.toLowerCase(Locale.ROOT);

        if (lowercaseKey.endsWith(".png") || lowercaseKey.endsWith(".jpg")) {
            File exactFile = new File(texturesFolder, normalizedKey);
            return exactFile.exists() ? exactFile : null;
        }

        File sprayFilePng = new File(texturesFolder, normalizedKey + ".png");

        if (sprayFilePng.exists()) {
            return sprayFilePng;
        }

        File sprayFileJpg = new File(texturesFolder, normalizedKey + ".jpg");

        return sprayFileJpg.exists() ? sprayFileJpg : null;
    }

    private static String normalizeImagePath(String key) {
        // Backslashes become slashes and leading slashes are dropped so the path stays relative to
        // the textures folder, e.g. " \sprays\heart" becomes sprays/heart.
        String normalized = key.trim().replace('\\', '/');

        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        return normalized;
    }

    private SprayImage createSprayImage(File file) {
        SprayManager manager = (SprayManager) getManager();
        // Called once by each constructor that finds a file, and each call asks the manager for
        // its next map id.
        return new SprayImage(manager, file, manager.getNextMapId());
    }
}
