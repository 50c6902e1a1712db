// Stand-in for the WorldGuard plug-in: loads each world's regions from YAML and wraps players.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.GlobalProtectedRegion;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.YamlFiles;

/**
 * A world's regions are read, on first use, from {@code plugins/WorldGuard/worlds/<world>/regions.yml}:
 * <pre>
 * regions:
 *   wardrobe_room:
 *     type: cuboid
 *     min: {x: 0, y: 60, z: 0}
 *     max: {x: 10, y: 70, z: 10}
 *     priority: 10
 *     flags: {cosmetics: deny, some-text-flag: "value"}
 *   __global__:
 *     type: global
 *     flags: {}
 * </pre>
 * Flag values are kept as written and read through the flag when asked for.
 */
public class WorldGuardPlugin extends JavaPlugin {

    private static WorldGuardPlugin instance;

    public static WorldGuardPlugin inst() {
        return instance;
    }

    @Override
    public void onLoad() {
        instance = this;
    }

    @Override
    public void onEnable() {
        WorldGuard.getInstance().setRegionLoader(this::loadWorld);
    }

    @Override
    public void onDisable() {
        WorldGuard.getInstance().setRegionLoader(world -> new RegionManager());
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player.getName(), player.getUniqueId());
    }

    private RegionManager loadWorld(String world) {
        RegionManager manager = new RegionManager();
        File file = new File(getDataFolder(), "worlds" + File.separator + world + File.separator + "regions.yml");
        YamlFiles.section(YamlFiles.read(file, getLogger()).get("regions")).forEach((id, value) -> {
            Map<String, Object> section = YamlFiles.section(value);
            String type = String.valueOf(section.getOrDefault("type", GlobalProtectedRegion.GLOBAL_REGION.equals(id) ? "global" : "cuboid"));
            ProtectedRegion region;
            if (type.equalsIgnoreCase("global")) {
                region = new GlobalProtectedRegion(id);
            } else if (type.equalsIgnoreCase("cuboid")) {
                region = new ProtectedCuboidRegion(id, point(section.get("min")), point(section.get("max")));
            } else {
                getLogger().warning("Region " + id + " in " + world + ": unsupported type " + type);
                return;
            }
            region.setPriority((int) YamlFiles.number(section.get("priority"), 0));
            YamlFiles.section(section.get("flags")).forEach(region::setStoredFlag);
            manager.addRegion(region);
        });
        return manager;
    }

    private static BlockVector3 point(Object value) {
        Map<String, Object> section = YamlFiles.section(value);
        return BlockVector3.at(YamlFiles.number(section.get("x"), 0), YamlFiles.number(section.get("y"), 0), YamlFiles.number(section.get("z"), 0));
    }
}
