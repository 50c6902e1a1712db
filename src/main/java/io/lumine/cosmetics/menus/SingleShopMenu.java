/*
 * Builds a one-offer shop menu for a single offer, which is either one cosmetic or a bundle, for a
 * shop id held in the SingleShopContext. The SHOP icon shows the offer's item with lore listing
 * bundle contents, price, the player's balance and any remaining stock. A click on it runs the
 * purchase checks in a fixed order, takes payment, unlocks the cosmetics and uses up stock.
 * isOwned and unlockOffer treat bundles and single cosmetics separately, using getAllCosmetics for
 * bundles and the primary preview for single offers.
 */
package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.currency.CosmeticCurrencyService;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.shops.ResolvedShopOffer;
import io.lumine.cosmetics.shops.ShopBundle;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.cosmetics.util.CosmeticsMenuPaths;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SingleShopMenu extends CosmeticMenu<SingleShopContext> {
    public SingleShopMenu(MCCosmeticsPlugin core, MenuManager manager) {
        super(core, manager, new MenuProp(
            MythicBukkit.inst(),
            CosmeticsMenuPaths.menuPath("shop_single"),
            "Menu",
            null
        ));
    }

    public EditableMenuBuilder<SingleShopContext> build(EditableMenuBuilder<SingleShopContext> builder) {
        builder.getIcon("SHOP").ifPresent(shopIcon -> shopIcon.getBuilder()
            .item((context, player) -> {
                CosmeticCurrencyService currencyService = getPlugin().getCurrencyService();
                Cosmetic preview = context.getOffer().getPrimaryPreview();
                // With no preview cosmetic, a chest named with the colourized offer display is
                // used. The preview's item is cloned so that editing its meta does not change the
                // cosmetic's own menu item.
                ItemStack menuItem = preview != null
                    ? preview.getMenuItem().clone()
                    : ItemFactory.of(Material.CHEST).name(Text.colorize(context.getOffer().getDisplay())).build();
                ItemMeta meta = menuItem.getItemMeta();

                // Bundles always show the offer display name, even when a preview cosmetic's item
                // supplies the base.
                if (context.getOffer().isBundle() && meta != null) {
                    meta.displayName(Text.parse(context.getOffer().getDisplay()));
                    menuItem.setItemMeta(meta);
                }

                // The existing lore is copied into a new list so that the extra lines are appended
                // after it.
                List<Component> lore = meta != null && meta.lore() != null ? new ArrayList<>(meta.lore()) : new ArrayList<>();

                if (context.getOffer().isBundle()) {
                    appendBundleContents(lore, context.getOffer());
                    // For bundles this adds a spacer after the contents, so a bundle gets two
                    // blank lines before the price.
                    lore.add(Text.parse("<white> "));
                }

                lore.add(Text.parse("<white> "));
                lore.add(Text.parse(MCCLang.get(
                    MCCLang.LangKey.SHOP_PRICE_LINE,
                    currencyService.formatWithName(context.getOffer().getPrice())
                )));
                lore.add(Text.parse(MCCLang.get(
                    MCCLang.LangKey.SHOP_BALANCE_LINE,
                    currencyService.formatWithName(currencyService.getBalance(context.getProfile()))
                )));

                // The stock line appears only when the shop manager returns a count for this shop
                // id and offer.
                Integer stockRemaining = getPlugin().getShopNpcManager().getRemainingStock(context.getShopId(), context.getOffer());
                if (stockRemaining != null) {
                    lore.add(Text.parse(MCCLang.get(MCCLang.LangKey.SHOP_STOCK_LINE, stockRemaining)));
                }

                if (meta != null) {
                    meta.lore(lore);
                    menuItem.setItemMeta(meta);
                }

                return ItemFactory.of(menuItem);
            })
            .click((context, player) -> {
                ResolvedShopOffer offer = context.getOffer();
                Profile profile = context.getProfile();
                double price = offer.getPrice();
                CosmeticCurrencyService currencyService = getPlugin().getCurrencyService();

                // The checks run in order: already owned, negative price (unpurchasable), out of
                // stock, then withdrawal. Each failure sends an error and stops, so money is taken
                // only after every other check passes. A price of 0 passes the price check and
                // goes on to withdraw.
                if (isOwned(profile, player, offer)) {
                    CommandHelper.sendError(player, MCCLang.get(MCCLang.LangKey.SHOP_ALREADY_UNLOCKED));
                    return;
                }

                if (price < 0) {
                    CommandHelper.sendError(player, MCCLang.get(MCCLang.LangKey.SHOP_CANNOT_PURCHASE));
                    return;
                }

                if (!getPlugin().getShopNpcManager().hasStock(context.getShopId(), offer)) {
                    CommandHelper.sendError(player, MCCLang.get(MCCLang.LangKey.SHOP_OUT_OF_STOCK));
                    return;
                }

                if (!currencyService.withdraw(profile, price)) {
                    CommandHelper.sendError(player, MCCLang.get(MCCLang.LangKey.SHOP_INSUFFICIENT_FUNDS));
                    return;
                }

                // Unlocking and consuming stock happen only after a successful withdrawal.
                unlockOffer(profile, offer);
                getPlugin().getShopNpcManager().consumeStock(context.getShopId(), offer);
                CommandHelper.sendSuccess(player, MCCLang.get(
                    MCCLang.LangKey.SHOP_PURCHASE_SUCCESS,
                    offer.getDisplay(),
                    currencyService.formatWithName(price)
                ));
                player.closeInventory();
            })
        );

        buildAdvancedButtonOptions(builder);
        return builder;
    }

    /**
     * Lists the bundle's contents grouped by type. Types are sorted case-insensitively and kept in
     * that order by the LinkedHashMap, and the cosmetics within each type are sorted by display
     * name. A null bundle adds nothing.
     */
    private void appendBundleContents(List<Component> lore, ResolvedShopOffer offer) {
        ShopBundle bundleOffer = offer.getBundleOffer();
        if (bundleOffer == null) {
            return;
        }

        LinkedHashMap<String, List<Cosmetic>> contents = new LinkedHashMap<>();
        bundleOffer.getContents().entrySet().stream()
            .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
            .forEach(bundleEntry -> contents.put(
                bundleEntry.getKey(),
                bundleEntry.getValue().stream()
                    .sorted(Comparator.comparing(Cosmetic::getDisplay, String.CASE_INSENSITIVE_ORDER))
                    .toList()
            ));

        lore.add(Text.parse("<gray>Includes:"));

        for (Map.Entry<String, List<Cosmetic>> entry : contents.entrySet()) {
            lore.add(Text.parse("<dark_gray>" + prettifyType(entry.getKey()) + ":"));
            for (Cosmetic cosmetic : entry.getValue()) {
                lore.add(Text.parse("<gray>- <white>" + cosmetic.getDisplay()));
            }
        }
    }

    /**
     * Lowercases the type, splits it on underscores and whitespace, and capitalises each word. For
     * example, "PARTICLE_EFFECT" becomes "Particle Effect". Empty pieces from leading separators
     * are skipped, so "_HAT" becomes "Hat".
     */
    private String prettifyType(String type) {
        String[] words = type.toLowerCase().split("[_\\s]+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.toString();
    }

    private boolean isOwned(Profile profile, Player player, ResolvedShopOffer offer) {
        if (!offer.isBundle()) {
            Cosmetic cosmetic = offer.getPrimaryPreview();
            // A single cosmetic counts as owned if the profile has unlocked it, or if a non-op
            // player holds its permission. Ops are excluded from the permission check, so an op's
            // permissions do not count as ownership. A missing preview counts as not owned.
            return cosmetic != null && (profile.isUnlocked(cosmetic) || (!player.isOp() && player.hasPermission(cosmetic.getPermission())));
        }

        // A bundle is owned only if every cosmetic in it passes the same test. A bundle with no
        // cosmetics counts as owned.
        for (Cosmetic cosmetic : offer.getBundleOffer().getAllCosmetics()) {
            if (!profile.isUnlocked(cosmetic) && (player.isOp() || !player.hasPermission(cosmetic.getPermission()))) {
                return false;
            }
        }

        return true;
    }

    private void unlockOffer(Profile profile, ResolvedShopOffer offer) {
        if (!offer.isBundle()) {
            Cosmetic cosmetic = offer.getPrimaryPreview();
            if (cosmetic != null) {
                CosmeticUnlocks.unlock(getPlugin(), profile, cosmetic);
            }
            return;
        }

        // Every cosmetic in the bundle is unlocked, including ones the player already had.
        for (Cosmetic cosmetic : offer.getBundleOffer().getAllCosmetics()) {
            CosmeticUnlocks.unlock(getPlugin(), profile, cosmetic);
        }
    }
}
