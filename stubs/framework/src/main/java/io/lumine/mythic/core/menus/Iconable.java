// Stand-in for the framework plug-in's listable-in-a-menu contract: something that gives its own menu icon.
package io.lumine.mythic.core.menus;

import io.lumine.mythic.bukkit.utils.menu.Icon;

/**
 * Something shown as an entry of a paged menu.
 */
public interface Iconable {

    Icon<?> getIcon();
}
