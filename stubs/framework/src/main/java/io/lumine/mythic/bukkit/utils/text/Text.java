// Stand-in for the framework plug-in's text utility: &-codes and <tags> to components and legacy strings.
package io.lumine.mythic.bukkit.utils.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Text may mix legacy codes (&amp;a, §l, &amp;#RRGGBB) with MiniMessage tags (&lt;green&gt;,
 * &lt;#42A8E8&gt;). Legacy codes are turned into tags first, then MiniMessage parses the whole.
 */
public final class Text {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final Pattern HEX = Pattern.compile("[&§]#([0-9a-fA-F]{6})");
    private static final Pattern LEGACY = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");

    private Text() {
    }

    /**
     * Parses text into a component.
     */
    public static Component parse(String text) {
        if (text == null) {
            return Component.empty();
        }
        return MINI.deserialize(legacyToMini(text));
    }

    /**
     * Parses text and writes it back as a string with § codes, for places that take strings.
     */
    public static String colorize(String text) {
        if (text == null) {
            return null;
        }
        return LegacyComponentSerializer.legacySection().serialize(parse(text));
    }

    /**
     * Same as colorize: the result carries § colour codes.
     */
    public static String colorizeLegacy(String text) {
        return colorize(text);
    }

    private static String legacyToMini(String text) {
        if (text.indexOf('&') < 0 && text.indexOf('§') < 0) {
            return text;
        }
        Matcher hex = HEX.matcher(text);
        StringBuilder withHex = new StringBuilder();
        while (hex.find()) {
            hex.appendReplacement(withHex, Matcher.quoteReplacement("<reset><#" + hex.group(1) + ">"));
        }
        hex.appendTail(withHex);

        Matcher legacy = LEGACY.matcher(withHex.toString());
        StringBuilder out = new StringBuilder();
        while (legacy.find()) {
            legacy.appendReplacement(out, Matcher.quoteReplacement(tagFor(Character.toLowerCase(legacy.group(1).charAt(0)))));
        }
        legacy.appendTail(out);
        return out.toString();
    }

    private static String tagFor(char code) {
        return switch (code) {
            case '0' -> "<reset><black>";
            case '1' -> "<reset><dark_blue>";
            case '2' -> "<reset><dark_green>";
            case '3' -> "<reset><dark_aqua>";
            case '4' -> "<reset><dark_red>";
            case '5' -> "<reset><dark_purple>";
            case '6' -> "<reset><gold>";
            case '7' -> "<reset><gray>";
            case '8' -> "<reset><dark_gray>";
            case '9' -> "<reset><blue>";
            case 'a' -> "<reset><green>";
            case 'b' -> "<reset><aqua>";
            case 'c' -> "<reset><red>";
            case 'd' -> "<reset><light_purple>";
            case 'e' -> "<reset><yellow>";
            case 'f' -> "<reset><white>";
            case 'k' -> "<obfuscated>";
            case 'l' -> "<bold>";
            case 'm' -> "<strikethrough>";
            case 'n' -> "<underlined>";
            case 'o' -> "<italic>";
            default -> "<reset>";
        };
    }
}
