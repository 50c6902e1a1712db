// Stand-in for the Paper API: a plug-in's name, version and main class.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {

    String getName();

    String getVersion();

    String getMainClass();

    String getDescription();

    List<String> getAuthors();

    default String getDisplayName() {
        return getName() + " v" + getVersion();
    }
}
