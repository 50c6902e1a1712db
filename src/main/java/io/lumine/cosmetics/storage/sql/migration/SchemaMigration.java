/*
 * Contract for one schema change: a stable id, a check, and the change.
 */
package io.lumine.cosmetics.storage.sql.migration;

public interface SchemaMigration {

    String id();

    boolean shouldApply(SchemaMigrator migrator);

    void apply(SchemaMigrator migrator);
}
