/*
 * Prints a read-only report on one shop group, chosen by the first argument. The report covers the
 * group's refresh schedule, its type, category, cosmetic and bundle filters, its per-type limits
 * and its refresh hologram spot. It then lists every shop assigned to the group with that shop's
 * current offer and effective bundle mode. All data is read from the plugin's shop NPC manager and
 * its settings, and nothing is changed. The lines are collected into a list and sent to the sender
 * in one batch.
 */
package io.lumine.cosmetics.commands.admin;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.shops.ResolvedShopOffer;
import io.lumine.cosmetics.shops.ShopNpcDefinition;
import io.lumine.cosmetics.shops.ShopNpcGroup;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class GroupInfoShopCommand extends Command<MCCosmeticsPlugin> {

    public GroupInfoShopCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Without a group id there is nothing to look up, so only the syntax hint is sent and no
        // report is built.
        if (args.length < 1) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_GROUP_INFO_SHOP_SYNTAX));
            return true;
        }

        // The raw argument is passed as typed; whether the lookup ignores case is decided by
        // getGroup.
        Optional<ShopNpcGroup> maybeGroup = getPlugin().getShopNpcManager().getSettings().getGroup(args[0]);
        if (maybeGroup.isEmpty()) {
            CommandHelper.sendError(sender, MCCLang.get(MCCLang.LangKey.COMMAND_GROUP_INFO_SHOP_NOT_FOUND, args[0]));
            return true;
        }
        ShopNpcGroup group = maybeGroup.get();

        List<Component> lines = new ArrayList<>();
        lines.add(Text.parse("<yellow>Shop Group: <white>" + group.getId()));
        lines.add(Text.parse("<gray>Display: <white>" + group.getDisplay()));
        // Hour and minute are zero-padded to two digits, so hour 6 and minute 5 show as "06:05"
        // after the refresh type name.
        lines.add(Text.parse("<gray>Refresh: <white>" + group.getRefreshType().name() + " @ " + String.format("%02d:%02d", group.getRefreshHour(), group.getRefreshMinute())));
        lines.add(Text.parse("<gray>Refresh Day: <white>" + group.getRefreshDay().name()));
        // The next refresh is computed from the current time in the JVM's default time zone and
        // printed through string concatenation.
        lines.add(Text.parse("<gray>Next Refresh: <white>" + group.getNextRefresh(ZonedDateTime.now())));
        // An empty allowed-types list is reported as "all", while the empty include and exclude
        // lists below are reported as "none".
        lines.add(Text.parse("<gray>Allowed Types: <white>" + (group.getAllowedTypes().isEmpty() ? "all" : String.join(", ", group.getAllowedTypes()))));
        lines.add(Text.parse("<gray>Bundle Mode: <white>" + group.getBundleMode().name()));
        lines.add(Text.parse("<gray>Include Categories: <white>" + (group.getIncludeCategories().isEmpty() ? "none" : String.join(", ", group.getIncludeCategories()))));
        lines.add(Text.parse("<gray>Exclude Categories: <white>" + (group.getExcludeCategories().isEmpty() ? "none" : String.join(", ", group.getExcludeCategories()))));
        lines.add(Text.parse("<gray>Include Cosmetics: <white>" + (group.getIncludeCosmetics().isEmpty() ? "none" : String.join(", ", group.getIncludeCosmetics()))));
        lines.add(Text.parse("<gray>Exclude Cosmetics: <white>" + (group.getExcludeCosmetics().isEmpty() ? "none" : String.join(", ", group.getExcludeCosmetics()))));
        lines.add(Text.parse("<gray>Include Bundles: <white>" + (group.getIncludeBundles().isEmpty() ? "none" : String.join(", ", group.getIncludeBundles()))));
        lines.add(Text.parse("<gray>Exclude Bundles: <white>" + (group.getExcludeBundles().isEmpty() ? "none" : String.join(", ", group.getExcludeBundles()))));
        // Each map entry becomes "key=value" and the resulting list prints with brackets, so key
        // "hat" with value 2 shows as "[hat=2]".
        lines.add(Text.parse("<gray>Max Types: <white>" + (group.getMaxTypes().isEmpty() ? "none" : group.getMaxTypes().entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).toList())));
        lines.add(Text.parse("<gray>Min Types: <white>" + (group.getMinTypes().isEmpty() ? "none" : group.getMinTypes().entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).toList())));
        // A null location prints "none"; otherwise the location is wrapped in a Point and printed
        // in short form.
        lines.add(Text.parse("<gray>Refresh Hologram: <white>" + (group.getRefreshHologramLocation() == null ? "none" : Point.of(group.getRefreshHologramLocation()).serializeShortForm())));

        // A shop belongs here only if it is in grouped mode and its group id matches ignoring
        // case, so a shop set to "Daily" is listed under group "daily". The list is sorted
        // case-insensitively by id so the output order is stable.
        List<ShopNpcDefinition> shops = getPlugin().getShopNpcManager().getSettings().getAllShops().stream()
                .filter(shop -> shop.isGrouped() && group.getId().equalsIgnoreCase(shop.getGroupId()))
                .sorted((a, b) -> a.getId().compareToIgnoreCase(b.getId()))
                .toList();
        lines.add(Text.parse("<gray>Shops: <white>" + shops.size()));
        for (ShopNpcDefinition shop : shops) {
            // The offer can be null when the shop has none and is then shown as "none". The bundle
            // mode is resolved against this group, not taken from the shop alone.
            ResolvedShopOffer offer = getPlugin().getShopNpcManager().getCurrentOffer(shop.getId());
            lines.add(Text.parse("<gray>- <white>" + shop.getId() + " <dark_gray>(offer=" + (offer == null ? "none" : offer.getId()) + ", bundleMode=" + shop.getEffectiveBundleMode(group).name() + ")"));
        }

        CommandHelper.sendCommandMessage(sender, lines.toArray(Component[]::new));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed. copyPartialMatches keeps the group ids that start
        // with the typed text, ignoring case, and adds them to a new list.
        if (args.length == 1) {
            List<String> ids = getPlugin().getShopNpcManager().getSettings().getAllGroups().stream()
                    .map(ShopNpcGroup::getId)
                    .toList();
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
        // The report needs no player data, so the console may run it.
        return true;
    }

    @Override
    public String getName() {
        return "info";
    }
}
