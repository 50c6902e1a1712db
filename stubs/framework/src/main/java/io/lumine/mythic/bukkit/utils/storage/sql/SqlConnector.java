// Stand-in for the framework's SQL connection holder (a pooled JDBC data source and a jOOQ context).
package io.lumine.mythic.bukkit.utils.storage.sql;

import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DefaultConfiguration;

import java.sql.DriverManager;
import java.sql.SQLException;

import lombok.Getter;

import org.mariadb.jdbc.MariaDbPoolDataSource;

/**
 * Opens a small pool of real JDBC connections (MariaDB driver) to the server the credentials name,
 * on the first {@link #getContext()}, and gives a jOOQ context over it
 * in the provider's dialect. {@link #close()} closes the pool; using it again opens a new one.
 */
public class SqlConnector implements AutoCloseable {
    @Getter private final SqlProvider provider;
    @Getter private final SqlCredentials credentials;
    static {
        // The relocated jOOQ reads its switches under the relocated name; no banner or tips in the log.
        System.setProperty("io.lumine.mythic.bukkit.utils.lib.jooq.no-logo", "true");
        System.setProperty("io.lumine.mythic.bukkit.utils.lib.jooq.no-tips", "true");
    }

    private MariaDbPoolDataSource dataSource;
    private DSLContext context;

    public SqlConnector(SqlProvider provider, SqlCredentials credentials) {
        this.provider = provider;
        this.credentials = credentials;
    }

    /**
     * The JDBC address, e.g. {@code jdbc:mariadb://127.0.0.1:3306/test}.
     */
    private String getJdbcUrl() {
        return "jdbc:mariadb://" + credentials.getAddress() + ":" + credentials.getPort() + "/" + credentials.getDatabase()
                + "?maxPoolSize=8&connectTimeout=5000";
    }

    /**
     * The jOOQ context; throws when the server cannot be reached.
     */
    public synchronized DSLContext getContext() throws SQLException {
        if (context == null) {
            // Bean setters rather than DSL.using(...), whose overloads name R2DBC types the
            // relocated jOOQ does not ship.
            DefaultConfiguration configuration = new DefaultConfiguration();
            configuration.setDataSource(open());
            configuration.setSQLDialect(provider.getDialect());
            context = configuration.dsl();
        }
        return context;
    }

    @Override
    public synchronized void close() {
        if (dataSource != null) {
            dataSource.close();
        }
        dataSource = null;
        context = null;
    }

    private synchronized MariaDbPoolDataSource open() throws SQLException {
        if (dataSource == null) {
            String password = credentials.getPassword() == null ? "" : credentials.getPassword();
            // One plain connection first: an unreachable server fails here at once, before a pool
            // would retry it in the background.
            DriverManager.getConnection(getJdbcUrl(), credentials.getUsername(), password).close();
            MariaDbPoolDataSource source = new MariaDbPoolDataSource(getJdbcUrl());
            source.setUser(credentials.getUsername());
            source.setPassword(password);
            dataSource = source;
        }
        return dataSource;
    }
}
