// Stand-in for the ModelEngine plug-in: loads blueprints from YAML and ticks the models' animations.
package standin.plugins;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.generator.blueprint.BlueprintBone;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.bone.BoneBehaviorType;
import com.ticxo.modelengine.api.model.bone.BoneBehaviorTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

import standin.server.ConsoleVerbs;

/**
 * Blueprints are the files in {@code plugins/ModelEngine/blueprints/} (subfolders too), one model
 * a file, its id the file name without extension unless {@code id:} says otherwise:
 * <pre>
 * bones:
 *   head: [player_limb]
 *   right_arm: [user_limb]
 *   tail: []
 * animations:
 *   wave: {length: 2.0, loop: once, override: add}
 * </pre>
 * {@code loop} is once, loop or hold; {@code override} is add or override. A first start writes
 * the example pack's blueprints there. The console verb
 * {@code models} prints every modeled entity: its base, where the base is, and its models.
 */
public class ModelEnginePlugin extends JavaPlugin {

    /**
     * The example pack's models, written into an absent blueprints folder on the first start.
     */
    private static final List<String> BUNDLED_BLUEPRINTS = List.of("cosmetic_emotes.yml", "cosmetic_halo.yml", "cosmetic_wings.yml");

    @Override
    public void onEnable() {
        ModelEngineAPI.setPlugin(this);
        loadBlueprints();
        getServer().getScheduler().runTaskTimer(this, ModelEngineAPI::tick, 1L, 1L);
        ConsoleVerbs.register("models", (sender, rest) -> ModelEngineAPI.getModeledEntities().forEach(m -> {
            var base = m.getBase();
            var at = base.getLocation();
            String name = base.getOriginal() instanceof org.bukkit.entity.Entity e ? e.getName() : String.valueOf(base.getUUID());
            sender.sendMessage(String.format(Locale.ROOT, "%s %s at %.2f %.2f %.2f: %s", base.getClass().getSimpleName(), name,
                    at.getX(), at.getY(), at.getZ(), m));
        }));
    }

    @Override
    public void onDisable() {
        ConsoleVerbs.unregister("models");
        ModelEngineAPI.destroyAll();
        ModelEngineAPI.setPlugin(null);
    }

    private void loadBlueprints() {
        ModelEngineAPI.clearBlueprints();
        File folder = new File(getDataFolder(), "blueprints");
        if (!folder.exists()) {
            for (String bundled : BUNDLED_BLUEPRINTS) {
                saveResource("blueprints/" + bundled, false);
            }
        }
        folder.mkdirs();
        int count = 0;
        for (File file : YamlFiles.files(folder)) {
            Map<String, Object> yaml = YamlFiles.read(file, getLogger());
            String fileName = file.getName().substring(0, file.getName().lastIndexOf('.'));
            String id = String.valueOf(yaml.getOrDefault("id", fileName));
            ModelEngineAPI.registerBlueprint(readBlueprint(id, yaml));
            count++;
        }
        getLogger().info("Loaded " + count + " blueprint(s).");
    }

    private ModelBlueprint readBlueprint(String id, Map<String, Object> yaml) {
        Map<String, BlueprintBone> bones = new LinkedHashMap<>();
        YamlFiles.section(yaml.get("bones")).forEach((name, value) -> {
            List<BoneBehaviorType<?>> behaviors = new ArrayList<>();
            for (String behavior : YamlFiles.strings(value)) {
                BoneBehaviorTypes.byId(behavior).ifPresentOrElse(behaviors::add,
                        () -> getLogger().warning("Model " + id + ", bone " + name + ": unknown behaviour " + behavior));
            }
            bones.put(name, new BlueprintBone(name, behaviors));
        });

        Map<String, BlueprintAnimation> animations = new LinkedHashMap<>();
        YamlFiles.section(yaml.get("animations")).forEach((name, value) -> {
            Map<String, Object> section = YamlFiles.section(value);
            double length = YamlFiles.number(section.get("length"), 0.0);
            BlueprintAnimation.LoopMode loop = parse(BlueprintAnimation.LoopMode.class, section.get("loop"), BlueprintAnimation.LoopMode.ONCE);
            BlueprintAnimation.OverrideMode override = parse(BlueprintAnimation.OverrideMode.class, section.get("override"), BlueprintAnimation.OverrideMode.ADD);
            animations.put(name, new BlueprintAnimation(name, length, loop, override));
        });
        return new ModelBlueprint(id, bones, animations);
    }

    private <E extends Enum<E>> E parse(Class<E> type, Object value, E def) {
        if (value == null) {
            return def;
        }
        try {
            return Enum.valueOf(type, value.toString().trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            getLogger().warning("Unknown " + type.getSimpleName() + " '" + value + "', using " + def);
            return def;
        }
    }
}
