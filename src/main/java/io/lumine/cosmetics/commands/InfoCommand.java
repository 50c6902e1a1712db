/*
 * Builds an admin report of loaded cosmetics and sends it to the sender as one message block. The
 * cosmetic managers are sorted by how many cosmetics each holds. The report then adds the edition
 * and the total, which is shown against the non-premium limit when the plugin is not premium. Each
 * type gets a line with its count and its share of the total. `prettifyType` turns each manager
 * key into a display name, using fixed plural labels for known kinds and title-casing any other
 * key.
 */
package io.lumine.cosmetics.commands;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class InfoCommand extends Command<MCCosmeticsPlugin> {

    public InfoCommand(Command<MCCosmeticsPlugin> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender commandSender, String[] strings) {
        // The entries are copied into a new list, so sorting them here does not reorder the
        // manager map itself.
        var managers = new ArrayList<>(getPlugin().getCosmetics().getCosmeticManagers().entrySet());
        // Types are sorted by cosmetic count, largest first, and ties are sorted by key.
        // `reversed()` applies only to the count comparator because `thenComparing` is chained
        // after it. For example, HAT=5, PET=5 and BACK=2 sort as HAT, PET, BACK.
        managers.sort(Comparator.comparingInt((Map.Entry<String, MCCosmeticsManager> e) -> e.getValue().getAllCosmetics().size()).reversed()
            .thenComparing(Map.Entry::getKey));

        int total = getPlugin().getCosmetics().getLoadedCosmeticCount();
        String edition = MCCosmeticsPlugin.isPremium() ? "<green>Premium" : "<yellow>Standard";
        // Premium shows the bare total. Standard shows the total against the limit, for example 40
        // loaded with a limit of 50 gives "40 / 50".
        String totalLine = MCCosmeticsPlugin.isPremium()
            ? Integer.toString(total)
            : total + " / " + getPlugin().getCosmetics().getNonPremiumCosmeticLimit();

        List<Component> lines = new ArrayList<>();
        lines.add(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_INFO_TITLE)));
        lines.add(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_INFO_EDITION, edition)));
        lines.add(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_INFO_TOTAL, totalLine)));
        // This counts every registered manager, including managers that hold no cosmetics.
        lines.add(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_INFO_TYPES, managers.size())));
        lines.add(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_INFO_BREAKDOWN)));

        for (var entry : managers) {
            int count = entry.getValue().getAllCosmetics().size();
            // Each share is rounded to the nearest whole percent, so 3 of 8 gives 37.5, shown as
            // 38%. Because of this rounding the shares need not add up to 100. When the total is
            // zero the suffix is empty, which skips the division.
            String pct = total > 0 ? " <dark_gray>(" + Math.round(count * 100.0 / total) + "%)" : "";
            lines.add(Text.parse(MCCLang.get(MCCLang.LangKey.COMMAND_INFO_TYPE_COUNT, prettifyType(entry.getKey()), count, pct)));
        }

        // Every line goes into one inner array, so the report is sent as a single group.
        CommandHelper.sendCommandMessage(commandSender, new Component[][] { lines.toArray(Component[]::new) });
        return true;
    }

    /**
     * The known labels are matched without regard to case: "hat" and "Hat" both become "Hats".
     * `Locale.ROOT` keeps the upper-casing and lower-casing free of locale-specific rules.
     */
    private String prettifyType(String id) {
        // Friendly display names for the built-in kinds; anything unknown is
        // naturalized from its key (e.g. CHAT_COLOR -> "Chat Color").
        return switch (id.toUpperCase(Locale.ROOT)) {
            case "ACCESSORY" -> "Accessories";
            case "BACK" -> "Backs";
            case "BOOTS" -> "Boots";
            case "CHATCOLOR" -> "Chat Colors";
            case "CHESTPLATE" -> "Chestplates";
            case "EFFECT" -> "Effects";
            case "EMOTE", "EMOTES" -> "Emotes";
            case "HAT" -> "Hats";
            case "LEGGINGS" -> "Leggings";
            case "MOUNT" -> "Mounts";
            case "OFFHAND" -> "Offhands";
            case "PET" -> "Pets";
            case "SHOUTCOLOR" -> "Shout Colors";
            case "SPRAY" -> "Sprays";
            case "STICKER" -> "Stickers";
            default -> {
                var words = id.toLowerCase(Locale.ROOT).split("_");
                var sb = new StringBuilder();
                for (var word : words) {
                    // Leading or repeated underscores produce empty pieces, which are skipped, so
                    // "_foo__bar" becomes "Foo Bar" with single spaces.
                    if (word.isBlank()) continue;
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(Character.toUpperCase(word.charAt(0)));
                    if (word.length() > 1) sb.append(word.substring(1));
                }
                // If every piece was blank, as with "___", the id is returned unchanged rather
                // than as an empty label.
                yield sb.isEmpty() ? id : sb.toString();
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, String[] strings) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythiccosmetics.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        // Console may run this, since it needs no player and only sends text.
        return true;
    }

    @Override
    public String getName() {
        return "info";
    }
}
