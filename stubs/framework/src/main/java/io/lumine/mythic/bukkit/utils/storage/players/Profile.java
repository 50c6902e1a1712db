// Stand-in for the framework plug-in's stored player profile: what a player storage adapter saves.
package io.lumine.mythic.bukkit.utils.storage.players;

import java.util.UUID;

/**
 * A player's stored data.
 */
public interface Profile {

    UUID getUniqueId();

    String getName();
}
