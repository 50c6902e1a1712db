/*
 * Prints a detail sheet for one shop bundle named by the first argument. The sheet shows its id,
 * display, price, rarity key, weight and categories, then one line per content entry listing the
 * cosmetic ids under that key. Lookup goes through the plugin's bundle registry and returns an
 * Optional, so a missing or misspelled id ends with a not-found error. Tab completion offers the
 * registered bundle ids for the first argument only.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ShopBundle;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class BundleInfoShopCommand extends Command<MCCosmeticsPlugin> {

    public BundleInfoShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // With no arguments there is nothing to look up, so the syntax message is shown and the
        // method stops.
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_BUNDLE_SHOP_SYNTAX));
            return true;
        }

        Optional<ShopBundle> maybeBundle = getPlugin().getShopBundles().getBundle(args[0]);
        if (maybeBundle.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_INFO_BUNDLE_SHOP_NOT_FOUND, args[0]));
            return true;
        }

        ShopBundle bundle = maybeBundle.get();
        List<Component> lines = new ArrayList<>();
        lines.add(Text.parse("<yellow>Bundle: <white>" + bundle.getId()));
        lines.add(Text.parse("<gray>Display: <white>" + bundle.getDisplay()));
        lines.add(Text.parse("<gray>Price: <white>" + bundle.getPrice()));
        lines.add(Text.parse("<gray>Rarity: <white>" + bundle.getRarityKey()));
        lines.add(Text.parse("<gray>Weight: <white>" + bundle.getWeight()));
        // An empty category collection prints "none" instead of a blank. Otherwise, for example,
        // categories hats and capes print as "hats, capes".
        lines.add(Text.parse("<gray>Categories: <white>" + (bundle.getCategories().isEmpty() ? "none" : String.join(", ", bundle.getCategories()))));
        lines.add(Text.parse("<gray>Contents:"));

        // One output line per content key; a key whose cosmetics have ids a and b prints as "-
        // key: a, b".
        for (Map.Entry<String, List<Cosmetic>> entry : bundle.getContents().entrySet()) {
            List<String> cosmetics = entry.getValue().stream().map(cosmetic -> cosmetic.getId()).toList();
            lines.add(Text.parse("<dark_gray>- <white>" + entry.getKey() + "<gray>: <white>" + String.join(", ", cosmetics)));
        }

        CommandHelper.sendCommandMessage(sender, lines.toArray(Component[]::new));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopBundles().getAllBundles().stream()
                    .map(bundle -> bundle.getId())
                    .toList();
            // copyPartialMatches keeps the ids that start with the typed text, ignoring case, and
            // adds them to the fresh list it returns.
            return StringUtil.copyPartialMatches(args[0], ids, new ArrayList<>());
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
        return "bundleinfo";
    }
}
