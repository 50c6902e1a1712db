// Stand-in for the framework plug-in's player storage: loads and saves profiles by player id.
package io.lumine.mythic.bukkit.utils.storage.players;

import java.util.Optional;
import java.util.UUID;

/**
 * Where profiles are kept.
 */
public interface PlayerStorageAdapter<P extends Profile> {

    /**
     * The stored profile; empty when none is stored or it cannot be read.
     */
    Optional<P> load(UUID uuid);

    void save(UUID uuid, P profile);
}
