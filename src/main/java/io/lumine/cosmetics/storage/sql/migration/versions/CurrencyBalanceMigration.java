/*
 * Adds a currency_balance column to the profile table when the table exists and the column does
 * not, so the check prevents a second add on later runs.
 */
package io.lumine.cosmetics.storage.sql.migration.versions;

import io.lumine.cosmetics.storage.sql.migration.SchemaMigration;
import io.lumine.cosmetics.storage.sql.migration.SchemaMigrator;

public final class CurrencyBalanceMigration implements SchemaMigration {

    @Override
    public String id() {
        return "2026-03-currency-balance";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        return migrator.tableExists("mythiccosmetics_profile")
                && !migrator.columnExists("mythiccosmetics_profile", "currency_balance");
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // Not null with a default of 0 gives every existing profile a balance of 0.
        migrator.execute("alter table `mythiccosmetics_profile` add column `currency_balance` double not null default 0");
    }
}
