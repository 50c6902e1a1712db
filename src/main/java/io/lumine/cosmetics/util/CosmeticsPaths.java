/*
 * Works out where cosmetics data lives inside the Mythic data folder and moves data there from
 * older locations. The constructor fixes three folders: the plugin folder, the resolved Mythic
 * folder and, when a relative Mythic path would also name a folder nested inside the plugin
 * folder, that nested folder. migrateLegacyData merges the plugin's own data folders and the
 * nested folder's cosmetics data into data/cosmetics without overwriting existing files. It then
 * deletes source directories that were left empty.
 */
package io.lumine.cosmetics.util;

import io.lumine.mythic.bukkit.utils.logging.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class CosmeticsPaths {

	private final File pluginDataFolder;
	private final File mythicDataFolder;
	/**
	 * Set only when the Mythic folder was given as a relative path and resolving it inside the
	 * plugin folder gives a different place than the main Mythic folder.
	 */
	private final File nestedRelativeMythicDataFolder;

	public CosmeticsPaths(File pluginDataFolder, File mythicDataFolder) {
		this.pluginDataFolder = pluginDataFolder.getAbsoluteFile();
		// Must run before the nested lookup, because that lookup compares against this field.
		this.mythicDataFolder = resolveMythicDataFolder(this.pluginDataFolder, mythicDataFolder);
		this.nestedRelativeMythicDataFolder = resolveNestedRelativeMythicDataFolder(this.pluginDataFolder, mythicDataFolder);
	}

	public File getMythicDataFolder() {
		return mythicDataFolder;
	}

	public File getMythicPacksFolder() {
		return new File(mythicDataFolder, "packs");
	}

	public Collection<File> getPackFolders() {
		var packsFolder = getMythicPacksFolder();
		if (!packsFolder.isDirectory()) {
			return Collections.emptyList();
		}

		var children = packsFolder.listFiles(File::isDirectory);
		if (children == null || children.length == 0) {
			return Collections.emptyList();
		}

		// Sorted by name, ignoring case, so pack order does not depend on the order in which the
		// file system lists folders.
		Arrays.sort(children, (left, right) -> left.getName().compareToIgnoreCase(right.getName()));
		return Arrays.asList(children);
	}

	public File getCosmeticsDataFolder() {
		return new File(new File(mythicDataFolder, "data"), "cosmetics");
	}

	public File getCosmeticsPlayerDataFolder() {
		return new File(getCosmeticsDataFolder(), "players");
	}

	public File getLegacyDataFolder() {
		return new File(pluginDataFolder, "data");
	}

	public File getLegacyCosmeticsDataFolder() {
		return new File(getLegacyDataFolder(), "cosmetics");
	}

	public File getLegacyPlayerDataFolder() {
		return new File(getLegacyDataFolder(), "players");
	}

	public void migrateLegacyData() {
		// Each move returns how many files were actually moved. Legacy players files go to
		// data/cosmetics/players, and .json files at the top of the legacy data folder go to
		// data/cosmetics itself.
		int migratedCosmeticsData = moveDirectoryContents(getLegacyCosmeticsDataFolder().toPath(), getCosmeticsDataFolder().toPath());
		int migratedPlayerData = moveDirectoryContents(getLegacyPlayerDataFolder().toPath(), getCosmeticsPlayerDataFolder().toPath());
		int migratedJsonData = moveRootJsonFiles(getLegacyDataFolder().toPath(), getCosmeticsDataFolder().toPath());
		int migratedNestedData = nestedRelativeMythicDataFolder == null
				? 0
				: moveDirectoryContents(getNestedRelativeCosmeticsDataFolder().toPath(), getCosmeticsDataFolder().toPath());

		if (migratedCosmeticsData > 0) {
			Log.info("Migrated " + migratedCosmeticsData + " legacy cosmetic data file(s) into MythicMobs/data/cosmetics.");
		}
		if (migratedPlayerData > 0) {
			Log.info("Migrated " + migratedPlayerData + " legacy cosmetic player data file(s) into MythicMobs/data/cosmetics/players.");
		}
		if (migratedJsonData > 0) {
			Log.info("Migrated " + migratedJsonData + " legacy cosmetic JSON data file(s) into MythicMobs/data/cosmetics.");
		}
		if (migratedNestedData > 0) {
			Log.info("Migrated " + migratedNestedData + " cosmetic data file(s) from a nested relative MythicMobs path into MythicMobs/data/cosmetics.");
		}

		// Pruning runs after all moves and removes only directories that ended up empty, so files
		// that were skipped keep their folders.
		pruneEmptyLegacyDataDirectories();
		pruneEmptyNestedRelativeDataDirectories();
	}

	public void ensureDataDirectories() {
		try {
			// Creating the players folder also creates data/cosmetics above it. A failure here is
			// fatal and is rethrown as an IllegalStateException.
			Files.createDirectories(getCosmeticsPlayerDataFolder().toPath());
		} catch (IOException ex) {
			throw new IllegalStateException("Could not create MythicCosmetics data directories.", ex);
		}
	}

	public void pruneEmptyLegacyDataDirectories() {
		// Works from the deepest folder up, so players and cosmetics are removed before data/ is
		// checked for emptiness.
		pruneEmptyDirectory(getLegacyPlayerDataFolder().toPath());
		pruneEmptyDirectory(getLegacyCosmeticsDataFolder().toPath());
		pruneEmptyDirectory(getLegacyDataFolder().toPath());
	}

	private File getNestedRelativeCosmeticsDataFolder() {
		if (nestedRelativeMythicDataFolder == null) {
			return new File(pluginDataFolder, ".missing-nested-mythic-data");
		}
		return new File(new File(nestedRelativeMythicDataFolder, "data"), "cosmetics");
	}

	private void pruneEmptyNestedRelativeDataDirectories() {
		if (nestedRelativeMythicDataFolder == null) {
			return;
		}

		var nestedDataFolder = new File(nestedRelativeMythicDataFolder, "data");
		// Uses the same deepest-first order and ends with the nested Mythic folder itself, which
		// is removed only if migration left it empty.
		pruneEmptyDirectory(new File(getNestedRelativeCosmeticsDataFolder(), "players").toPath());
		pruneEmptyDirectory(getNestedRelativeCosmeticsDataFolder().toPath());
		pruneEmptyDirectory(nestedDataFolder.toPath());
		pruneEmptyDirectory(nestedRelativeMythicDataFolder.toPath());
	}

	/**
	 * Counts moved files, not directories. A missing source returns 0, and a listing error is
	 * logged and also returns 0.
	 */
	private int moveDirectoryContents(java.nio.file.Path sourceDirectory, java.nio.file.Path targetDirectory) {
		if (!Files.isDirectory(sourceDirectory)) {
			return 0;
		}

		try {
			Files.createDirectories(targetDirectory);
			int moved = 0;
			try (var children = Files.list(sourceDirectory)) {
				for (var child : children.toList()) {
					moved += movePathIfMissing(child, targetDirectory.resolve(child.getFileName()));
				}
			}
			pruneEmptyDirectory(sourceDirectory);
			return moved;
		} catch (IOException ex) {
			Log.warn("Could not migrate legacy cosmetic data from '" + sourceDirectory + "'.");
			return 0;
		}
	}

	private int moveRootJsonFiles(java.nio.file.Path sourceDirectory, java.nio.file.Path targetDirectory) {
		if (!Files.isDirectory(sourceDirectory)) {
			return 0;
		}

		try {
			Files.createDirectories(targetDirectory);
			int moved = 0;
			try (var children = Files.list(sourceDirectory)) {
				for (var child : children.toList()) {
					// Moves only regular files directly inside the source whose names end in .json
					// in any case, e.g. Data.JSON. Subfolders are left for the other moves.
					if (!Files.isRegularFile(child)) {
						continue;
					}

					var fileName = child.getFileName().toString().toLowerCase(Locale.ROOT);
					if (!fileName.endsWith(".json")) {
						continue;
					}

					moved += movePathIfMissing(child, targetDirectory.resolve(child.getFileName()));
				}
			}
			pruneEmptyDirectory(sourceDirectory);
			return moved;
		} catch (IOException ex) {
			Log.warn("Could not migrate legacy cosmetic JSON data from '" + sourceDirectory + "'.");
			return 0;
		}
	}

	private int movePathIfMissing(java.nio.file.Path source, java.nio.file.Path target) {
		try {
			// Directories are merged entry by entry rather than moved whole, so an existing target
			// directory keeps its files and gains the missing ones. For example, moving a/x.json
			// and a/y.json into a target that already holds a/x.json moves only y.json and counts
			// 1.
			if (Files.isDirectory(source)) {
				Files.createDirectories(target);
				int moved = 0;
				try (var children = Files.list(source)) {
					for (var child : children.toList()) {
						moved += movePathIfMissing(child, target.resolve(child.getFileName()));
					}
				}
				pruneEmptyDirectory(source);
				return moved;
			}

			// An existing target wins: the source file stays where it is and counts 0, which also
			// keeps its folder from being pruned.
			if (Files.exists(target)) {
				return 0;
			}

			java.nio.file.Path parent = target.getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
			// A failure here is logged for this file only, and the recursion goes on with the
			// remaining entries.
			Files.move(source, target);
			return 1;
		} catch (IOException ex) {
			Log.warn("Could not migrate legacy cosmetic data file '" + source + "'.");
			return 0;
		}
	}

	/**
	 * Deletes a directory only when it has no entries at all, and never recursively. Errors while
	 * listing or deleting are ignored, and the directory stays.
	 */
	private void pruneEmptyDirectory(java.nio.file.Path directory) {
		if (!Files.isDirectory(directory)) {
			return;
		}

		try (var children = Files.list(directory)) {
			if (children.findAny().isPresent()) {
				return;
			}
		} catch (IOException ignored) {
			return;
		}

		try {
			Files.deleteIfExists(directory);
		} catch (IOException ignored) {
		}
	}

	private File resolveMythicDataFolder(File pluginDataFolder, File mythicDataFolder) {
		// An absolute path is used as it is. A relative path is resolved by its last name beside
		// the plugin folder, e.g. plugin folder /srv/plugins/MythicCosmetics with MythicMobs gives
		// /srv/plugins/MythicMobs.
		if (mythicDataFolder.isAbsolute()) {
			return mythicDataFolder.getAbsoluteFile();
		}

		var pluginsFolder = pluginDataFolder.getParentFile();
		if (pluginsFolder == null) {
			// With no parent folder, the relative path is resolved against the working directory.
			return mythicDataFolder.getAbsoluteFile();
		}

		return new File(pluginsFolder, mythicDataFolder.getName()).getAbsoluteFile();
	}

	private File resolveNestedRelativeMythicDataFolder(File pluginDataFolder, File mythicDataFolder) {
		if (mythicDataFolder.isAbsolute()) {
			return null;
		}

		// Resolving the same relative path inside the plugin folder gives the nested location that
		// migrateLegacyData also empties, e.g. /srv/plugins/MythicCosmetics/MythicMobs. It is null
		// when this matches the main Mythic folder.
		var nestedFolder = new File(pluginDataFolder, mythicDataFolder.getPath()).getAbsoluteFile();
		if (nestedFolder.equals(this.mythicDataFolder)) {
			return null;
		}
		return nestedFolder;
	}
}
