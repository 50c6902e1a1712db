package io.lumine.cosmetics.players;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.events.CosmeticPlayerUnloadedEvent;
import io.lumine.cosmetics.storage.StorageDriver;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds the profile of every online player. A profile is read from storage when its player joins
 * (a new one is made for a first join), saved whenever it changes, and saved and dropped when the
 * player quits, after which {@link CosmeticPlayerUnloadedEvent} fires.
 * <p>
 * The storage comes from Configuration.Storage.Driver: the SQL tables for MYSQL and MARIADB (JSON
 * files when the server cannot be reached), else JSON files under data/cosmetics/players.
 */
public class ProfileManager extends ReloadableModule<MCCosmeticsPlugin> {

    private final Map<UUID, Profile> profiles = new ConcurrentHashMap<>();

    @Getter private PlayerStorageAdapter<Profile> adapter;

    public ProfileManager(MCCosmeticsPlugin plugin) {
        super(plugin, false);

        // Joins are handled first so every other listener finds the profile; quits last so they
        // can still read it.
        Events.subscribe(PlayerJoinEvent.class, EventPriority.LOWEST)
                .handler(event -> join(event.getPlayer()))
                .bindWith(plugin);
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR)
                .handler(event -> quit(event.getPlayer()))
                .bindWith(plugin);

        this.start();
    }

    /**
     * Picks the storage and loads the players already online (after a reload or a late start).
     */
    @Override
    public void load(MCCosmeticsPlugin plugin) {
        this.adapter = createAdapter(plugin);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!this.profiles.containsKey(player.getUniqueId())) {
                join(player);
            }
        }
    }

    /**
     * Saves and drops every loaded profile.
     */
    @Override
    public void unload() {
        for (Profile profile : new ArrayList<>(this.profiles.values())) {
            unloadProfile(profile);
        }
        this.profiles.clear();
        if (this.adapter instanceof CosmeticsSqlPlayerStorageAdapter sql) {
            sql.close();
        }
    }

    /**
     * The profile of an online player, read from storage if it is not loaded yet; null for a null
     * or offline player.
     */
    public Profile getProfile(Player player) {
        if (player == null) {
            return null;
        }
        Profile profile = this.profiles.get(player.getUniqueId());
        if (profile == null && player.isOnline()) {
            profile = loadProfile(player);
        }
        return profile;
    }

    /**
     * The player's profile once it is loaded; empty when the player is offline.
     */
    public CompletableFuture<Optional<Profile>> awaitProfile(Player player) {
        return CompletableFuture.completedFuture(Optional.ofNullable(getProfile(player)));
    }

    /**
     * Writes the profile to storage; failures are logged, not thrown.
     */
    public void save(Profile profile) {
        if (profile == null || profile.getUniqueId() == null || this.adapter == null) {
            return;
        }
        try {
            this.adapter.save(profile.getUniqueId(), profile);
        } catch (Exception ex) {
            Log.error("Could not save the cosmetics profile of " + profile.getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Shows again what every loaded player wears, e.g. after the cosmetics reloaded.
     */
    public void showEquipped() {
        for (Profile profile : this.profiles.values()) {
            profile.showEquipped();
        }
    }

    private void join(Player player) {
        Profile profile = getProfile(player);
        if (profile != null) {
            profile.showEquipped();
        }
    }

    private void quit(Player player) {
        Profile profile = this.profiles.remove(player.getUniqueId());
        if (profile != null) {
            unloadProfile(profile);
        }
    }

    private synchronized Profile loadProfile(Player player) {
        Profile loaded = this.profiles.get(player.getUniqueId());
        if (loaded != null) {
            return loaded;
        }
        Profile profile = null;
        if (this.adapter != null) {
            try {
                profile = this.adapter.load(player.getUniqueId()).orElse(null);
            } catch (Exception ex) {
                Log.error("Could not read the cosmetics profile of " + player.getName() + ": " + ex.getMessage());
            }
        }
        if (profile == null) {
            profile = new Profile(player.getUniqueId(), player.getName());
        }
        profile.attach(player.getUniqueId(), player.getName());
        this.profiles.put(player.getUniqueId(), profile);
        return profile;
    }

    private void unloadProfile(Profile profile) {
        save(profile);
        this.profiles.remove(profile.getUniqueId(), profile);
        Bukkit.getPluginManager().callEvent(new CosmeticPlayerUnloadedEvent(profile));
    }

    private PlayerStorageAdapter<Profile> createAdapter(MCCosmeticsPlugin plugin) {
        StorageDriver driver = plugin.getConfiguration().getStorageType();
        if (driver.isSql()) {
            try {
                return new CosmeticsSqlPlayerStorageAdapter(driver.getSqlProvider(), plugin.getConfiguration().getSqlCredentials());
            } catch (Exception ex) {
                Log.error("Could not open the " + driver + " storage: " + ex.getMessage() + "; cosmetics profiles are kept in JSON files.");
                return new CosmeticsJsonPlayerStorageAdapter(plugin);
            }
        }
        if (driver != StorageDriver.JSON) {
            Log.warn("Storage driver " + driver + " is not available; cosmetics profiles are kept in JSON files.");
        }
        return new CosmeticsJsonPlayerStorageAdapter(plugin);
    }
}
