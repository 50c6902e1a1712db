// Stand-in for the Paper API: a plug-in's name, version and main class.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getName();

    String getVersion();

    String getDescription();

    default String getDisplayName() {
        return getName() + " v" + getVersion();
    }
}
