// Stand-in for the framework's version-specific code handler (entity effects, mob AI).
package io.lumine.mythic.bukkit.volatilecode;

import io.lumine.mythic.bukkit.MythicBukkit;

import lombok.Getter;

/**
 * Groups the framework's version-specific helpers. The stand-in has one version: the stand-in host's.
 */
public class VolatileCodeHandler {
    @Getter private final VolatileEntityHandler entityHandler = new VolatileEntityHandler();
    private final VolatileAIHandler aiHandler = new VolatileAIHandler();

    public VolatileCodeHandler(MythicBukkit mythic) {
    }

    public VolatileAIHandler getAIHandler() {
        return aiHandler;
    }
}
