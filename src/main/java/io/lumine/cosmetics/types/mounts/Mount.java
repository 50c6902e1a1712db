package io.lumine.cosmetics.types.mounts;

import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.mythic.api.config.MythicConfig;

import java.io.File;

import lombok.Getter;

import org.bukkit.entity.EntityType;

/**
 * A mount cosmetic whose kind is inferred from which config keys are present.
 */
@Getter
public class Mount extends AbstractCosmetic {
    private final MountType mountType;

    // MythicMobs config
    private final String mythicMobId;

    // Vanilla entity config
    private final EntityType vanillaType;

    // Model Engine mount config
    private final String mountBone;

    // Mount behavior
    private final boolean despawnOnDismount;
    private final double speed;

    public Mount(MountManager manager, MythicConfig config, File file, String key) {
        super(manager, config, file, CosmeticType.type(Mount.class), key);

        this.mythicMobId = config.getString("MythicMob", null);
        this.mountBone = config.getString("MountBone", null);
        this.despawnOnDismount = config.getBoolean("DespawnOnDismount", true);
        this.speed = config.getDouble("Speed", 1.0);

        // Parse vanilla EntityType
        String entityTypeStr = config.getString("EntityType", null);
        EntityType parsedType = null;
        // The name is uppercased, so lowercase values work. An unknown name is logged and leaves
        // vanillaType null instead of failing the load.
        if (entityTypeStr != null) {
            try {
                parsedType = EntityType.valueOf(entityTypeStr.toUpperCase());
            } catch (IllegalArgumentException ex) {
                MCLogger.error("Mount {0} has an unknown EntityType: {1}", key, entityTypeStr);
            }
        }
        this.vanillaType = parsedType;

        // Auto-detect MountType based on what's configured
        if (this.mythicMobId != null) {
            this.mountType = MountType.MYTHICMOB;
        } else if (this.vanillaType != null) {
            this.mountType = MountType.VANILLA;
        } else {
            this.mountType = MountType.parse(config.getString("MountType", "MYTHICMOB"));
        }
    }

    @Override
    public String getPropertyNode() {
        return this.key;
    }

    /**
     * True whenever MountBone is set, independent of mountType.
     */
    public boolean isMEG() {
        return mountBone != null;
    }
}
