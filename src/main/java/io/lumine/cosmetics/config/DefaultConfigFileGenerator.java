/*
 * Installs the plugin's bundled defaults from its own jar into the Mythic data folder: the main
 * config file, menu, shop and wardrobe configs, internal pack assets and example packs. Both phase
 * methods go through generateDefaultFiles, which only fills gaps and returns the loaded main
 * config. The reinstall methods overwrite existing files and return how many they wrote. Every
 * copy runs through copyResources or copyResource, and each target directory is first checked or
 * created by ensureDirectory, which throws IllegalStateException when it cannot.
 */
package io.lumine.cosmetics.config;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class DefaultConfigFileGenerator {
    private final MCCosmeticsPlugin plugin;

    public DefaultConfigFileGenerator(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The load phase passes false, so the internal assets, which depend on the Crucible
     * compatibility lookup, are left for the enable phase.
     */
    public MythicConfig generateLoadPhaseFiles() {
        return this.generateDefaultFiles(false);
    }

    public MythicConfig generateEnablePhaseFiles() {
        return this.generateDefaultFiles(true);
    }

    /**
     * Overwrites every bundled file under config/internal into packs/.internal and returns the
     * number written.
     */
    public int reinstallInternalAssets() {
        File packFolder = new File(plugin.getMythicDataFolder(), "packs");
        File internalFolder = new File(packFolder, ".internal");

        this.ensureDirectory(packFolder, "packs directory");
        this.ensureDirectory(internalFolder, "internal pack directory");

        return copyResources("config/internal", internalFolder, "plugin assets", true);
    }

    /**
     * Returns the sum across the main config and three folders: for example, the main config plus
     * 2 menu, 1 shop and 1 wardrobe resource gives 5. A missing main config resource throws, while
     * an empty resource folder just adds 0.
     */
    public int reinstallConfigFiles() {
        File configFile = getConfigFile();
        File configParent = configFile.getParentFile();
        // getParentFile returns null for a path with no parent part, so the check keeps
        // ensureDirectory from receiving null.
        if (configParent != null) {
            this.ensureDirectory(configParent, "main config directory");
        }

        File mythicPluginFolder = plugin.getMythicDataFolder();
        File cosmeticsConfigFolder = new File(mythicPluginFolder, "config/cosmetics");
        File mythicMenuFolder = new File(mythicPluginFolder, "config/cosmetics/menus");
        File shopConfigFolder = new File(cosmeticsConfigFolder, "shops");
        File wardrobeConfigFolder = new File(cosmeticsConfigFolder, "wardrobes");

        this.ensureDirectory(cosmeticsConfigFolder, "cosmetics config directory");
        this.ensureDirectory(mythicMenuFolder, "menu config directory");
        this.ensureDirectory(shopConfigFolder, "shop config directory");
        this.ensureDirectory(wardrobeConfigFolder, "wardrobe config directory");

        int copied = copyResource("config/config-cosmetics.yml", configFile, "main cosmetics configuration", true);
        copied += copyResources("config/cosmetics/menus", mythicMenuFolder, "default menu configuration", true);
        copied += copyResources("config/cosmetics/shops", shopConfigFolder, "cosmetic shop configuration", true);
        copied += copyResources("config/cosmetics/wardrobes", wardrobeConfigFolder, "cosmetic wardrobe configuration", true);
        return copied;
    }

    public int reinstallExamplePackFiles() {
        File packFolder = new File(plugin.getMythicDataFolder(), "packs");
        File demoFolder = new File(packFolder, "ExamplePack_Cosmetics");

        this.ensureDirectory(packFolder, "packs directory");
        this.ensureDirectory(demoFolder, "starter pack directory");

        int copied = copyResources("examples", demoFolder, "starter pack files", true);

        // The premium pack is installed only when isPremium is true, and its count is added to the
        // standard pack's.
        if (MCCosmeticsPlugin.isPremium()) {
            File premiumDemoFolder = new File(packFolder, "ExamplePack_CosmeticsPremium");
            this.ensureDirectory(premiumDemoFolder, "premium starter pack directory");
            copied += copyResources("examples_premium", premiumDemoFolder, "premium starter pack files", true);
        }

        return copied;
    }

    public File getConfigFile() {
        return new File(plugin.getMythicDataFolder(), "config/config-cosmetics.yml");
    }

    private MythicConfig generateDefaultFiles(boolean includeServerDependencies) {
        File configFile = getConfigFile();
        // A zero-length file is treated like a missing one and replaced before it is parsed.
        if (!configFile.exists() || configFile.length() == 0L) {
            copyResource("config/config-cosmetics.yml", configFile, "main cosmetics configuration", true);
        }

        MythicConfigImpl config = new MythicConfigImpl(configFile);
        File mythicPluginFolder = plugin.getMythicDataFolder();
        File mythicMenuFolder = new File(mythicPluginFolder, "config/cosmetics/menus");
        File legacyMenuFolder = new File(mythicPluginFolder, "config/menus/cosmetics");
        File packFolder = new File(mythicPluginFolder, "packs");
        File internalFolder = new File(packFolder, ".internal");
        File demoFolder = new File(packFolder, "ExamplePack_Cosmetics");
        File premiumDemoFolder = new File(packFolder, "ExamplePack_CosmeticsPremium");
        // Defaults to true when the key is absent, and it gates only the example packs, not menus
        // or internal assets.
        boolean generateDefaultPacks = config.getBoolean("Configuration.General.GenerateDefaultPacks", true);

        // Must run before the menu defaults are copied, because migration returns early once the
        // new menu folder exists, and copying the defaults would create that folder.
        this.migrateLegacyMenuFolder(legacyMenuFolder, mythicMenuFolder);

        this.copyResourcesIfMissing("config/cosmetics/menus", mythicMenuFolder, "default menu configuration");
        if (includeServerDependencies && MythicBukkit.inst().getCompatibility().getCrucible().isPresent()) {
            this.copyResourcesIfMissing("config/internal", internalFolder, "plugin assets");
        }
        this.ensureDirectory(packFolder, "packs directory");
        // Only the pack folder's existence is checked, so a file deleted inside an existing pack
        // is not restored, while deleting the whole folder regenerates it on the next run.
        if (generateDefaultPacks && !demoFolder.exists()) {
            Log.info("Generating Starter Pack files...");
            this.ensureDirectory(demoFolder, "starter pack directory");
            this.copyResourcesIfMissing("examples", demoFolder, "starter pack files");
        }
        if (MCCosmeticsPlugin.isPremium() && generateDefaultPacks && !premiumDemoFolder.exists()) {
            Log.info("Generating Premium Starter Pack files...");
            this.ensureDirectory(premiumDemoFolder, "premium starter pack directory");
            this.copyResourcesIfMissing("examples_premium", premiumDemoFolder, "premium starter pack files");
        }

        return config;
    }

    private void copyResourcesIfMissing(String sourceFolder, File targetFolder, String label) {
        this.copyResources(sourceFolder, targetFolder, label, false);
    }

    /**
     * Walks every entry of the plugin jar and copies each file under the prefix to the same
     * relative path under targetFolder, returning the count written. For example, with "examples/"
     * the entry "examples/hats/a.yml" becomes targetFolder/hats/a.yml. Any IOException, including
     * one from opening the jar, is rethrown as IllegalStateException naming the label.
     */
    private int copyResources(String sourceFolder, File targetFolder, String label, boolean replaceExisting) {
        // The slash keeps "examples" from also matching entries such as "examples_premium/...".
        String prefix = sourceFolder.endsWith("/") ? sourceFolder : sourceFolder + "/";
        this.ensureDirectory(targetFolder, label + " directory");
        int copied = 0;

        try (JarFile jarFile = new JarFile(plugin.getJarFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Skips entries outside the prefix, the prefix entry itself and directory entries,
                // which end in "/". Directories are instead created from each file's parent.
                if (!name.startsWith(prefix) || name.length() == prefix.length() || name.endsWith("/")) {
                    continue;
                }

                String relativePath = name.substring(prefix.length());
                File targetFile = new File(targetFolder, relativePath);
                if (targetFile.exists() && !replaceExisting) {
                    continue;
                }

                File parent = targetFile.getParentFile();
                if (parent != null) {
                    this.ensureDirectory(parent, label + " directory");
                }

                // The stream is read by name through getResource, not through the open JarFile. A
                // null stream skips the entry without counting it.
                try (InputStream input = plugin.getResource(name)) {
                    if (input == null) {
                        continue;
                    }

                    // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException if
                    // the file appeared after the exists check, and this surfaces as
                    // IllegalStateException.
                    Files.copy(
                        input,
                        targetFile.toPath(),
                        replaceExisting
                            ? new StandardCopyOption[]{StandardCopyOption.REPLACE_EXISTING}
                            : new StandardCopyOption[0]
                    );
                    copied++;
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Could not install " + label + ".", ex);
        }

        return copied;
    }

    /**
     * Copies one bundled resource and returns 1 if it was written or 0 if an existing file was
     * kept. Unlike copyResources, a missing resource throws.
     */
    private int copyResource(String sourcePath, File targetFile, String label, boolean replaceExisting) {
        File parent = targetFile.getParentFile();
        if (parent != null) {
            this.ensureDirectory(parent, label + " directory");
        }

        if (targetFile.exists() && !replaceExisting) {
            return 0;
        }

        try (InputStream input = plugin.getResource(sourcePath)) {
            if (input == null) {
                throw new IllegalStateException("Bundled resource '" + sourcePath + "' was not found.");
            }

            Files.copy(
                input,
                targetFile.toPath(),
                replaceExisting
                    ? new StandardCopyOption[]{StandardCopyOption.REPLACE_EXISTING}
                    : new StandardCopyOption[0]
            );
            return 1;
        } catch (IOException ex) {
            throw new IllegalStateException("Could not install " + label + ".", ex);
        }
    }

    /**
     * Accepts an existing directory, creates a missing one together with its parents, and throws
     * when the path is a regular file or mkdirs returns false.
     */
    private void ensureDirectory(File directory, String label) {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IllegalStateException("Could not install " + label + " because '" + directory.getPath() + "' is not a directory.");
            }

            return;
        }

        if (!directory.mkdirs()) {
            throw new IllegalStateException("Could not create " + label + " at '" + directory.getPath() + "'.");
        }
    }

    /**
     * Copies the legacy menu files without deleting the source, and only when the legacy path is a
     * directory and the new folder does not exist yet. On IOException only a warning is logged.
     * Any files already copied stay in place, and because the new folder now exists, later runs
     * skip migration.
     */
    private void migrateLegacyMenuFolder(File legacyFolder, File newFolder) {
        if (!legacyFolder.isDirectory() || newFolder.exists()) {
            return;
        }

        try {
            this.copyDirectoryContents(legacyFolder.toPath(), newFolder.toPath());
            Log.info("Migrated legacy cosmetic menu config files into MythicMobs/config/cosmetics/menus.");
        } catch (IOException ex) {
            Log.warn("Could not migrate legacy cosmetic menu config files from '" + legacyFolder.getPath() + "'.");
        }
    }

    /**
     * Recursively recreates the source tree under the target. Files.copy is called without
     * options, so an existing target file raises FileAlreadyExistsException, which ends the copy.
     */
    private void copyDirectoryContents(Path sourceDirectory, Path targetDirectory) throws IOException {
        Files.createDirectories(targetDirectory);

        // try-with-resources closes the Files.list stream, and toList reads all children before
        // any recursion starts.
        try (Stream<Path> children = Files.list(sourceDirectory)) {
            for (Path child : children.toList()) {
                Path target = targetDirectory.resolve(child.getFileName());
                if (Files.isDirectory(child)) {
                    copyDirectoryContents(child, target);
                    continue;
                }

                Path parent = target.getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }

                Files.copy(child, target);
            }
        }
    }
}
