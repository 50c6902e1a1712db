// Stand-in for the ModelEngine API: the viewers a base's models are sent to.
package com.ticxo.modelengine.api.nms.entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Forced pairings are viewers that get the models whatever their distance or the base's own
 * visibility, such as a player watching their own emote.
 */
public class TrackedEntity {

    private final Set<UUID> forcedPairings = new LinkedHashSet<>();

    public void addForcedPairing(UUID viewer) {
        forcedPairings.add(viewer);
    }

    public void removeForcedPairing(UUID viewer) {
        forcedPairings.remove(viewer);
    }

    public Set<UUID> getForcedPairings() {
        return Collections.unmodifiableSet(forcedPairings);
    }
}
