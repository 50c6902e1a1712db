/*
 * Holds one row of the profile equipped table as a jOOQ updatable record, mapping profile uuid,
 * slot, cosmetic id and cosmetic data to positions 0 through 3. The primary key, narrowed by
 * key(), is a two-value record.
 */
package io.lumine.cosmetics.storage.sql.mappings.tables.records;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileEquipped;
import io.lumine.mythic.bukkit.utils.lib.jooq.Record2;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;

public class SQLProfileEquippedRecord extends UpdatableRecordImpl<SQLProfileEquippedRecord> {

    private static final long serialVersionUID = 1L;

    
    public void setProfileUuid(byte[] value) {
        set(0, value);
    }

    
    public byte[] getProfileUuid() {
        return (byte[]) get(0);
    }

    
    public void setSlot(String value) {
        set(1, value);
    }

    
    public String getSlot() {
        return (String) get(1);
    }

    
    public void setCosmeticId(String value) {
        set(2, value);
    }

    
    public String getCosmeticId() {
        return (String) get(2);
    }

    
    public void setCosmeticData(String value) {
        set(3, value);
    }

    
    public String getCosmeticData() {
        return (String) get(3);
    }

    
    @Override
    public Record2<byte[], String> key() {
        return (Record2) super.key();
    }

    public SQLProfileEquippedRecord() {
        super(SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED);
    }

    /**
     * Sets all four fields in index order, then clears the touched flags on null values in
     * not-null columns, so an insert built from this record leaves those columns out.
     */
    public SQLProfileEquippedRecord(byte[] profileUuid, String slot, String cosmeticId, String cosmeticData) {
        super(SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED);

        setProfileUuid(profileUuid);
        setSlot(slot);
        setCosmeticId(cosmeticId);
        setCosmeticData(cosmeticData);
        resetTouchedOnNotNull();
    }
}
