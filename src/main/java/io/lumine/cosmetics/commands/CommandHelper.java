package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.config.MCCLang;
import io.lumine.mythic.bukkit.utils.text.Text;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends the plug-in's command output: prefixed success and error lines, and framed blocks of
 * lines between the header and the footer.
 */
public class CommandHelper {

    public static void sendError(CommandSender sender, String message) {
        sender.sendMessage(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_PREFIX) + "<red>" + message));
    }

    public static void sendSuccess(CommandSender sender, String message) {
        sender.sendMessage(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_PREFIX) + "<green>" + message));
    }

    public static void sendCommandMessage(CommandSender sender, Component[] messages) {
        sendCommandMessage(sender, new Component[][] { messages });
    }

    /**
     * Each group of lines is one section; an empty line separates the sections.
     */
    public static void sendCommandMessage(CommandSender sender, Component[][] sections) {
        sender.sendMessage(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_HEADER)));
        for (int i = 0; i < sections.length; i++) {
            if (i > 0) {
                sender.sendMessage(Component.empty());
            }
            for (Component line : sections[i]) {
                sender.sendMessage(line);
            }
        }
        sender.sendMessage(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_FOOTER)));
    }

    /**
     * Asks a player for chat input: the question, then the hint below it.
     */
    public static void sendEditorMessage(Player player, String message, String hint) {
        player.sendMessage(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_PREFIX) + "<yellow>" + message));
        player.sendMessage(Text.parse("<gray>" + hint));
    }
}
