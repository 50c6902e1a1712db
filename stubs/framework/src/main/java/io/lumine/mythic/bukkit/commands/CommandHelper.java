// Stand-in for the framework plug-in's command message helper: plain, success and error lines.
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.utils.text.Text;

import org.bukkit.command.CommandSender;

/**
 * Sends one formatted line to a sender; the text may use &amp; codes and &lt;tags&gt;.
 */
public class CommandHelper {

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(Text.parse(message));
    }

    public static void sendSuccess(CommandSender sender, String message) {
        sender.sendMessage(Text.parse("<green>" + message));
    }

    public static void sendError(CommandSender sender, String message) {
        sender.sendMessage(Text.parse("<red>" + message));
    }
}
