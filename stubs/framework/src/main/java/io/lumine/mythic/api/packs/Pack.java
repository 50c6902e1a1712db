// Stand-in for the framework plug-in's content pack: one folder under the framework's packs folder.
package io.lumine.mythic.api.packs;

import java.io.File;

/**
 * A pack is a folder in &lt;framework data folder&gt;/packs; its name is the folder's name.
 */
public class Pack {

    private final File folder;

    public Pack(File folder) {
        this.folder = folder;
    }

    public String getName() {
        return this.folder.getName();
    }

    public File getFolder() {
        return this.folder;
    }

    /**
     * A file or folder inside the pack (it need not exist).
     */
    public File getPackFolder(String child) {
        return new File(this.folder, child);
    }

    @Override
    public String toString() {
        return "Pack[" + getName() + "]";
    }
}
