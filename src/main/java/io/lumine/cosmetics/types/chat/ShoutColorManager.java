/*
 * Builds ShoutColor cosmetics from config. Unlike ChatColorManager, it subscribes no listener.
 * Shout colors are applied by ChatColorManager's chat handler, which looks up the equipped
 * ShoutColor itself.
 */
package io.lumine.cosmetics.types.chat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

public class ShoutColorManager extends MCCosmeticsManager<ShoutColor> {
    public ShoutColorManager(MCCosmeticsPlugin plugin) {
        super(plugin, ShoutColor.class);
        this.load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);
    }

    @Override
    public ShoutColor build(Pack pack, MythicConfig config, String node) {
        return new ShoutColor(this, pack, config, config.getFile(), node);
    }

    @Override
    public void equip(CosmeticProfile profile) {
    }

    @Override
    public void unequip(CosmeticProfile profile) {
    }
}
