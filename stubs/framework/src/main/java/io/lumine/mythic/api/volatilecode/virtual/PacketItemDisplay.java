// Stand-in for the framework's client-side item display entity.
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;

import java.util.List;

import lombok.Getter;

import net.minecraft.network.syncher.SynchedEntityData.DataValue;
import net.minecraft.world.entity.EntityType;

import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

/**
 * An item display only some players see. Made with {@link #create()}.
 */
public abstract class PacketItemDisplay<T extends PacketItemDisplay<T>> extends PacketDisplay<T> {
    @Getter protected ItemStack item;
    @Getter protected ItemDisplay.ItemDisplayTransform displayTransform = ItemDisplay.ItemDisplayTransform.NONE;

    protected PacketItemDisplay(AbstractLocation location) {
        super(location);
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * Changes the item (a copy is kept); the rendered players see it at the next update.
     */
    public T setItem(ItemStack item) {
        this.item = item == null ? null : item.clone();
        return self();
    }

    @Override
    protected EntityType<?> entityType() {
        return EntityType.of(org.bukkit.entity.EntityType.ITEM_DISPLAY);
    }

    @Override
    protected List<DataValue<?>> dataValues() {
        List<DataValue<?>> values = super.dataValues();
        if (item != null) values.add(new DataValue<>(23, "item", CraftItemStack.asNMSCopy(item)));
        // The transform goes out as its enum name, while Minecraft's own entity data holds this
        // field as a byte id.
        values.add(new DataValue<>(24, "item_display", displayTransform.name()));
        return values;
    }

    private static final class Impl extends PacketItemDisplay<Impl> {
        private Impl(AbstractLocation location) {
            super(location);
        }
    }

    /**
     * Collects an item display's values; {@link #build(AbstractLocation)} makes it (not yet rendered).
     */
    public static class Builder {
        private ItemStack item;
        private ItemDisplay.ItemDisplayTransform transform = ItemDisplay.ItemDisplayTransform.NONE;
        private AbstractVector scale = new AbstractVector(1, 1, 1);
        private int interpolationDelay;
        private int interpolationDuration;

        public Builder item(ItemStack item) {
            this.item = item;
            return this;
        }

        public Builder displayTransform(ItemDisplay.ItemDisplayTransform transform) {
            this.transform = transform;
            return this;
        }

        public Builder scale(AbstractVector scale) {
            this.scale = scale;
            return this;
        }

        public Builder interpolationDelay(int ticks) {
            this.interpolationDelay = ticks;
            return this;
        }

        public Builder interpolationDuration(int ticks) {
            this.interpolationDuration = ticks;
            return this;
        }

        public PacketItemDisplay<?> build(AbstractLocation location) {
            Impl display = new Impl(location);
            display.setItem(item);
            display.displayTransform = transform;
            display.setScale(scale);
            display.interpolationDelay = interpolationDelay;
            display.interpolationDuration = interpolationDuration;
            return display;
        }
    }
}
