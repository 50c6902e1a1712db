/*
 * Acts as the "reinstall" parent command. The constructor registers one
 * ReinstallInstallationCommand for each Target constant, and that Target gives each child both its
 * name and its action. The handler itself sends fixed help lines describing the four actions.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class ReinstallUtilitiesCommand extends Command<MCCosmeticsPlugin> {

    public ReinstallUtilitiesCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);

        // The four children share one class and differ only in Target. A new Target needs its own
        // registration here, or it can never be invoked.
        addSubCommands(
            new ReinstallInstallationCommand(this, ReinstallInstallationCommand.Target.ASSETS),
            new ReinstallInstallationCommand(this, ReinstallInstallationCommand.Target.CONFIGS),
            new ReinstallInstallationCommand(this, ReinstallInstallationCommand.Target.EXAMPLES),
            new ReinstallInstallationCommand(this, ReinstallInstallationCommand.Target.ALL)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // These help lines are literal strings, not MCCLang keys, so they are not translated.
        // Text.parse converts their & formatting codes into components, and each line's text must
        // match the token of its Target.
        Component[] msg = new Component[] {
            Text.parse("&e/myc &autilities reinstall assets &7► &7&oForce-copy the .internal pack files"),
            Text.parse("&e/myc &autilities reinstall configs &7► &7&oForce-copy bundled config and menu files"),
            Text.parse("&e/myc &autilities reinstall examples &7► &7&oForce-copy the bundled example pack files"),
            Text.parse("&e/myc &autilities reinstall all &7► &7&oRun all reinstall actions")
        };
        CommandHelper.sendCommandMessage(sender, msg);
        // Returns handled after sending help, with no argument checks.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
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
        return "reinstall";
    }
}
