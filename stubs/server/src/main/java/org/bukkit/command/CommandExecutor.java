// Stand-in for the Paper API: runs a command.
package org.bukkit.command;

@FunctionalInterface
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
