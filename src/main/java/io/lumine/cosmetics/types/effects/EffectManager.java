/*
 * Keeps the effect equipped by each profile, and the effect previewed on each mannequin, and runs
 * their skills from one repeating async task that this class itself serves as. equip and unequip
 * fill the profile map, an unload event removes a profile, and mannequin calls fill the preview
 * map. On each clock run, accept fires every entry whose interval divides the task's run count.
 */
package io.lumine.cosmetics.types.effects;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.manager.HideableCosmetic;
import io.lumine.cosmetics.api.events.CosmeticPlayerUnloadedEvent;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.players.wardrobe.MannequinPreviewAnchorUtil;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.ArmorStand;

public class EffectManager extends MCCosmeticsManager<Effect> implements HideableCosmetic, Consumer<Task> {

    /**
     * Concurrent maps, because the async clock iterates them while equip, unequip and event
     * handlers change them.
     */
    private final Map<CosmeticProfile, Effect> effects;
    /**
     * Keyed by mannequin UUID, so previewing a second effect on the same mannequin replaces the
     * first.
     */
    private final Map<UUID, PreviewEffect> previewEffects;

    public EffectManager(MCCosmeticsPlugin plugin) {
        super(plugin, Effect.class);
        this.effects = new ConcurrentHashMap<>();
        this.previewEffects = new ConcurrentHashMap<>();
        load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        super.load(plugin);

        Events.subscribe(CosmeticPlayerUnloadedEvent.class)
                .handler(e -> effects.remove(e.getProfile()))
                .bindWith(this);

        // The clock period is in ticks, default 1, and each effect's Interval counts clock runs
        // rather than ticks. For example, a ClockInterval of 2 and an Interval of 5 fire the
        // effect about every 10 ticks.
        long interval = plugin.getConfiguration().getInteger("Configuration.Effects.ClockInterval",1); // in ticks
        Schedulers.async().runRepeating(this, interval, interval).bindWith(this);
    }


    @Override
    public Effect build(Pack pack, MythicConfig config, String node) {
        return new Effect(this,pack, config,config.getFile(),node);
    }

    @Override
    public void equip(CosmeticProfile mcPlayer) {
        // Expects an Effect to already be equipped on the profile; if the Optional is empty, get()
        // throws.
        Effect e = (Effect) mcPlayer.getEquipped(Effect.class).get().getCosmetic();
        effects.put(mcPlayer, e);

        // Only concrete Profile instances get the equipment packet resend.
        if (mcPlayer instanceof Profile profile) {
            getPlugin().getVolatileCodeHandler().getCosmeticEquipmentHelper().sendEquippedCosmetics(profile);
        }
    }

    @Override
    public void unequip(CosmeticProfile mcPlayer) {
        effects.remove(mcPlayer);
    }

    @Override
    public void equipMannequin(Mannequin mannequin, EquippedCosmetic equipped) {
        // Effects whose skill failed to parse are never previewed, so the preview loop in accept
        // can call getSkill() without a null check.
        if (!(equipped.getCosmetic() instanceof Effect effect) || effect.getSkill() == null) return;
        ArmorStand anchor = MannequinPreviewAnchorUtil.getOrCreate(this.getPlugin(), mannequin, Effect.class);
        // Without an anchor stand there is nothing to cast from, so nothing is registered.
        if (anchor == null) return;
        mannequin.setCleanupWhenDone(Effect.class);
        previewEffects.put(mannequin.getUniqueId(), new PreviewEffect(mannequin, effect, anchor));
    }

    @Override
    public void unequipMannequin(Mannequin mannequin) {
        previewEffects.remove(mannequin.getUniqueId());
        MannequinPreviewAnchorUtil.remove(this.getPlugin(), mannequin, Effect.class);
    }

    @Override
    public void show(CosmeticProfile profile) {
        profile.setHidden(getCosmeticClass(), false);
    }

    /**
     * Only equipping an Emote hides effects; any other cosmetic type leaves the hidden flag
     * unchanged.
     */
    @Override
    public void hide(CosmeticProfile profile, Cosmetic cosmetic) {
        if (!(cosmetic instanceof Emote)) return;
        profile.setHidden(getCosmeticClass(), true);
    }

    /**
     * Runs on the async repeating task. A profile effect fires when the run count is a multiple of
     * its interval: with Interval 3, it fires on runs 0, 3, 6 and so on, if counting starts at 0.
     * An interval of 0 or less falls back to 1 through Math.max.
     */
    @Override
    public void accept(Task task) {
        int timesRan = task.getTimesRan();
        for (Map.Entry<CosmeticProfile, Effect> effect : effects.entrySet()) {
            if (timesRan % Math.max(1, effect.getValue().getInterval()) == 0) {

                CosmeticProfile p = effect.getKey();
                Effect e = effect.getValue();
                // skip effects whose skill failed to parse
                if (e.getSkill() == null) continue;

                // The skill is cast with the player as caster, target entity and origin location,
                // under the TIMER trigger.
                SkillCaster caster = MythicBukkit.inst().getSkillManager().getCaster(BukkitAdapter.adapt(p.getPlayer()));
                SkillMetadata meta = MythicBukkit.inst().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.TIMER, caster, caster.getEntity(), caster.getLocation(), false);
                e.getSkill().execute(meta);
            }
        }

        for (PreviewEffect preview : previewEffects.values()) {
            // An anchor stand that is no longer valid drops its preview entry. Removing it during
            // the loop is allowed because the map is a ConcurrentHashMap.
            if (!preview.anchor.isValid()) {
                previewEffects.remove(preview.mannequin.getUniqueId());
                continue;
            }

            if (timesRan % Math.max(1, preview.effect.getInterval()) != 0) continue;

            // Previews cast from the anchor armor stand, not from the mannequin.
            SkillCaster caster = MythicBukkit.inst().getSkillManager().getCaster(BukkitAdapter.adapt(preview.anchor));
            SkillMetadata meta = MythicBukkit.inst().getSkillManager().getEventBus().buildSkillMetadata(
                    SkillTriggers.TIMER,
                    caster,
                    caster.getEntity(),
                    caster.getLocation(),
                    false
            );
            preview.effect.getSkill().execute(meta);
        }
    }

    private record PreviewEffect(Mannequin mannequin, Effect effect, ArmorStand anchor) {
    }
}
