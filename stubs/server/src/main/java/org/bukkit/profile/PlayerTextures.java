// Stand-in for the Paper API: a player's skin settings.
package org.bukkit.profile;

public interface PlayerTextures {

    SkinModel getSkinModel();

    enum SkinModel { CLASSIC, SLIM }
}
