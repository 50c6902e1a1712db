// Stand-in for the framework's client-side text display entity.
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;

import java.util.List;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.network.syncher.SynchedEntityData.DataValue;
import net.minecraft.world.entity.EntityType;

import org.bukkit.Color;
import org.bukkit.entity.Display;

/**
 * A text display only some players see. Made with {@link #create()}.
 */
public abstract class PacketTextDisplay<T extends PacketTextDisplay<T>> extends PacketDisplay<T> {
    @Getter protected Component textComponent = Component.empty();
    /** ARGB; null for the client's default background. */
    protected Integer backgroundColor;

    protected PacketTextDisplay(AbstractLocation location) {
        super(location);
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * Changes the text; the rendered players see it at the next {@link Renderer#update()}.
     */
    public T setTextComponent(Component text) {
        this.textComponent = text == null ? Component.empty() : text;
        return self();
    }

    @Override
    protected EntityType<?> entityType() {
        return EntityType.of(org.bukkit.entity.EntityType.TEXT_DISPLAY);
    }

    @Override
    protected List<DataValue<?>> dataValues() {
        List<DataValue<?>> values = super.dataValues();
        // The text is flattened to plain text, so colours, styles and click or hover parts are
        // lost, while Minecraft's text display field carries a full chat component.
        values.add(new DataValue<>(23, "text", PlainTextComponentSerializer.plainText().serialize(textComponent)));
        if (backgroundColor != null) values.add(new DataValue<>(25, "background_color", backgroundColor));
        return values;
    }

    private static final class Impl extends PacketTextDisplay<Impl> {
        private Impl(AbstractLocation location) {
            super(location);
        }
    }

    /**
     * Collects a text display's values; {@link #build(AbstractLocation)} makes it (not yet rendered).
     */
    public static class Builder {
        private Component text = Component.empty();
        private AbstractVector scale = new AbstractVector(1, 1, 1);
        private Display.Billboard billboard = Display.Billboard.FIXED;
        private Integer background;
        private int brightness = -1;

        public Builder textComponent(Component text) {
            this.text = text;
            return this;
        }

        public Builder scale(AbstractVector scale) {
            this.scale = scale;
            return this;
        }

        public Builder billboard(Display.Billboard billboard) {
            this.billboard = billboard;
            return this;
        }

        public Builder backgroundColor(Color color) {
            this.background = color == null ? null : color.asARGB();
            return this;
        }

        public Builder brightness(int brightness) {
            this.brightness = brightness;
            return this;
        }

        public PacketTextDisplay<?> build(AbstractLocation location) {
            Impl display = new Impl(location);
            display.setTextComponent(text);
            display.setScale(scale);
            display.setBillboard(billboard);
            display.setBrightness(brightness);
            display.backgroundColor = background;
            return display;
        }
    }
}
