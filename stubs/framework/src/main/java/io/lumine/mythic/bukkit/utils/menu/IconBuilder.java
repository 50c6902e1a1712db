// Stand-in for the framework plug-in's menu icon builder: how an icon looks and what its clicks do.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Describes an icon for a menu whose context is T. The item is item(...)'s result when given,
 * otherwise material + name + lore; a lore(...) function replaces the lore of either. Conditional
 * overrides are tried in the order they were added: the first whose condition holds stands in for
 * this builder, for the look and for the clicks.
 */
public class IconBuilder<T> {

    Material material;
    String name;
    List<String> staticLore = new ArrayList<>();
    Integer model;
    private BiFunction<T, Player, ItemFactory> item;
    private Function<T, List<String>> lore;
    private boolean hideFlags;
    private BiConsumer<T, Player> click;
    private BiConsumer<T, Player> rightClick;
    private final List<Override<T>> overrides = new ArrayList<>();

    public static <T> IconBuilder<T> create() {
        return new IconBuilder<>();
    }

    public IconBuilder<T> material(Material material) {
        this.material = material;
        return this;
    }

    public IconBuilder<T> name(String name) {
        this.name = name;
        return this;
    }

    public IconBuilder<T> item(BiFunction<T, Player, ItemFactory> item) {
        this.item = item;
        return this;
    }

    public IconBuilder<T> lore(Function<T, List<String>> lore) {
        this.lore = lore;
        return this;
    }

    public IconBuilder<T> hideFlags() {
        this.hideFlags = true;
        return this;
    }

    /**
     * Runs on a left click, and on a right click when no rightClick handler is set.
     */
    public IconBuilder<T> click(BiConsumer<T, Player> click) {
        this.click = click;
        return this;
    }

    public IconBuilder<T> rightClick(BiConsumer<T, Player> rightClick) {
        this.rightClick = rightClick;
        return this;
    }

    public IconBuilder<T> conditionalOverride(BiPredicate<T, Player> condition, IconBuilder<? super T> override) {
        this.overrides.add(new Override<>(condition, override));
        return this;
    }

    public Icon<T> build() {
        return new Icon<>(this);
    }

    /**
     * The item for this context and viewer; null for an empty slot.
     */
    ItemStack render(T context, Player player) {
        return resolve(context, player).renderOwn(context, player);
    }

    /**
     * Runs the click handler for this context and viewer.
     */
    void click(T context, Player player, boolean right) {
        resolve(context, player).clickOwn(context, player, right);
    }

    /**
     * The builder that stands for this one here: the first matching override (itself resolved),
     * or this builder. Overrides take a supertype of T, so handing them the context is safe.
     */
    @SuppressWarnings("unchecked")
    private IconBuilder<Object> resolve(Object context, Player player) {
        for (Override<T> override : this.overrides) {
            if (override.condition().test((T) context, player)) {
                return ((IconBuilder<Object>) override.builder()).resolve(context, player);
            }
        }
        return (IconBuilder<Object>) this;
    }

    @SuppressWarnings("unchecked")
    private ItemStack renderOwn(Object context, Player player) {
        ItemStack built;
        if (this.item != null) {
            ItemFactory factory = this.item.apply((T) context, player);
            built = factory == null ? null : factory.build();
        } else {
            if (this.material == null) {
                return null;
            }
            ItemFactory factory = ItemFactory.of(this.material);
            if (this.name != null) {
                factory.name(this.name);
            }
            factory.lore(this.staticLore);
            if (this.model != null) {
                factory.model(this.model);
            }
            built = factory.build();
        }
        if (built == null || built.getType().isAir()) {
            return null;
        }
        if (this.lore != null || this.hideFlags) {
            ItemFactory factory = ItemFactory.of(built);
            if (this.lore != null) {
                factory.clearLore().lore(this.lore.apply((T) context));
            }
            if (this.hideFlags) {
                factory.hideFlags();
            }
            built = factory.build();
        }
        return built;
    }

    @SuppressWarnings("unchecked")
    private void clickOwn(Object context, Player player, boolean right) {
        if (right && this.rightClick != null) {
            this.rightClick.accept((T) context, player);
        } else if (this.click != null) {
            this.click.accept((T) context, player);
        }
    }

    private record Override<T>(BiPredicate<T, Player> condition, IconBuilder<? super T> builder) {
    }
}
