// Stand-in for the framework plug-in's built menu: opens a chest inventory for a viewer and a context.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.menus.Iconable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * A menu ready to open. Static icons sit in their slots; a list of entries fills the paged slots,
 * page by page.
 */
public class Menu<T> {

    private static final String NEXT_PAGE = "NEXT_PAGE";
    private static final String PREVIOUS_PAGE = "PREVIOUS_PAGE";

    private final String title;
    private final int size;
    private final List<Integer> pagedSlots;
    private final List<EditableIcon<T>> icons;

    Menu(String title, int size, List<Integer> pagedSlots, List<EditableIcon<T>> icons) {
        this.title = title;
        this.size = size;
        this.pagedSlots = pagedSlots;
        this.icons = icons;
    }

    public void open(Player player, T context) {
        open(player, context, List.of());
    }

    /**
     * Opens the menu with the entries' icons in the paged slots, starting on the first page.
     */
    public void open(Player player, T context, List<? extends Iconable> entries) {
        Session session = new Session(player, context, new ArrayList<>(entries));
        session.inventory = Bukkit.createInventory(session, this.size, Text.parse(this.title));
        session.render();
        player.openInventory(session.inventory);
    }

    /**
     * One viewer's open menu.
     */
    private final class Session extends MenuHolder {
        private final Player player;
        private final T context;
        private final List<Iconable> entries;
        private final Map<Integer, Icon<T>> bySlot = new HashMap<>();
        private final Map<Integer, String> pagingSlots = new HashMap<>();
        private int page;

        private Session(Player player, T context, List<Iconable> entries) {
            this.player = player;
            this.context = context;
            this.entries = entries;
        }

        private int pages() {
            if (pagedSlots.isEmpty()) {
                return 1;
            }
            return Math.max(1, (this.entries.size() + pagedSlots.size() - 1) / pagedSlots.size());
        }

        @SuppressWarnings("unchecked")
        private void render() {
            this.inventory.clear();
            this.bySlot.clear();
            this.pagingSlots.clear();
            for (EditableIcon<T> icon : icons) {
                boolean next = icon.getKey().equals(NEXT_PAGE);
                boolean previous = icon.getKey().equals(PREVIOUS_PAGE);
                if ((next && this.page + 1 >= pages()) || (previous && this.page == 0)) {
                    continue;
                }
                for (int slot : icon.getSlots()) {
                    if (slot < 0 || slot >= size) {
                        continue;
                    }
                    put(slot, icon);
                    if (next || previous) {
                        this.pagingSlots.put(slot, icon.getKey());
                    }
                }
            }
            int start = this.page * pagedSlots.size();
            for (int i = 0; i < pagedSlots.size() && start + i < this.entries.size(); i++) {
                int slot = pagedSlots.get(i);
                if (slot >= 0 && slot < size) {
                    this.pagingSlots.remove(slot);
                    put(slot, (Icon<T>) this.entries.get(start + i).getIcon());
                }
            }
        }

        private void put(int slot, Icon<T> icon) {
            ItemStack item;
            try {
                item = icon.render(this.context, this.player);
            } catch (Throwable t) {
                Log.error("Could not draw a menu icon: " + t);
                t.printStackTrace();
                item = null;
            }
            this.inventory.setItem(slot, item);
            if (item != null) {
                this.bySlot.put(slot, icon);
            } else {
                this.bySlot.remove(slot);
            }
        }

        @Override
        public void click(Player clicker, int slot, ClickType type) {
            String paging = this.pagingSlots.get(slot);
            if (paging != null) {
                this.page = Math.max(0, Math.min(pages() - 1, this.page + (paging.equals(NEXT_PAGE) ? 1 : -1)));
                render();
                return;
            }
            Icon<T> icon = this.bySlot.get(slot);
            if (icon != null) {
                icon.click(this.context, clicker, type.isRightClick());
            }
        }
    }
}
