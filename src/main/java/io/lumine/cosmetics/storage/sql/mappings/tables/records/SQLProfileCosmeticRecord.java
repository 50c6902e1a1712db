/*
 * Holds one row of the profile cosmetic table as a jOOQ updatable record, with typed accessors
 * over five positional fields: profile uuid bytes, type, id, favorite flag and customization data.
 * Each setter and getter reaches its value by index through the base record, so those indexes must
 * follow the field order of the table definition.
 */
package io.lumine.cosmetics.storage.sql.mappings.tables.records;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileCosmetic;
import io.lumine.mythic.bukkit.utils.lib.jooq.Record3;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;

public class SQLProfileCosmeticRecord extends UpdatableRecordImpl<SQLProfileCosmeticRecord> {

    private static final long serialVersionUID = 1L;

    
    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    
    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    
    public void setType(String value) {
        set(1, value);
    }

    
    public String getType() {
        return (String) get(1);
    }

    
    public void setId(String value) {
        set(2, value);
    }

    
    public String getId() {
        return (String) get(2);
    }

    
    public void setFavorite(Byte value) {
        set(3, value);
    }

    
    public Byte getFavorite() {
        return (Byte) get(3);
    }

    public void setCustomizationData(String value) {
        set(4, value);
    }

    public String getCustomizationData() {
        return (String) get(4);
    }

    
    /**
     * Narrows the base record's primary key to a three-value record through an unchecked cast.
     */
    @Override
    public Record3<String, byte[], String> key() {
        return (Record3) super.key();
    }

    public SQLProfileCosmeticRecord() {
        super(SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC);
    }

    public SQLProfileCosmeticRecord(byte[] profileUuid, String type, String id, Byte favorite, String customizationData) {
        super(SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC);

        setProfileUuid(profileUuid);
        setType(type);
        setId(id);
        setFavorite(favorite);
        setCustomizationData(customizationData);
        // Clears the touched flag on null values in columns the table declares not null, so
        // storing the record does not send those nulls.
        resetTouchedOnNotNull();
    }
}
