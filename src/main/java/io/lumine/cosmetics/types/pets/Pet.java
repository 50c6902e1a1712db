/*
 * Reads one pet cosmetic's settings from its config node, applying a default to each, and exposes
 * them through Lombok-generated getters. The pet type selects the source: a MythicMob id, a
 * vanilla EntityType, or an MCPets entry looked up by its Id setting. An EntityType name that
 * matches nothing leaves vanillaType null instead of failing construction. The MCPets PetHook is
 * resolved once, here, and stays null when the type differs or that integration is absent.
 */
package io.lumine.cosmetics.types.pets;

import io.lumine.cosmetics.api.cosmetics.pets.PetHook;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.cosmetics.types.modelengine.ModelAnchor;
import io.lumine.mythic.api.config.MythicConfig;

import java.io.File;

import lombok.Getter;

import org.bukkit.entity.EntityType;

@Getter
public class Pet extends AbstractCosmetic {

    private final PetType petType;
    private final String mythicMobId;
    private final EntityType vanillaType;
    private final ModelAnchor anchor;
    private final double followDistance;
    private final double teleportDistance;
    private final double speed;
    private final double offsetX;
    private final double offsetY;
    private final double offsetZ;
    private final String petId; // Used for mcpets
    private PetHook spawner;

    public Pet(PetManager manager, MythicConfig config, File file, String key) {
        super(manager, config, file, CosmeticType.type(Pet.class), key);

        this.petType = PetType.parse(config.getString("PetType", "MYTHICMOB"));
        this.mythicMobId = config.getString("MythicMob", null);
        this.anchor = config.getEnum("Anchor", ModelAnchor.class, ModelAnchor.HEAD);

        this.followDistance = config.getDouble("FollowDistance", 3.0);
        this.teleportDistance = config.getDouble("TeleportDistance", 16.0);
        this.speed = config.getDouble("Speed", 1.0);

        this.offsetX = config.getDouble("OffsetX", 1.5);
        this.offsetY = config.getDouble("OffsetY", 0.5);
        this.offsetZ = config.getDouble("OffsetZ", 0.0);

        String entityTypeStr = config.getString("EntityType", null);
        EntityType parsedType = null;

        if (entityTypeStr != null) {
            try {
                // Upper-casing lets "pig" match PIG; an unknown name throws
                // IllegalArgumentException, which is caught so the value stays null.
                parsedType = EntityType.valueOf(entityTypeStr.toUpperCase());
            } catch (IllegalArgumentException ignored) {}
        }

        this.vanillaType = parsedType;
        this.petId = config.getString("Id", null);

        if (this.petType == PetType.MCPETS
                && manager.getPlugin().getCompatibility().getMcpets().isPresent()) {

            this.spawner = manager.getPlugin().getCompatibility().getMcpets().get().get(this.petId);
        }

    }

    @Override
    public String getPropertyNode() {
        // The property node is simply this cosmetic's config key.
        return this.key;
    }
}
