package io.lumine.cosmetics.players;

import io.lumine.core.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class CosmeticCustomizationData {
    private String color; // Hex string for lightweight customization.

    // Copy customization object.
    public CosmeticCustomizationData copy() {
        // Only color is copied, so any field added to this class has to be copied here as well.
        CosmeticCustomizationData copy = new CosmeticCustomizationData();
        copy.color = this.color;
        return copy;
    }

    // Convert persisted hex to a Chroma.
    public Chroma getColorChroma() {
        // A blank hex is treated as unset, the same test isEmpty uses.
        if (this.color == null || this.color.isBlank()) return null;
        return Chroma.of(this.color);
    }

    // Save color as a hex string.
    public void setColor(Chroma color) {
        // A null Chroma clears the stored color, and isEmpty then reports true.
        this.color = color == null ? null : color.toHexString();
    }

    // Empty means customization not configured.
    public boolean isEmpty() {
        return this.color == null || this.color.isBlank();
    }

    // Serialize this object to Gson JSON payload.
    public String toJson() {
        return GsonProvider.standard().toJson(this);
    }

    // Parse a stored JSON payload.
    // Also supports legacy values where only a plain hex color was stored as a raw string.
    public static CosmeticCustomizationData fromJson(String json) {
        // Null, blank and the literal "null" in any case all give empty data without parsing.
        if (json == null || json.isBlank() || json.equalsIgnoreCase("null")) {
            return new CosmeticCustomizationData();
        }

        try {
            // Current format: serialized CosmeticCustomizationData JSON object.
            CosmeticCustomizationData parsed = GsonProvider.standard().fromJson(json, CosmeticCustomizationData.class);
            // A null parse result is not returned; it falls through to the legacy path.
            if (parsed != null) return parsed;
        } catch (Exception ignored) {
            // Continue with legacy fallback parsing below.
        }

        // Legacy format: a raw hex string, not a JSON object.
        CosmeticCustomizationData legacy = new CosmeticCustomizationData();
        // Text that fails JSON parsing is kept only if it starts with "#", for example "#ff8800".
        // Anything else gives empty data rather than an error.
        if (json.startsWith("#")) {
            legacy.color = json;
        }
        return legacy;
    }
}
