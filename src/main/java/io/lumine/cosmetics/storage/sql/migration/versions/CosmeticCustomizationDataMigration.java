/*
 * Replaces the last_color column of the profile cosmetic table with a text customization_data
 * column holding JSON. shouldApply returns false for a missing table and otherwise returns true
 * while the old column remains or the new one is absent. apply checks each step itself, so a run
 * that stopped partway can be run again.
 */
package io.lumine.cosmetics.storage.sql.migration.versions;

import io.lumine.cosmetics.storage.sql.migration.SchemaMigration;
import io.lumine.cosmetics.storage.sql.migration.SchemaMigrator;

public final class CosmeticCustomizationDataMigration implements SchemaMigration {

    private static final String TABLE_NAME = "mythiccosmetics_profile_cosmetic";
    private static final String LEGACY_COLUMN = "last_color";
    private static final String NEW_COLUMN = "customization_data";

    @Override
    public String id() {
        return "2026-03-cosmetic-customization-data";
    }

    @Override
    public boolean shouldApply(SchemaMigrator migrator) {
        if (!migrator.tableExists(TABLE_NAME)) {
            return false;
        }

        return migrator.columnExists(TABLE_NAME, LEGACY_COLUMN)
                || !migrator.columnExists(TABLE_NAME, NEW_COLUMN);
    }

    @Override
    public void apply(SchemaMigrator migrator) {
        // The column is added before the copy below, because the update writes into it.
        if (!migrator.columnExists(TABLE_NAME, NEW_COLUMN)) {
            migrator.execute("alter table `" + TABLE_NAME + "` add column `" + NEW_COLUMN + "` text null");
        }

        // Example: a last_color of RED becomes the text {"color":"RED"}. Null or empty colors are
        // not copied, and only rows whose new value is null, empty or the literal text NULL are
        // overwritten.
        if (migrator.columnExists(TABLE_NAME, LEGACY_COLUMN)) {
            // Move legacy colors into the JSON customization data before dropping the old column
            migrator.execute(
                    "update `" + TABLE_NAME + "` "
                            + "set `" + NEW_COLUMN + "` = concat('{\"color\":\"', `" + LEGACY_COLUMN + "`, '\"}') "
                            + "where `" + LEGACY_COLUMN + "` is not null "
                            + "and `" + LEGACY_COLUMN + "` <> '' "
                            + "and (`" + NEW_COLUMN + "` is null or `" + NEW_COLUMN + "` = '' or `" + NEW_COLUMN + "` = 'NULL')"
            );
            // Dropping only after the update keeps the colors from being lost.
            migrator.execute("alter table `" + TABLE_NAME + "` drop column `" + LEGACY_COLUMN + "`");
        }
    }
}
