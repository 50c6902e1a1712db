/*
 * Admin subcommand that splits the plugin.yml version at its first dash into a version and a
 * build, decides from the build whether this is a dev build, and sends six localized lines. They
 * give the version, the build, the dev flag, the premium flag, the server's Minecraft version and
 * the supported versions joined by commas. It takes no arguments, offers no completions and works
 * from the console.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.nms.VolatileCodeHandler;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Shows the plug-in's version and build from plugin.yml, the edition, the server's version and
 * the versions this build supports.
 */
public class VersionCommand extends Command<MCCosmeticsPlugin> {

    public VersionCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        String version = getPlugin().getDescription().getVersion();
        // plugin.yml's version reads "<version>-<build>"; a build of "local" or "SNAPSHOT" is a dev build.
        int dash = version.indexOf('-');
        // With no dash the build is empty; e.g. "2.1.0-SNAPSHOT" gives version "2.1.0" and build
        // "SNAPSHOT", while "2.1.0" gives build "".
        String build = dash < 0 ? "" : version.substring(dash + 1);
        // An empty build counts as a dev build, as does "local" in any case; "SNAPSHOT" is matched
        // case-sensitively anywhere in the build, so "b42" is not a dev build.
        boolean devBuild = build.isEmpty() || build.equalsIgnoreCase("local") || build.contains("SNAPSHOT");

        // Each language string gets its value filled in by MCCLang before Text.parse turns it into
        // a component, so the strings may carry formatting.
        CommandHelper.sendCommandMessage(sender, new Component[] {
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_VERSION_PLUGIN_VERSION, dash < 0 ? version : version.substring(0, dash))),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_VERSION_PLUGIN_BUILD, build)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_VERSION_DEV_BUILD, devBuild)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_VERSION_PREMIUM, MCCosmeticsPlugin.isPremium())),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_VERSION_SERVER_VERSION, Bukkit.getMinecraftVersion())),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_VERSION_SUPPORTED, String.join(", ", VolatileCodeHandler.SUPPORTED_VERSIONS)))});
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "version";
    }
}
