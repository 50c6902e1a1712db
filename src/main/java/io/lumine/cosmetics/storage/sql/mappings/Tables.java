/*
 * Gives short static access to the three table singletons, which are the same instances that the
 * schema holds, for use in queries.
 */
package io.lumine.cosmetics.storage.sql.mappings;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfile;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileCosmetic;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileEquipped;

public class Tables {
    public static final SQLProfile MYTHICCOSMETICS_PROFILE;
    public static final SQLProfileCosmetic MYTHICCOSMETICS_PROFILE_COSMETIC;
    public static final SQLProfileEquipped MYTHICCOSMETICS_PROFILE_EQUIPPED;

    public Tables() {
    }

    static {
        // Assigned in a static block, which runs on first use of this class and in turn loads each
        // table class.
        MYTHICCOSMETICS_PROFILE = SQLProfile.MYTHICCOSMETICS_PROFILE;
        MYTHICCOSMETICS_PROFILE_COSMETIC = SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC;
        MYTHICCOSMETICS_PROFILE_EQUIPPED = SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED;
    }
}
