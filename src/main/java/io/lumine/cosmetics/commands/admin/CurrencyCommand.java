/*
 * Changes a player's balance in the plugin's native currency. The first argument picks the
 * operation, the second names an online player and the third is the amount. The checks run in a
 * fixed order: argument count, native currency in use, player found, then amount parses. Only
 * after that is the profile fetched and the currency service called once. Success is reported with
 * the player's name and the balance read back after the change.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.currency.CosmeticCurrencyService;
import io.lumine.cosmetics.currency.CurrencyType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class CurrencyCommand extends Command<MCCosmeticsPlugin> {

    public CurrencyCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CURRENCY_SYNTAX));
            return true;
        }

        // Balances are only edited when the currency service is of NATIVE type; any other type
        // stops here with its own message.
        if (getPlugin().getCurrencyService().getType() != CurrencyType.NATIVE) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.CURRENCY_NATIVE_ONLY));
            return true;
        }

        String mode = args[0].toLowerCase();
        // getPlayerExact needs the full name of an online player, so partial names or offline
        // players count as not found.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_UNLOCK_PLAYER_NOT_FOUND));
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException ignored) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CURRENCY_INVALID_AMOUNT));
            return true;
        }

        Profile profile = getPlugin().getProfiles().getProfile(target);
        CosmeticCurrencyService service = getPlugin().getCurrencyService();

        // Aliases map to three service calls. An unknown mode falls to default and yields false
        // without touching the profile.
        boolean success = switch (mode) {
            case "add", "give" -> service.deposit(profile, amount);
            case "take", "remove", "withdraw" -> service.withdraw(profile, amount);
            case "set" -> service.set(profile, amount);
            default -> false;
        };

        // A false result is split in two. For a known mode such as "take", the service refused the
        // change and the failure message is sent. For an unknown mode such as "foo", the syntax
        // message is sent instead.
        if (!success) {
            if (isValidMode(mode)) {
                CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CURRENCY_FAILED));
            } else {
                CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_CURRENCY_SYNTAX));
            }
            return true;
        }

        CommandHelper.sendSuccess(sender, MCCLang.get(
                MCCLang.LangKey.COMMAND_CURRENCY_SUCCESS,
                target.getName(),
                service.formatWithName(service.getBalance(profile))));
        return true;
    }

    private boolean isValidMode(String mode) {
        return mode.equals("add") || mode.equals("give") || mode.equals("take") || mode.equals("remove") || mode.equals("withdraw") || mode.equals("set");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Only the primary names are suggested; the aliases give, remove and withdraw are
            // still accepted by onCommand.
            return StringUtil.copyPartialMatches(args[0], List.of("add", "take", "set"), new ArrayList<>());
        }

        if (args.length == 2) {
            return StringUtil.copyPartialMatches(args[1], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), new ArrayList<>());
        }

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
        return "currency";
    }
}
