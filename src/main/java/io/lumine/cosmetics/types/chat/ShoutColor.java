/*
 * A shout color cosmetic built from one config entry. It resolves a hex color and a MiniMessage
 * tag the same way ChatColor does, from ColorHex and ColorMarkdown with the legacy Color key as
 * the fallback. ChatColorManager.resolveShoutColorMarkdown uses its markdown first when a prefixed
 * message is allowed to shout. The hex, when present, tints the menu item.
 */
package io.lumine.cosmetics.types.chat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.io.File;

import lombok.Getter;

import org.bukkit.Material;

public class ShoutColor extends AbstractCosmetic {
    /**
     * Comes from ColorHex, or from the legacy Color value when ColorHex is blank, and is used only
     * for the menu tint.
     */
    @Getter private final PlaceholderString colorHex;
    /**
     * The MiniMessage opening tag that colors allowed shout messages.
     */
    @Getter private final PlaceholderString colorMarkdown;

    public ShoutColor(ShoutColorManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(ShoutColor.class), key);
        String legacyColor = config.getString("Color", null);
        // The legacy value is used only when ColorMarkdown is blank. resolveColorMarkdown makes it a
        // tag, e.g. "red" becomes "<red>" and "ff0000" becomes "<#ff0000>".
        String resolvedColorHex = ChatColorFormatting.resolveColorHex(config.getString("ColorHex", null), legacyColor);
        String resolvedColorMarkdown = ChatColorFormatting.resolveColorMarkdown(config.getString("ColorMarkdown", null), legacyColor);
        this.colorHex = PlaceholderString.of(resolvedColorHex);
        this.colorMarkdown = PlaceholderString.of(resolvedColorMarkdown);

        // A blank hex leaves the inherited color and menu item unchanged.
        applyMenuColor(resolvedColorHex);
    }

    @Deprecated
    public PlaceholderString getChatColor() {
        return this.colorMarkdown;
    }

    @Override
    protected Material getDefaultMenuMaterial() {
        return Material.LEATHER_BOOTS;
    }

    @Override
    protected String getDefaultMenuModel() {
        return MCCosmeticsPlugin.inst().getConfiguration().getDefaultShoutColorItemModel();
    }

    private void applyMenuColor(String resolvedColorHex) {
        if (resolvedColorHex == null || resolvedColorHex.isBlank()) {
            return;
        }

        // The hex may be a legacy name such as "red" when ColorHex is blank.
        this.color = Chroma.of(resolvedColorHex);
        this.menuItem = ItemFactory.of(this.menuItem).color(this.color).build();
    }
}
