/*
 * Runs one of four reinstall actions, chosen by the Target given at construction. The same Target
 * also supplies the command name. Each configuration reinstall method returns how many files it
 * replaced, and that count is put into a success message that ends with a reload hint. An
 * IllegalStateException from any method is turned into an error message instead.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class ReinstallInstallationCommand extends Command<MCCosmeticsPlugin> {

    /**
     * This is fixed per instance and decides both the subcommand token and which reinstall methods
     * run.
     */
    private final Target target;

    public ReinstallInstallationCommand(Command<MCCosmeticsPlugin> parent, Target target) {
        super(parent);
        this.target = target;
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        try {
            // A switch expression over an enum must be exhaustive, so adding a Target constant
            // without a matching case is a compile error.
            String message = switch (target) {
                case ASSETS -> {
                    int copied = getPlugin().getConfiguration().reinstallInternalAssets();
                    yield "Reinstalled internal assets. Replaced " + copied + " bundled files on disk.";
                }
                case CONFIGS -> {
                    int copied = getPlugin().getConfiguration().reinstallConfigFiles();
                    yield "Reinstalled bundled config and menu files. Replaced " + copied + " files on disk.";
                }
                case EXAMPLES -> {
                    int copied = getPlugin().getConfiguration().reinstallExamplePackFiles();
                    yield "Reinstalled bundled example pack files. Replaced " + copied + " files on disk.";
                }
                // The three methods run in a fixed order: assets, configs, then examples. If
                // configs throws, the assets are already replaced on disk but no success message
                // is sent. With counts 5, 3 and 2, the message reads "Replaced 10 files on disk (5
                // assets, 3 configs, 2 examples)."
                case ALL -> {
                    int assetFiles = getPlugin().getConfiguration().reinstallInternalAssets();
                    int configFiles = getPlugin().getConfiguration().reinstallConfigFiles();
                    int exampleFiles = getPlugin().getConfiguration().reinstallExamplePackFiles();
                    yield "Reinstalled all bundled installation files. Replaced "
                            + (assetFiles + configFiles + exampleFiles)
                            + " files on disk ("
                            + assetFiles + " assets, "
                            + configFiles + " configs, "
                            + exampleFiles + " examples).";
                }
            };

            // The reload hint is appended to every success, because these methods only write
            // files.
            CommandHelper.sendSuccess(sender, message + " Run /myc reload to apply config and menu changes.");
        } catch (IllegalStateException ex) {
            // Only IllegalStateException is caught here, so other exceptions propagate. If the
            // exception has no message, fixed fallback text is sent instead.
            CommandHelper.sendError(sender, ex.getMessage() == null ? "Could not reinstall bundled files." : ex.getMessage());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return target.commandName;
    }

    /**
     * Each constant's commandName is the token that getName returns, so an instance answers to
     * "assets", "configs", "examples" or "all".
     */
    enum Target {
        ASSETS("assets"),
        CONFIGS("configs"),
        EXAMPLES("examples"),
        ALL("all");

        private final String commandName;

        Target(String commandName) {
            this.commandName = commandName;
        }
    }
}
