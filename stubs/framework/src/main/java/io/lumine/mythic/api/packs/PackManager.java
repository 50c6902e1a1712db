// Stand-in for the framework plug-in's pack manager: finds the pack folders and keeps one Pack per folder.
package io.lumine.mythic.api.packs;

import io.lumine.mythic.bukkit.utils.logging.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every folder in &lt;framework data folder&gt;/packs is a pack; ".internal" is the internals pack,
 * created when missing. The folder is looked at again on every getPacks(), so packs written by
 * other plug-ins after the framework started are found too.
 */
public class PackManager {

    public static final String INTERNALS = ".internal";

    private final File packsFolder;
    private final Map<String, Pack> packs = new LinkedHashMap<>();

    public PackManager(File dataFolder) {
        this.packsFolder = new File(dataFolder, "packs");
    }

    /**
     * Reads the packs folder; answers how many packs there are.
     */
    public synchronized int loadPacks() {
        File internals = new File(this.packsFolder, INTERNALS);
        if (!internals.isDirectory() && !internals.mkdirs()) {
            Log.warn("Could not create " + internals);
        }
        File[] folders = this.packsFolder.listFiles(File::isDirectory);
        if (folders == null) {
            folders = new File[0];
        }
        Arrays.sort(folders, (left, right) -> left.getName().compareToIgnoreCase(right.getName()));
        Map<String, Pack> found = new LinkedHashMap<>();
        for (File folder : folders) {
            Pack pack = this.packs.get(folder.getName());
            found.put(folder.getName(), pack != null ? pack : new Pack(folder));
        }
        this.packs.clear();
        this.packs.putAll(found);
        return this.packs.size();
    }

    /**
     * Every pack, the internals pack included, by folder name ignoring case.
     */
    public synchronized Collection<Pack> getPacks() {
        loadPacks();
        return new ArrayList<>(this.packs.values());
    }

    public synchronized Pack getInternalsPack() {
        Pack internals = this.packs.get(INTERNALS);
        if (internals == null) {
            loadPacks();
            internals = this.packs.get(INTERNALS);
        }
        return internals != null ? internals : new Pack(new File(this.packsFolder, INTERNALS));
    }
}
