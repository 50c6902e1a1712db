/*
 * Holds one profile row as a jOOQ updatable record: uuid bytes, name and currency balance at
 * positions 0, 1 and 2, with a single-value primary key.
 */
package io.lumine.cosmetics.storage.sql.mappings.tables.records;

import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfile;
import io.lumine.mythic.bukkit.utils.lib.jooq.Record1;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.UpdatableRecordImpl;

public class SQLProfileRecord extends UpdatableRecordImpl<SQLProfileRecord> {

    private static final long serialVersionUID = 1L;

    
    public void setUuid(byte[] value) {
        set(0, value);
    }

    
    public byte[] getUuid() {
        return (byte[]) get(0);
    }

    
    public void setName(String value) {
        set(1, value);
    }

    
    public String getName() {
        return (String) get(1);
    }

    /**
     * Takes a boxed Double, so null is accepted here; the currency_balance column added by the
     * schema migration is not null with a default of 0.
     */
    public void setCurrencyBalance(Double value) {
        set(2, value);
    }

    public Double getCurrencyBalance() {
        return (Double) get(2);
    }

    
    @Override
    public Record1<byte[]> key() {
        return (Record1) super.key();
    }

    public SQLProfileRecord() {
        super(SQLProfile.MYTHICCOSMETICS_PROFILE);
    }

    public SQLProfileRecord(byte[] uuid, String name, Double currencyBalance) {
        super(SQLProfile.MYTHICCOSMETICS_PROFILE);

        setUuid(uuid);
        setName(name);
        setCurrencyBalance(currencyBalance);
        resetTouchedOnNotNull();
    }
}
