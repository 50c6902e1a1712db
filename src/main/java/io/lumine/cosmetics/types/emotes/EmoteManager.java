/*
 * Runs emote cosmetics as one PlayerAnimationSession per player, stored by player UUID while the
 * emote plays. tryPlayEmote checks preconditions, registers a session and starts it. Bukkit event
 * handlers route sneak and jump into quit requests, and route quit, death, world change and
 * rejected teleports into stop requests. stopSession and unload remove sessions and end them.
 * Equipping an emote does nothing by itself; only an explicit play call starts a session.
 */
package io.lumine.cosmetics.types.emotes;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.Events;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

@Getter
public class EmoteManager extends MCCosmeticsManager<Emote> {

    /**
     * Holds one active session per player UUID. An entry's presence is what makes a later play
     * attempt return ALREADY_PLAYING.
     */
    private final Map<UUID, PlayerAnimationSession> ticking;

    public EmoteManager(final MCCosmeticsPlugin plugin) {
        super(plugin, Emote.class);
        this.ticking = Maps.newConcurrentMap();
        load(plugin);
    }

    @Override
    public void load(final MCCosmeticsPlugin plugin) {
        super.load(plugin);

        // Quitting, dying and changing world ask the session to stop; sneaking and jumping go
        // through quit, which asks the session to handle a quit control.
        Events.subscribe(PlayerQuitEvent.class)
            .handler(e -> requestStop(e.getPlayer(), EmoteStopReason.PLAYER_QUIT))
            .bindWith(this);

        Events.subscribe(PlayerToggleSneakEvent.class)
            .handler(e -> quit(e.getPlayer(), QuitMethod.SNEAK))
            .bindWith(this);

        Events.subscribe(PlayerJumpEvent.class)
            .handler(e -> quit(e.getPlayer(), QuitMethod.JUMP))
            .bindWith(this);

        Events.subscribe(PlayerDeathEvent.class)
            .handler(e -> requestStop(e.getEntity(), EmoteStopReason.PLAYER_DEATH))
            .bindWith(this);

        Events.subscribe(PlayerChangedWorldEvent.class)
            .handler(e -> requestStop(e.getPlayer(), EmoteStopReason.PLAYER_CHANGED_WORLD))
            .bindWith(this);

        Events.subscribe(PlayerTeleportEvent.class)
            .handler(e -> {
                PlayerAnimationSession session = ticking.get(e.getPlayer().getUniqueId());
                if (session == null) return;
                // The session decides whether a teleport is compatible. When handleTeleport
                // returns false, the emote stops with PLAYER_TELEPORT.
                if (!session.handleTeleport(e)) session.requestStop(EmoteStopReason.PLAYER_TELEPORT);
            })
            .bindWith(this);

        Events.subscribe(PlayerMoveEvent.class)
            .handler(e -> {
                PlayerAnimationSession session = ticking.get(e.getPlayer().getUniqueId());
                if (session != null) session.handleMove(e);
            })
            .bindWith(this);
    }

    @Override
    public void unload() {
        // Requests a stop on a snapshot of the sessions, then clears the map whatever the sessions
        // did, so no entry survives unload.
        for (PlayerAnimationSession session : new ArrayList<>(ticking.values())) {
            session.requestStop(EmoteStopReason.MANAGER_UNLOAD);
        }
        ticking.clear();
        super.unload();
    }

    public void quit(final Player player, final QuitMethod quitMethod) {
        PlayerAnimationSession session = ticking.get(player.getUniqueId());
        if (session != null) session.requestQuit(quitMethod);
    }

    @Override
    public Emote build(Pack pack, MythicConfig config, String path) {
        return new Emote(this, config, config.getFile(), path);
    }

    @Override
    public void equip(CosmeticProfile profile) { }

    @Override
    public void unequip(CosmeticProfile profile) {
        stopSession(profile, EmoteStopReason.PROFILE_UNEQUIP);
    }

    /**
     * Fire-and-forget form of tryPlayEmote that discards the result.
     */
    public void playEmote(final CosmeticProfile profile) {
        tryPlayEmote(profile);
    }

    /**
     * Checks run in order: profile, online player, an already-running session, an equipped emote,
     * then ModelEngine. The first failure decides the result. Any failure after an Emote is
     * identified unequips it through failStart.
     */
    public EmoteStartResult tryPlayEmote(final CosmeticProfile profile) {
        if (profile == null) return EmoteStartResult.NO_PROFILE;
        if (profile.getPlayer() == null) return EmoteStartResult.NO_PLAYER;
        if (ticking.containsKey(profile.getPlayer().getUniqueId())) return EmoteStartResult.ALREADY_PLAYING;
        Optional<EquippedCosmetic> maybeEquipped = profile.getEquipped(Emote.class);
        if (maybeEquipped.isEmpty()) return EmoteStartResult.NO_EMOTE_EQUIPPED;

        Cosmetic cosmetic = maybeEquipped.get().getCosmetic();
        if (cosmetic instanceof Emote emote) {
            if (!Bukkit.getPluginManager().isPluginEnabled("ModelEngine")) {
                return failStart(profile, emote, EmoteStartResult.MODEL_ENGINE_MISSING);
            }

            final PlayerAnimationSession session = new PlayerAnimationSession(this, profile, emote);
            // The session is registered before start, so a second play attempt made during start
            // already sees ALREADY_PLAYING.
            ticking.put(profile.getPlayer().getUniqueId(), session);
            final EmoteStartResult result = session.start();
            if (!result.isSuccess()) {
                // The two-argument remove deletes the entry only if it still maps to this session,
                // so a session that replaced it is left alone.
                ticking.remove(profile.getPlayer().getUniqueId(), session);
                return failStart(profile, emote, result);
            }
            return result;
        }
        // Reached when the equipped cosmetic is not an Emote instance.
        return EmoteStartResult.NO_EMOTE_EQUIPPED;
    }


    public void stopEmote(final CosmeticProfile profile) {
        stopSession(profile, EmoteStopReason.PROFILE_UNEQUIP);
    }

    void stopSession(final CosmeticProfile profile, EmoteStopReason reason) {
        if (profile == null || profile.getPlayer() == null) return;

        // Removing before stopping means a repeated call finds nothing and does not stop the
        // session twice.
        PlayerAnimationSession session = ticking.remove(profile.getPlayer().getUniqueId());
        if (session != null) session.stop(reason);
    }

    private void requestStop(final Player player, EmoteStopReason reason) {
        PlayerAnimationSession session = ticking.get(player.getUniqueId());
        if (session != null) session.requestStop(reason);
    }

    private EmoteStartResult failStart(final CosmeticProfile profile, final Emote emote, final EmoteStartResult result) {
        // Unequips only if this emote is still the one equipped. A null emote leaves the profile
        // untouched.
        if (emote != null && profile.isEquipped(emote)) profile.unequip(emote);
        return result;
    }
}
