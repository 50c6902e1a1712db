// Stand-in for the framework plug-in's command tree: a command with sub-commands, permission and console checks.
package io.lumine.mythic.bukkit.utils.commands;

import io.lumine.mythic.bukkit.commands.CommandHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * One node of a command tree. Running it with arguments first looks for a sub-command whose name
 * or alias equals the first argument (ignoring case) and hands it the remaining arguments;
 * otherwise this command checks the sender's permission and, for a sender that is not a player,
 * whether it is console friendly, then runs onCommand with all the arguments.
 */
public abstract class Command<T> {

    private final T plugin;
    private final List<Command<T>> subCommands = new ArrayList<>();

    public Command(T plugin) {
        this.plugin = plugin;
    }

    public Command(Command<T> parent) {
        this.plugin = parent.getPlugin();
    }

    public T getPlugin() {
        return this.plugin;
    }

    @SafeVarargs
    public final void addSubCommands(Command<T>... commands) {
        this.subCommands.addAll(Arrays.asList(commands));
    }

    public abstract boolean onCommand(CommandSender sender, String[] args);

    public abstract List<String> onTabComplete(CommandSender sender, String[] args);

    /**
     * Permission the sender needs; null or empty means none.
     */
    public abstract String getPermissionNode();

    public abstract boolean isConsoleFriendly();

    /**
     * Name by which the parent finds this command; a root command may answer null.
     */
    public abstract String getName();

    public String[] getAliases() {
        return new String[0];
    }

    /**
     * Runs the command line given to this node.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (args.length > 0) {
            Command<T> sub = findSubCommand(args[0]);
            if (sub != null) {
                return sub.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
            }
        }
        String permission = getPermissionNode();
        if (permission != null && !permission.isEmpty() && !sender.hasPermission(permission)) {
            CommandHelper.sendError(sender, "You do not have permission to use this command.");
            return true;
        }
        if (!(sender instanceof Player) && !isConsoleFriendly()) {
            CommandHelper.sendError(sender, "This command can only be used by a player.");
            return true;
        }
        return onCommand(sender, args);
    }

    /**
     * Completes the last argument: sub-command names the sender may use, then this command's own
     * completions.
     */
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length > 1) {
            Command<T> sub = findSubCommand(args[0]);
            if (sub != null) {
                return sub.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
            }
        }
        String permission = getPermissionNode();
        if (permission != null && !permission.isEmpty() && !sender.hasPermission(permission)) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            for (Command<T> sub : this.subCommands) {
                String name = sub.getName();
                String subPermission = sub.getPermissionNode();
                if (name == null || (subPermission != null && !subPermission.isEmpty() && !sender.hasPermission(subPermission))) {
                    continue;
                }
                if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    result.add(name);
                }
            }
        }
        List<String> own = onTabComplete(sender, args);
        if (own != null) {
            for (String option : own) {
                if (!result.contains(option)) {
                    result.add(option);
                }
            }
        }
        return result;
    }

    private Command<T> findSubCommand(String arg) {
        for (Command<T> sub : this.subCommands) {
            if (arg.equalsIgnoreCase(sub.getName())) {
                return sub;
            }
            for (String alias : sub.getAliases()) {
                if (arg.equalsIgnoreCase(alias)) {
                    return sub;
                }
            }
        }
        return null;
    }
}
