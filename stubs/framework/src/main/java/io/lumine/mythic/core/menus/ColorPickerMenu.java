// Stand-in for the framework plug-in's colour picker: a menu of dye colours, the current colour and a typed hex colour.
package io.lumine.mythic.core.menus;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.MenuHolder;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Slots 0-15 hold the sixteen dye colours, slot 22 the current colour and slot 26 asks for a hex
 * colour in chat. Picking one closes the menu and completes the promise with that colour.
 */
public class ColorPickerMenu {

    private static final String[][] PALETTE = {
            {"White", "#F9FFFE"}, {"Orange", "#F9801D"}, {"Magenta", "#C74EBD"}, {"Light Blue", "#3AB3DA"},
            {"Yellow", "#FED83D"}, {"Lime", "#80C71F"}, {"Pink", "#F38BAA"}, {"Gray", "#474F52"},
            {"Light Gray", "#9D9D97"}, {"Cyan", "#169C9C"}, {"Purple", "#8932B8"}, {"Blue", "#3C44AA"},
            {"Brown", "#835432"}, {"Green", "#5E7C16"}, {"Red", "#B02E26"}, {"Black", "#1D1D21"}
    };
    private static final int CURRENT_SLOT = 22;
    private static final int HEX_SLOT = 26;

    /**
     * Opens the picker; the promise completes with the chosen colour.
     */
    public Promise<Chroma> openMenu(Player player, Chroma current) {
        Promise<Chroma> promise = Promise.empty();
        Picker picker = new Picker(current, promise);
        Inventory inventory = picker.getInventory();
        for (int i = 0; i < PALETTE.length; i++) {
            inventory.setItem(i, swatch(Chroma.of(PALETTE[i][1]), "&f" + PALETTE[i][0]));
        }
        if (current != null) {
            inventory.setItem(CURRENT_SLOT, swatch(current, "&fCurrent: " + current.toHexString()));
        }
        inventory.setItem(HEX_SLOT, ItemFactory.of(Material.NAME_TAG).name("&eCustom Hex Color")
                .lore(List.of("&7Type a colour such as #FF8800 in chat")).build());
        player.openInventory(inventory);
        return promise;
    }

    private static ItemStack swatch(Chroma color, String name) {
        return ItemFactory.of(Material.LEATHER_CHESTPLATE).name(name).lore(List.of("&7" + color.toHexString()))
                .color(color).hideFlags().build();
    }

    /**
     * One open picker.
     */
    private static final class Picker extends MenuHolder {
        private final Chroma current;
        private final Promise<Chroma> promise;

        private Picker(Chroma current, Promise<Chroma> promise) {
            this.current = current;
            this.promise = promise;
            this.inventory = Bukkit.createInventory(this, 27, Text.parse("Choose a Color"));
        }

        @Override
        public void click(Player player, int slot, ClickType type) {
            if (slot < PALETTE.length) {
                choose(player, Chroma.of(PALETTE[slot][1]));
            } else if (slot == CURRENT_SLOT && this.current != null) {
                choose(player, this.current);
            } else if (slot == HEX_SLOT) {
                player.closeInventory();
                CommandHelper.send(player, "<yellow>Type a hex colour (e.g. #FF8800) in chat, or 'cancel'.");
                ChatPrompt.listen(player, input -> {
                    if (input.equalsIgnoreCase("cancel")) {
                        return ChatPrompt.Response.ACCEPTED;
                    }
                    if (Chroma.of(input) == null) {
                        CommandHelper.sendError(player, "'" + input + "' is not a colour; try again.");
                        return ChatPrompt.Response.TRY_AGAIN;
                    }
                    return ChatPrompt.Response.ACCEPTED;
                }).thenAcceptSync(input -> {
                    Chroma chosen = Chroma.of(input);
                    if (chosen != null) {
                        this.promise.complete(chosen);
                    }
                });
            }
        }

        private void choose(Player player, Chroma color) {
            player.closeInventory();
            this.promise.complete(color);
        }
    }
}
