// Stand-in for the MCPets plug-in: loads pet kinds from YAML and keeps live pets with their owners.
package standin.plugins;

import fr.nocsy.mcpets.data.Pet;
import fr.nocsy.mcpets.data.PetDespawnReason;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Kinds are the files in {@code plugins/MCPets/Pets/}, one a file:
 * <pre>
 * Id: fox_buddy
 * EntityType: FOX
 * DisplayName: "&lt;gold&gt;Buddy"
 * Permission: mcpets.fox_buddy
 * </pre>
 * Every half second a pet whose owner left is despawned (OWNER_QUIT), and one more than 16 blocks
 * away from its owner, or in another world, is brought next to them.
 */
public class MCPetsPlugin extends JavaPlugin {

    private static final double TELEPORT_DISTANCE_SQUARED = 16.0 * 16.0;

    @Override
    public void onEnable() {
        File folder = new File(getDataFolder(), "Pets");
        folder.mkdirs();
        Map<String, Pet> kinds = new LinkedHashMap<>();
        for (File file : YamlFiles.files(folder)) {
            Map<String, Object> yaml = YamlFiles.read(file, getLogger());
            Object id = yaml.get("Id");
            EntityType type = null;
            try {
                type = EntityType.valueOf(String.valueOf(yaml.getOrDefault("EntityType", "WOLF")).toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // reported below
            }
            if (id == null || type == null) {
                getLogger().warning("Pet file " + file.getName() + " needs an Id and a known EntityType");
                continue;
            }
            kinds.put(id.toString(), new Pet(id.toString(), type,
                    yaml.get("DisplayName") == null ? null : yaml.get("DisplayName").toString(),
                    yaml.get("Permission") == null ? null : yaml.get("Permission").toString()));
        }
        Pet.replaceKinds(kinds);
        getLogger().info("Loaded " + kinds.size() + " pet(s).");
        getServer().getScheduler().runTaskTimer(this, this::followOwners, 10L, 10L);
    }

    @Override
    public void onDisable() {
        Pet.getActivePets().values().forEach(pet -> pet.despawn(PetDespawnReason.UNKNOWN));
        Pet.replaceKinds(Map.of());
    }

    private void followOwners() {
        for (Map.Entry<UUID, Pet> entry : Pet.getActivePets().entrySet()) {
            Pet pet = entry.getValue();
            Player owner = getServer().getPlayer(entry.getKey());
            if (owner == null || !owner.isOnline()) {
                pet.despawn(PetDespawnReason.OWNER_QUIT);
                continue;
            }
            Entity entity = pet.getActiveEntity();
            if (entity == null) {
                continue;
            }
            Location at = owner.getLocation();
            if (entity.getWorld() != at.getWorld() || entity.getLocation().distanceSquared(at) > TELEPORT_DISTANCE_SQUARED) {
                entity.teleport(at);
            }
        }
    }
}
