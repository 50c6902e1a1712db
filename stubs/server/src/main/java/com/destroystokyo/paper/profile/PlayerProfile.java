// Stand-in for the Paper API: a player's game profile.
package com.destroystokyo.paper.profile;

import org.bukkit.profile.PlayerTextures;

import java.util.UUID;

public interface PlayerProfile {

    UUID getId();

    String getName();

    PlayerTextures getTextures();
}
