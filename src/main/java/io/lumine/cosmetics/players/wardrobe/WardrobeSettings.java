/*
 * Loads wardrobe room definitions from YAML files into a concurrent map keyed by lowercased room
 * id, and answers lookups from it. load clears the map and copies legacy files into the new folder
 * if it does not exist yet. It seeds a default file only when the folder is still missing, then
 * treats every top-level key of each YAML file as a room. A location is read either from a single
 * serialized string or from World/X/Y/Z/Yaw/Pitch subkeys. Bad or missing locations become null
 * with a warning, but the room is still registered.
 */
package io.lumine.cosmetics.players.wardrobe;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeRoom;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class WardrobeSettings extends ReloadableModule<MCCosmeticsPlugin> {

    /**
     * Keys are lowercased ids; between the clear and the refill in load, readers see an empty or
     * partly filled map.
     */
    private final Map<String, WardrobeRoom> rooms = Maps.newConcurrentMap();

    public WardrobeSettings(MCCosmeticsPlugin plugin) {
        super(plugin, false);
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        rooms.clear();

        File configFolder = new File(plugin.getMythicDataFolder(), "config/cosmetics/wardrobes");
        File legacyConfigFolder = new File(plugin.getMythicDataFolder(), "config/wardrobes");
        // Migration runs first: when it applies, it creates the new folder, so the existence check
        // below fails and no default file is saved.
        migrateLegacyFolder(legacyConfigFolder, configFolder);
        if (!configFolder.exists()) {
            configFolder.mkdirs();
            plugin.saveResource("config/cosmetics/wardrobes/default-wardrobe.yml", new File(configFolder, "default-wardrobe.yml"), false);
        }

        // Guards against the path existing as a plain file.
        if (configFolder.isDirectory()) {
            for (File file : Files.getAllYaml(configFolder.getAbsolutePath())) {
                loadRooms(file);
            }
        }

        Log.info("Loaded " + rooms.size() + " wardrobe rooms.");
    }

    public void unload() {
        rooms.clear();
    }

    private void loadRooms(File file) {
        MythicConfigImpl config = new MythicConfigImpl(file);
        // Lowercasing makes ids case-insensitive, so "VIP" and "vip" collide, and the one loaded
        // last wins, including across files.
        for (String node : config.getKeys("")) {
            MythicConfig roomConfig = config.getNestedConfig(node);
            WardrobeRoom room = buildRoom(node, roomConfig);
            if (room != null) {
                rooms.put(node.toLowerCase(), room);
            }
        }
    }

    private WardrobeRoom buildRoom(String id, MythicConfig config) {
        String permission = config.getString("Permission", null);

        Location npcLocation = parseLocation(config, "NpcLocation");
        Location viewerLocation = parseLocation(config, "ViewerLocation");
        Location leaveLocation = parseLocation(config, "LeaveLocation");

        // An absent Radius gives -1.
        int radius = config.getInteger("Radius", -1);

        // The room is built even when some or all locations are null.
        return new WardrobeRoomImpl(id, npcLocation, viewerLocation, leaveLocation, permission, radius);
    }

    private Location parseLocation(MythicConfig config, String prefix) {
        String serialized = config.getString(prefix, null);
        // The serialized form takes precedence; if it is present but invalid, null is returned and
        // the subkey form is not tried.
        if (serialized != null && !serialized.isBlank()) {
            try {
                Point point = Point.deserialize(serialized);
                Location location = point.toLocation();
                if (location.getWorld() == null) {
                    Log.warn("World '" + point.getPosition().getWorld() + "' not found for wardrobe location " + prefix);
                    return null;
                }
                return location;
            } catch (Exception ex) {
                Log.warn("Invalid serialized wardrobe location '" + serialized + "' for " + prefix + ".");
                return null;
            }
        }

        // Subkey fallback: for example, NpcLocation.World set to "world" and NpcLocation.X to 10,
        // with nothing else, gives Location(world, 10, 0, 0, 0, 0), since missing numbers default
        // to 0.
        String worldName = config.getString(prefix + ".World", null);
        if (worldName == null) return null;

        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            Log.warn("World '" + worldName + "' not found for wardrobe location " + prefix);
            return null;
        }

        double x = config.getDouble(prefix + ".X", 0);
        double y = config.getDouble(prefix + ".Y", 0);
        double z = config.getDouble(prefix + ".Z", 0);
        float yaw = (float) config.getDouble(prefix + ".Yaw", 0);
        float pitch = (float) config.getDouble(prefix + ".Pitch", 0);

        return new Location(world, x, y, z, yaw, pitch);
    }

    public Optional<WardrobeRoom> getRoom(String id) {
        // The id is lowercased to match the stored keys; a null id throws NullPointerException.
        return Optional.ofNullable(rooms.get(id.toLowerCase()));
    }

    public Collection<WardrobeRoom> getAllRooms() {
        // Returns a live view of the map's values, so it reflects later reloads.
        return rooms.values();
    }

    private void migrateLegacyFolder(File legacyFolder, File newFolder) {
        // Copying only happens when the legacy folder exists and the new one does not, so once the
        // new folder exists the legacy files are never read again; they are copied and left in
        // place.
        if (!legacyFolder.exists() || newFolder.exists()) {
            return;
        }

        newFolder.mkdirs();
        File[] legacyFiles = legacyFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        // listFiles returns null when the path is not a directory or cannot be read.
        if (legacyFiles == null) {
            return;
        }

        for (File legacyFile : legacyFiles) {
            try {
                // Fully qualified because the imported Files is the Mythic utility class; a failed
                // copy is logged and the loop moves on to the next file.
                java.nio.file.Files.copy(legacyFile.toPath(), new File(newFolder, legacyFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                Log.warn("Could not migrate legacy wardrobe config '" + legacyFile.getName() + "'.");
            }
        }
    }
}
