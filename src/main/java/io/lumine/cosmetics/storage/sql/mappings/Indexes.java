/*
 * Describes one index on the cosmetic_id column of the equipped-cosmetics table for jOOQ's schema
 * model; the class holds only that constant.
 */
package io.lumine.cosmetics.storage.sql.mappings;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileEquipped;
import io.lumine.mythic.bukkit.utils.lib.jooq.Index;
import io.lumine.mythic.bukkit.utils.lib.jooq.OrderField;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.Internal;

public class Indexes {
    /**
     * The final false marks the index as non-unique, so many equipped rows may share one
     * cosmetic_id.
     */
    public static final Index MYTHICCOSMETICS_PROFILE_EQUIPPED_MCCOSMETICS_PROFILE_EQUIPPED_COSMETIC_ID_INDEX = Internal.createIndex(DSL.name("mccosmetics_profile_equipped_cosmetic_id_index"), SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED, new OrderField[]{SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED.COSMETIC_ID}, false);

    public Indexes() {
    }
}
