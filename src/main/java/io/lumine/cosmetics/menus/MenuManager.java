package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.menus.SelectionMenuContext;
import io.lumine.cosmetics.config.Configuration;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.shops.CosmeticShopOffer;
import io.lumine.cosmetics.shops.ResolvedShopOffer;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.util.CosmeticsMenuPaths;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.menus.Iconable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

/**
 * Owns every menu: the top-level cosmetics menu, its sub-menus, one selection menu per type (the
 * type's own selection_<type>.yml when it exists, else the shared selection.yml), the
 * customization menu and the single-item shop. Menu files live in the framework's data folder
 * under config/cosmetics/menus; missing ones are written from the jar. A reload makes all menus
 * anew, so edited files take effect.
 */
public class MenuManager extends ReloadableModule<MCCosmeticsPlugin> {

    @Getter private CustomizeMenu customizeMenu;
    @Getter private Map<String, CustomizeMenu> customizeSubMenus = Collections.emptyMap();
    private SelectionMenu sharedSelectionMenu;
    private Map<String, SelectionMenu> selectionMenus = Collections.emptyMap();
    private SelectionCustomizationMenu customizationMenu;
    private SingleShopMenu singleShopMenu;

    public MenuManager(MCCosmeticsPlugin plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        Map<String, Configuration.CustomizeSubMenuDefinition> definitions = plugin.getConfiguration().getCustomizeSubMenus();
        this.customizeMenu = new CustomizeMenu(plugin, this);
        Map<String, CustomizeMenu> subMenus = new LinkedHashMap<>();
        for (Configuration.CustomizeSubMenuDefinition definition : definitions.values()) {
            subMenus.put(definition.id(), new CustomizeMenu(plugin, this, definition.id(), definition.menuPath()));
        }
        this.customizeSubMenus = Collections.unmodifiableMap(subMenus);

        this.sharedSelectionMenu = new SelectionMenu(plugin, this);
        Map<String, SelectionMenu> typeMenus = new LinkedHashMap<>();
        for (CosmeticType type : CosmeticType.values()) {
            File typeFile = CosmeticsMenuPaths.menuFile(plugin.getMythicDataFolder(), CosmeticsMenuPaths.selectionPath(type.type()));
            if (typeFile.exists()) {
                typeMenus.put(type.type(), new SelectionMenu(plugin, this, type.type()));
            }
        }
        this.selectionMenus = typeMenus;
        this.customizationMenu = new SelectionCustomizationMenu(plugin, this);
        this.singleShopMenu = new SingleShopMenu(plugin, this);

        Log.info("Loaded " + (1 + subMenus.size()) + " cosmetics menus and " + typeMenus.size() + " type selection menus.");
    }

    @Override
    public void unload() {
        this.customizeSubMenus = Collections.emptyMap();
        this.selectionMenus = Collections.emptyMap();
    }

    /**
     * Returns to the menu the player came from: the named sub-menu, or the top-level menu when
     * there is none or it no longer exists.
     */
    public void openCustomizeOrigin(Profile profile, String originSubMenuId) {
        if (originSubMenuId != null && customizeSubMenus.containsKey(originSubMenuId.toLowerCase(Locale.ROOT))) {
            openCustomizeSubMenu(originSubMenuId, profile);
            return;
        }
        customizeMenu.open(profile.getPlayer(), profile);
    }

    /**
     * An unknown id opens the top-level menu instead.
     */
    public void openCustomizeSubMenu(String subMenuId, Profile profile) {
        CustomizeMenu menu = subMenuId == null ? null : customizeSubMenus.get(subMenuId.toLowerCase(Locale.ROOT));
        (menu == null ? customizeMenu : menu).open(profile.getPlayer(), profile);
    }

    public void openCosmeticMenu(MCCosmeticsManager manager, Profile profile, String originSubMenuId) {
        openCosmeticMenu(manager, profile, new SelectionMenuData(manager, profile, originSubMenuId));
    }

    /**
     * Opens the type's selection menu listing the cosmetics that pass the data's filter and
     * search, in the order the manager holds them.
     */
    public void openCosmeticMenu(MCCosmeticsManager manager, Profile profile, SelectionMenuData data) {
        Player player = profile.getPlayer();
        if (player == null) {
            return;
        }
        SelectionMenu menu = selectionMenus.getOrDefault(CosmeticType.type(manager.getCosmeticClass()), sharedSelectionMenu);
        menu.open(player, data, listCosmetics(manager, profile, data));
    }

    public void openCustomizationMenu(MCCosmeticsManager manager, Profile profile, SelectionMenuData data, Cosmetic cosmetic) {
        openCustomizationMenu(profile, new SelectionCustomizationContext(manager, profile, data, cosmetic));
    }

    public void openCustomizationMenu(Profile profile, SelectionCustomizationContext context) {
        if (profile.getPlayer() == null) {
            return;
        }
        customizationMenu.open(profile.getPlayer(), context);
    }

    /**
     * Opens the single-item shop for an offer sold by the given shop; a null shop id sells it
     * without stock.
     */
    public void openSingleShop(Profile profile, ResolvedShopOffer offer, String shopId) {
        if (profile.getPlayer() == null) {
            return;
        }
        singleShopMenu.open(profile.getPlayer(), new SingleShopContext(offer, profile, shopId));
    }

    public void openSingleShop(Profile profile, Cosmetic cosmetic) {
        openSingleShop(profile, new ResolvedShopOffer(new CosmeticShopOffer(cosmetic), List.of(cosmetic)), null);
    }

    private List<Iconable> listCosmetics(MCCosmeticsManager<?> manager, Profile profile, SelectionMenuContext data) {
        String search = data.hasSearch() ? data.getSearch().toLowerCase(Locale.ROOT) : null;
        List<Iconable> items = new ArrayList<>();
        for (Cosmetic cosmetic : manager.getAllCosmetics()) {
            if (!(cosmetic instanceof Iconable iconable)) {
                continue;
            }
            switch (data.getFilter()) {
                case COLLECTED -> {
                    if (!profile.has(cosmetic)) continue;
                }
                case FAVORITES -> {
                    if (!profile.isFavorite(cosmetic)) continue;
                }
                default -> {
                }
            }
            // The search matches the id or the display name without its colours, ignoring case.
            if (search != null) {
                String display = cosmetic.getDisplay() == null ? "" : PlainTextComponentSerializer.plainText().serialize(Text.parse(cosmetic.getDisplay())).toLowerCase(Locale.ROOT);
                if (!cosmetic.getId().toLowerCase(Locale.ROOT).contains(search) && !display.contains(search)) {
                    continue;
                }
            }
            items.add(iconable);
        }
        return items;
    }
}
