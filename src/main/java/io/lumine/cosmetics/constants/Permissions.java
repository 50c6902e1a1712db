/*
 * Holds permission node strings for commands, with reload nested under the admin node, and a
 * prefix ending in a dot for nodes built by appending a suffix.
 */
package io.lumine.cosmetics.constants;

public class Permissions {

    public static final String COSMETIC_PERMISSION_PREFIX = "mythiccosmetics.cosmetic.";

    public static final String COMMAND_BASE = "mythiccosmetics.command.base";
    public static final String COMMAND_SPRAY = "mythiccosmetics.command.spray";
    public static final String COMMAND_EMOTES = "mythiccosmetics.command.emotes";
    public static final String COMMAND_ADMIN = "mythiccosmetics.command.admin";
    public static final String COMMAND_RELOAD = "mythiccosmetics.command.admin.reload";
}
