/*
 * Lists every registered shop bundle, sorted by id without regard to case, under a header giving
 * the total count. Each bundle gets one line with its price, its rarity key, the number of content
 * keys (types) and the size of its getAllCosmetics collection. The command takes no arguments and
 * offers no completions.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.shops.ShopBundle;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class BundleListShopCommand extends Command<MCCosmeticsPlugin> {

    public BundleListShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        List<Component> lines = new ArrayList<>();
        // Ignoring case puts "apple" before "Banana", where a plain compareTo would put "Banana"
        // first because upper-case letters sort lower.
        List<ShopBundle> bundles = getPlugin().getShopBundles().getAllBundles().stream()
                .sorted((a, b) -> a.getId().compareToIgnoreCase(b.getId()))
                .toList();

        // The header is added before the loop, so an empty registry still prints "Bundles: 0" with
        // nothing under it.
        lines.add(Text.parse("<yellow>Bundles: <white>" + bundles.size()));
        for (ShopBundle bundle : bundles) {
            int typeCount = bundle.getContents().size();
            int cosmeticCount = bundle.getAllCosmetics().size();
            lines.add(Text.parse("<gray>- <white>" + bundle.getId() + " <dark_gray>(price=" + bundle.getPrice() + ", rarity=" + bundle.getRarityKey() + ", types=" + typeCount + ", cosmetics=" + cosmeticCount + ")"));
        }

        CommandHelper.sendCommandMessage(sender, lines.toArray(Component[]::new));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return List.of();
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
        return "bundlelist";
    }
}
