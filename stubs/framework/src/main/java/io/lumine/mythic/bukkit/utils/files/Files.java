// Stand-in for the framework plug-in's file helpers: finding YAML files under a folder.
package io.lumine.mythic.bukkit.utils.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * File helpers.
 */
public final class Files {

    private Files() {
    }

    /**
     * Every .yml/.yaml file under the folder, subfolders included, in name order; empty when the
     * folder does not exist.
     */
    public static Collection<File> getAllYaml(String folderPath) {
        List<File> result = new ArrayList<>();
        collect(new File(folderPath), result);
        return result;
    }

    private static void collect(File folder, List<File> result) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children, (left, right) -> left.getName().compareToIgnoreCase(right.getName()));
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, result);
                continue;
            }
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".yml") || name.endsWith(".yaml")) {
                result.add(child);
            }
        }
    }
}
