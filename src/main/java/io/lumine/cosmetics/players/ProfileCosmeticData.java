package io.lumine.cosmetics.players;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a profile stores for one equipped cosmetic: its id and, when set, the variant key or the
 * colour (a hex string such as "#FF8800") it is worn with.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProfileCosmeticData {
    private String id;
    private String variant;
    private String color;

    public ProfileCosmeticData(String id, String variant, String color) {
        this.id = id;
        this.variant = variant;
        this.color = color;
    }

    @Override
    public String toString() {
        return this.id + (this.variant != null ? " variant " + this.variant : "") + (this.color != null ? " " + this.color : "");
    }
}
