package io.lumine.cosmetics.compat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.Optional;
import java.util.function.Supplier;

import org.bukkit.Bukkit;

/**
 * The hooks into optional plug-ins, each present when that plug-in is enabled as this one starts
 * and its hook could be made.
 */
public class CompatibilityManager {

    private final MythicArmorCompatibility mythicArmor;
    private final NexoCompatibility nexo;
    private final MCPetsCompat mcpets;

    public CompatibilityManager(MCCosmeticsPlugin plugin) {
        this.mythicArmor = hook("MythicArmor", () -> new MythicArmorCompatibility(plugin));
        this.nexo = hook("Nexo", () -> new NexoCompatibility(plugin));
        this.mcpets = hook("MCPets", () -> new MCPetsCompat());
    }

    public Optional<MythicArmorCompatibility> getMythicArmor() {
        return Optional.ofNullable(this.mythicArmor);
    }

    public Optional<NexoCompatibility> getNexo() {
        return Optional.ofNullable(this.nexo);
    }

    public Optional<MCPetsCompat> getMcpets() {
        return Optional.ofNullable(this.mcpets);
    }

    /**
     * Makes the hook when the plug-in is enabled; a hook that fails is logged and left out, so
     * nothing else depends on it.
     */
    private static <T> T hook(String pluginName, Supplier<T> factory) {
        if (!Bukkit.getPluginManager().isPluginEnabled(pluginName)) {
            return null;
        }
        try {
            T hook = factory.get();
            Log.info("Hooked into " + pluginName + ".");
            return hook;
        } catch (RuntimeException | LinkageError ex) {
            Log.error("Could not hook into " + pluginName + ": " + ex.getMessage());
            return null;
        }
    }
}
