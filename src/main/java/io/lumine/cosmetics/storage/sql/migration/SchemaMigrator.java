/*
 * Wraps a jOOQ DSLContext with the lookups and statements that schema migrations use: existence
 * checks against information_schema, limited to the connection's current database through
 * database(), and plain SQL execution with bound parameters.
 */
package io.lumine.cosmetics.storage.sql.migration;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.exception.DataAccessException;

public final class SchemaMigrator {

    private final DSLContext connection;

    public SchemaMigrator(DSLContext connection) {
        this.connection = connection;
    }

    public boolean tableExists(String tableName) {
        return exists(
                "select 1 from information_schema.tables where table_schema = database() and table_name = ?",
                tableName
        );
    }

    public boolean columnExists(String tableName, String columnName) {
        return exists(
                "select 1 from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?",
                tableName,
                columnName
        );
    }

    /**
     * Rethrows any DataAccessException with the failing SQL text in the message, keeping the
     * original exception as the cause.
     */
    public void execute(String sql, Object... bindings) {
        try {
            this.connection.execute(sql, bindings);
        } catch (DataAccessException ex) {
            throw new DataAccessException("Failed to execute cosmetic database migration SQL: " + sql, ex);
        }
    }

    /**
     * True when the query returns at least one row; the rows themselves are discarded.
     */
    public boolean exists(String sql, Object... bindings) {
        return !this.connection.fetch(sql, bindings).isEmpty();
    }
}
