// Stand-in for the framework's resource-pack generator add-on: registers itself as the generator service.
package standin.framework;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Font images and items are taken from a pack's {@code assets/textures/<path>.png}. Each font key gets
 * its own glyph (the wished one when free, else the next from U+E000) and keeps it on later calls; an
 * item's model key is {@code <pack>:<input>} made lower-case and valid. {@code ImplicitGeneration} in
 * this plug-in's config.yml (default false) answers {@link #isImplicitlyGenerating()}.
 */
public class PackGeneratorPlugin extends JavaPlugin implements CrucibleSupport {

    private final Map<String, Character> glyphs = new ConcurrentHashMap<>();
    private char nextGlyph = '\uE000';

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(CrucibleSupport.class, this, this, ServicePriority.Normal);
    }

    @Override
    public boolean isImplicitlyGenerating() {
        return getConfig().getBoolean("ImplicitGeneration", false);
    }

    @Override
    public ItemGenerationFeedback addItemToGeneration(Pack pack, String model) {
        return new ItemGenerationFeedback(modelKey(pack, model));
    }

    @Override
    public ItemGenerationFeedback addItemToGeneration(Pack pack, MythicConfig config) {
        String texture = config.getString("Generation", null);
        return new ItemGenerationFeedback(texture(pack, texture) == null ? null : modelKey(pack, texture));
    }

    @Override
    public ItemGenerationFeedback addItemToGeneration(Pack pack, Material material, int customModelData, String model) {
        return addItemToGeneration(pack, model);
    }

    @Override
    public ItemGenerationFeedback addItemToGeneration(Pack pack, Material material, int customModelData, MythicConfig config) {
        return addItemToGeneration(pack, config);
    }

    @Override
    public synchronized Optional<Character> addFontImageToGeneration(Pack pack, FontGenerationDef definition) {
        String key = pack.getName() + ":" + definition.getKey();
        Character glyph = glyphs.get(key);
        if (glyph != null) {
            return Optional.of(glyph);
        }
        if (texture(pack, definition.getPath()) == null) {
            return Optional.empty();
        }
        String wished = definition.getCharacter();
        if (wished != null && !wished.isEmpty()) {
            glyph = wished.charAt(0);
            if (glyphs.containsValue(glyph)) {
                getLogger().warning("Glyph of " + key + " is taken already");
                return Optional.empty();
            }
        } else {
            do {
                glyph = nextGlyph++;
            } while (glyphs.containsValue(glyph));
        }
        glyphs.put(key, glyph);
        return Optional.of(glyph);
    }

    private File texture(Pack pack, String path) {
        File file = path == null ? null : new File(pack.getPackFolder("assets"), "textures/" + path + ".png");
        if (file == null || !file.isFile()) {
            getLogger().warning("No texture " + path + " in pack " + pack.getName());
            return null;
        }
        return file;
    }

    private static NamespacedKey modelKey(Pack pack, String input) {
        String namespace = pack.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        String key = input.toLowerCase(Locale.ROOT).replace(':', '/').replaceAll("[^a-z0-9/._-]", "_");
        return new NamespacedKey(namespace, key);
    }
}
