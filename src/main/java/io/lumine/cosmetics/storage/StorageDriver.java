/*
 * Lists the storage backends, each marked as SQL-based or not. Only the SQL ones carry a matching
 * SqlProvider.
 */
package io.lumine.cosmetics.storage;

import io.lumine.mythic.bukkit.utils.storage.sql.SqlProvider;

import lombok.Getter;

@Getter
public enum StorageDriver {
    JSON(false),
    MYSQL(true, SqlProvider.MYSQL),
    MARIADB(true, SqlProvider.MARIADB),
    LUMINE(false),
    ;

    private final boolean sql;
    private final SqlProvider sqlProvider;

    StorageDriver(boolean sql) {
        this.sql = sql;
        // Non-SQL drivers hold a null provider, so callers should check isSql before using
        // getSqlProvider.
        this.sqlProvider = null;
    }

    StorageDriver(boolean sql, SqlProvider provider) {
        this.sql = sql;
        this.sqlProvider = provider;
    }

}
