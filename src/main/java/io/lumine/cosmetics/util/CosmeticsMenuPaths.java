/*
 * Builds menu config paths under one folder. The paths are kept without the .yml extension and
 * turned into files with it.
 */
package io.lumine.cosmetics.util;

import java.io.File;
import java.util.Locale;

public final class CosmeticsMenuPaths {
	public static final String MENU_CONFIG_FOLDER = "config/cosmetics/menus";
	public static final String LEGACY_MENU_CONFIG_FOLDER = "config/menus/cosmetics";
	public static final String MENU_RESOURCE_FOLDER = "config/cosmetics/menus";

	private static final String YAML_EXTENSION = ".yml";

	private CosmeticsMenuPaths() {
	}

	public static String menuPath(String fileName) {
		// Strips one trailing .yml, so shop and shop.yml both give config/cosmetics/menus/shop.
		return MENU_CONFIG_FOLDER + "/" + stripYamlExtension(fileName);
	}

	public static String selectionPath(String type) {
		// Locale.ROOT keeps the lower-casing independent of the server's locale, e.g. HAT gives
		// config/cosmetics/menus/selection_hat.
		return menuPath("selection_" + type.toLowerCase(Locale.ROOT));
	}

	public static String categoryPath(String id) {
		return menuPath("category_" + id.toLowerCase(Locale.ROOT));
	}

	public static File menuFile(File mythicDataFolder, String menuPath) {
		// Adds .yml back only if it is missing, and resolves the path against the Mythic data
		// folder.
		return new File(mythicDataFolder, withYamlExtension(menuPath));
	}

	public static String withYamlExtension(String path) {
		return path.endsWith(YAML_EXTENSION) ? path : path + YAML_EXTENSION;
	}

	private static String stripYamlExtension(String path) {
		return path.endsWith(YAML_EXTENSION) ? path.substring(0, path.length() - YAML_EXTENSION.length()) : path;
	}
}
