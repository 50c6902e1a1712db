/*
 * Supplies the fixed, unmodifiable list of schema migrations in declaration order, customization
 * data first and currency balance second; the private constructor blocks instantiation.
 */
package io.lumine.cosmetics.storage.sql.migration;

import io.lumine.cosmetics.storage.sql.migration.versions.CosmeticCustomizationDataMigration;
import io.lumine.cosmetics.storage.sql.migration.versions.CurrencyBalanceMigration;

import java.util.List;

public final class SchemaMigrationRegistry {

    private static final List<SchemaMigration> MIGRATIONS = List.of(
            new CosmeticCustomizationDataMigration(),
            new CurrencyBalanceMigration()
    );

    private SchemaMigrationRegistry() {
    }

    public static List<SchemaMigration> getMigrations() {
        return MIGRATIONS;
    }
}
