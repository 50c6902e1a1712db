// Stand-in for the framework's list of SQL servers it can store to.
package io.lumine.mythic.bukkit.utils.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.SQLDialect;

import lombok.Getter;

/**
 * The SQL servers storage can talk to, each with the query dialect used for it. Both are reached
 * with the MariaDB JDBC driver.
 */
public enum SqlProvider {
    MYSQL(SQLDialect.MYSQL),
    MARIADB(SQLDialect.MARIADB);

    @Getter private final SQLDialect dialect;

    SqlProvider(SQLDialect dialect) {
        this.dialect = dialect;
    }
}
