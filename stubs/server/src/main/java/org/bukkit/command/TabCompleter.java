// Stand-in for the Paper API: completes a command's arguments.
package org.bukkit.command;

import java.util.List;

@FunctionalInterface
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
