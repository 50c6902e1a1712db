// Stand-in for the framework plug-in's JSON player storage: one Gson file per player.
package io.lumine.mythic.bukkit.utils.storage.players.adapters.file;

import io.lumine.core.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.UUID;

/**
 * Keeps each profile as JSON in getFile(uuid, 0). Transient fields are not stored. A save goes
 * through a temporary file, so a crash never leaves half a file.
 */
public abstract class JsonPlayerStorageAdapter<T extends LuminePlugin, P extends Profile> implements PlayerStorageAdapter<P> {

    protected final T plugin;
    private final Class<P> type;

    public JsonPlayerStorageAdapter(T plugin, Class<P> type) {
        this.plugin = plugin;
        this.type = type;
    }

    /**
     * The file of a player's profile; slot 0 is the main one.
     */
    protected abstract File getFile(String uuid, int slot);

    @Override
    public Optional<P> load(UUID uuid) {
        File file = getFile(uuid.toString(), 0);
        if (!file.isFile()) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return Optional.ofNullable(GsonProvider.standard().fromJson(reader, this.type));
        } catch (Exception ex) {
            Log.error("Could not read profile " + file.getPath() + ": " + ex.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public void save(UUID uuid, P profile) {
        File file = getFile(uuid.toString(), 0);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            File temp = new File(file.getPath() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
                GsonProvider.prettyPrinting().toJson(profile, this.type, writer);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            Log.error("Could not save profile " + file.getPath() + ": " + ex.getMessage());
        }
    }
}
