/*
 * Root admin command whose constructor attaches ten sub-commands, each built with this instance as
 * its parent. Running it with its own arguments only prints a help listing. Most help lines come
 * from language keys, while the utilities line is an inline formatted string. Every node here
 * requires the admin permission and may be run from the console.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.commands.InfoCommand;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class AdminCommand extends Command<MCCosmeticsPlugin> {

    public AdminCommand(MCCosmeticsPlugin plugin) {
        super(plugin);

        addSubCommands(
                new CurrencyCommand(this),
                new InfoCommand(this),
                new ReloadCommand(this),
                new ShopCommand(this),
                new SprayCommand(this),
                new UnlockCommand(this),
                new UnlockRandomCommand(this),
                new UtilitiesCommand(this),
                new VersionCommand(this),
                new WardrobeCommand(this));
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The help array is rebuilt on every call from MCCLang.get, so the text sent is whatever
        // the language lookup returns at that moment.
        Component[] messages = new Component[]{
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_CURRENCY)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_INFO)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_RELOAD)),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_SHOP)),
                Text.parse("&e/myc &autilities reinstall <assets|configs|examples|all> &7► &7&oForce reinstall bundled installation files"),
                Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_ADMIN_HELP_VERSION))};

        // All lines go out through CommandHelper in one call, and the method always returns true.
        CommandHelper.sendCommandMessage(sender, messages);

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
        return null;
    }
}
