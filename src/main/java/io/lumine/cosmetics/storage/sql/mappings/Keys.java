/*
 * Declares the primary keys of the three profile tables and the two foreign keys that tie the
 * cosmetic and equipped tables back to the profile row. The table classes return these from
 * getPrimaryKey and use them to build join paths.
 */
package io.lumine.cosmetics.storage.sql.mappings;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfile;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileCosmetic;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileEquipped;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileCosmeticRecord;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileEquippedRecord;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileRecord;
import io.lumine.mythic.bukkit.utils.lib.jooq.ForeignKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableField;
import io.lumine.mythic.bukkit.utils.lib.jooq.UniqueKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.Internal;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.QOM;

public class Keys {
    /**
     * A profile is identified by its uuid alone. This key comes before the foreign keys because
     * static fields initialise in textual order, and both foreign keys read it.
     */
    public static final UniqueKey<SQLProfileRecord> KEY_MYTHICCOSMETICS_PROFILE_PRIMARY = Internal.createUniqueKey(SQLProfile.MYTHICCOSMETICS_PROFILE, DSL.name("KEY_mythiccosmetics_profile_PRIMARY"), new TableField[]{SQLProfile.MYTHICCOSMETICS_PROFILE.UUID}, true);
    /**
     * Composite key over id, profile_uuid and type: one profile may hold the same id under
     * different types, but each id and type pair only once.
     */
    public static final UniqueKey<SQLProfileCosmeticRecord> KEY_MYTHICCOSMETICS_PROFILE_COSMETIC_PRIMARY = Internal.createUniqueKey(SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC, DSL.name("KEY_mythiccosmetics_profile_cosmetic_PRIMARY"), new TableField[]{SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC.ID, SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC.PROFILE_UUID, SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC.TYPE}, true);
    /**
     * Keyed by profile and slot, so a profile has at most one equipped row per slot, and a second
     * insert into a taken slot conflicts with this key.
     */
    public static final UniqueKey<SQLProfileEquippedRecord> KEY_MYTHICCOSMETICS_PROFILE_EQUIPPED_PRIMARY = Internal.createUniqueKey(SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED, DSL.name("KEY_mythiccosmetics_profile_equipped_PRIMARY"), new TableField[]{SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED.PROFILE_UUID, SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED.SLOT}, true);
    /**
     * Both rules are RESTRICT, so a profile that still has owned-cosmetic rows cannot be deleted
     * or have its uuid changed; those rows must go first.
     */
    public static final ForeignKey<SQLProfileCosmeticRecord, SQLProfileRecord> MCC_PROFILE_COSMETIC___FK = Internal.createForeignKey(SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC, DSL.name("mcc_profile_cosmetic___fk"), new TableField[]{SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC.PROFILE_UUID}, KEY_MYTHICCOSMETICS_PROFILE_PRIMARY, new TableField[]{SQLProfile.MYTHICCOSMETICS_PROFILE.UUID}, true, QOM.ForeignKeyRule.RESTRICT, QOM.ForeignKeyRule.RESTRICT);
    /**
     * Equipped rows follow the same restrict rules as owned-cosmetic rows.
     */
    public static final ForeignKey<SQLProfileEquippedRecord, SQLProfileRecord> MCC_PROFILE_EQUIPPED___FK = Internal.createForeignKey(SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED, DSL.name("mcc_profile_equipped___fk"), new TableField[]{SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED.PROFILE_UUID}, KEY_MYTHICCOSMETICS_PROFILE_PRIMARY, new TableField[]{SQLProfile.MYTHICCOSMETICS_PROFILE.UUID}, true, QOM.ForeignKeyRule.RESTRICT, QOM.ForeignKeyRule.RESTRICT);

    public Keys() {
    }
}
