/*
 * Parent for utility subcommands, holding a ReinstallUtilitiesCommand as its only child. A bare
 * call prints one usage line for the reinstall form and its four targets.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class UtilitiesCommand extends Command<MCCosmeticsPlugin> {

    public UtilitiesCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
        addSubCommands(
                new ReinstallUtilitiesCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The help line is a literal with ampersand colour codes parsed by Text.parse, not an
        // MCCLang entry like the stock help, so editing the language file does not change it.
        CommandHelper.sendCommandMessage(sender, new Component[] {
                Text.parse("&e/myc &autilities reinstall <assets|configs|examples|all> &7► &7&oForce reinstall bundled installation files")});
        return true;
    }

    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, String[] args) {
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
        return "utilities";
    }
}
