// Stand-in for the Paper API: the host's command map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Commands by lower-case label: name, aliases and "prefix:name"; a taken label is kept by the first. */
public class SimpleCommandMap implements CommandMap {

    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public synchronized boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        // Each key keeps its first command here; Paper overwrites the prefixed key and removes
        // clashing aliases from the command's active aliases.
        boolean registered = knownCommands.putIfAbsent(label, command) == null;
        knownCommands.putIfAbsent(prefix + ":" + label, command);
        for (String alias : command.getAliases()) {
            String a = alias.toLowerCase(Locale.ROOT).trim();
            knownCommands.putIfAbsent(a, command);
            knownCommands.putIfAbsent(prefix + ":" + a, command);
        }
        if (!registered) {
            command.setLabel(prefix + ":" + label);
        }
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String cmdLine) throws CommandException {
        String line = cmdLine.startsWith("/") ? cmdLine.substring(1) : cmdLine;
        String[] split = line.split(" ", -1);
        if (split.length == 0 || split[0].isEmpty()) {
            return false;
        }
        Command target = getCommand(split[0]);
        if (target == null) {
            return false;
        }
        String[] args = new String[split.length - 1];
        System.arraycopy(split, 1, args, 0, args.length);
        // Passes the label with its case as typed; Paper lower-cases it first.
        target.execute(sender, split[0], args);
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    public synchronized Collection<Command> getCommands() {
        return new ArrayList<>(new java.util.LinkedHashSet<>(knownCommands.values()));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String line = cmdLine.startsWith("/") ? cmdLine.substring(1) : cmdLine;
        String[] split = line.split(" ", -1);
        if (split.length <= 1) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Command> e : knownCommands.entrySet()) {
                if (e.getKey().startsWith(split[0].toLowerCase(Locale.ROOT)) && e.getValue().testPermissionSilent(sender)) {
                    // Adds '/' for every sender and keeps map order; Bukkit adds it only for
                    // players and sorts the list case-insensitively.
                    out.add("/" + e.getKey());
                }
            }
            return out;
        }
        Command target = getCommand(split[0]);
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        String[] args = new String[split.length - 1];
        System.arraycopy(split, 1, args, 0, args.length);
        return target.tabComplete(sender, split[0], args);
    }
}
