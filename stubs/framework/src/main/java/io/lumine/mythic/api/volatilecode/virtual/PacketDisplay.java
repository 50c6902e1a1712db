// Stand-in for the framework's shared part of client-side display entities (scale, billboard, light).
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.SynchedEntityData.DataValue;

import org.bukkit.entity.Display;

/**
 * The values every display entity carries.
 */
public abstract class PacketDisplay<T extends PacketDisplay<T>> extends PacketEntity<T> {
    protected AbstractVector scale = new AbstractVector(1, 1, 1);
    protected Display.Billboard billboard = Display.Billboard.FIXED;
    /** Block and sky light 0-15, or -1 for the world's light. */
    protected int brightness = -1;
    protected int interpolationDelay;
    protected int interpolationDuration;

    protected PacketDisplay(AbstractLocation location) {
        super(location);
    }

    public T setScale(AbstractVector scale) {
        this.scale = scale;
        return self();
    }

    public T setBillboard(Display.Billboard billboard) {
        this.billboard = billboard;
        return self();
    }

    public T setBrightness(int brightness) {
        this.brightness = brightness;
        return self();
    }

    @Override
    protected List<DataValue<?>> dataValues() {
        List<DataValue<?>> values = new ArrayList<>();
        values.add(new DataValue<>(8, "interpolation_delay", interpolationDelay));
        values.add(new DataValue<>(9, "interpolation_duration", interpolationDuration));
        // Scale goes out as the text "x y z" in this stub, while the game's display data holds it
        // as a float vector.
        values.add(new DataValue<>(12, "scale", scale.getX() + " " + scale.getY() + " " + scale.getZ()));
        values.add(new DataValue<>(15, "billboard", billboard.name()));
        // This stub sends the raw 0-15 level, while the game packs block and sky light together
        // into one int.
        if (brightness >= 0) values.add(new DataValue<>(16, "brightness", brightness));
        return values;
    }
}
