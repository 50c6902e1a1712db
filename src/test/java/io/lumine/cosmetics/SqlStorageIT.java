package io.lumine.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.server.StandinServer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Profiles in the MariaDB server on 127.0.0.1:3306 (root, database test): stored in the tables and
 * back after a restart (with the MARIADB and the MYSQL driver), an old schema migrated on start, JSON files when the server cannot be
 * reached or the driver is LUMINE. Each scenario starts from no tables and starts its own server.
 */
class SqlStorageIT {

    /**
     * The database that start points the plug-in at; root with an empty password on both sides.
     */
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
    /**
     * The UUID an offline-mode server gives the name Steve: a name-based UUID of
     * "OfflinePlayer:Steve".
     */
    static final UUID STEVE_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
    /**
     * Steve's UUID as 16 raw bytes, the form used for the binary(16) uuid and profile_uuid keys.
     */
    static final byte[] STEVE = bytes(STEVE_ID);

    Path folder;
    StandinServer server;

    @BeforeEach
    void dropTables() throws Exception {
        // Drops the two child tables together with the profile table, so the plug-in must create
        // or migrate the schema itself.
        update("drop table if exists mythiccosmetics_profile_cosmetic, mythiccosmetics_profile_equipped, mythiccosmetics_profile");
    }

    @AfterEach
    void stop() {
        // server stays null if the test failed before start assigned it.
        if (server != null) server.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"MARIADB", "MYSQL"})
    void unlocksEquipFavouriteColourAndBalanceAreInTheTablesAndSurviveARestart(String driver) throws Exception {
        start(driver, 3306);
        // Equips Wizard Hat (after the equip delay), then favours it and picks red in its menu.
        run("join Steve", "perm Steve mythiccosmetics.command.base", "myc unlock Steve hat WizardHat", "myc unlock Steve hat CrownHat",
                "myc currency set Steve 125.5", "as Steve /cosmetics", "click Steve 10", "click Steve 11", "tick 10",
                "as Steve /cosmetics", "click Steve 10", "click Steve 11 right", "click Steve 15", "click Steve 11", "click Steve 14", "quit Steve");

        // The balance set by the currency command is kept in the profile row.
        assertEquals(List.of("Steve 125.5"), query("select name, currency_balance from mythiccosmetics_profile where uuid = ?", STEVE));
        // Rows are ordered by id. CrownHat is only unlocked; WizardHat is the favourite and keeps
        // its colour as JSON in customization_data.
        assertEquals(List.of("CrownHat 0 null", "WizardHat 1 {\"color\":\"#B02E26\"}"),
                query("select id, favorite, customization_data from mythiccosmetics_profile_cosmetic where profile_uuid = ? order by id", STEVE));
        assertEquals(List.of("HAT WizardHat {\"color\":\"#B02E26\"}"),
                query("select slot, cosmetic_id, cosmetic_data from mythiccosmetics_profile_equipped where profile_uuid = ?", STEVE));
        // With a database driver, no JSON profile file is written.
        assertFalse(Files.exists(steveJson()));

        server.stop();
        // Restarts on the same folder and config, so the profile can now only come from the
        // tables.
        server = PluginServer.start(folder);
        run("join Steve", "perm Steve mythiccosmetics.command.base");
        // 125.5 + 1 = 126.5 shows that the stored balance was loaded.
        assertTrue(server.run("myc currency add Steve 1").contains("Steve now has 126.5 Coins"));
        run("as Steve /cosmetics", "click Steve 10");
        String hats = server.run("inv Steve");
        assertTrue(hats.contains("4: LEATHER_HELMET \"Wizard Hat"), hats);
        // No hat shows as locked, so both unlocks came back.
        assertFalse(hats.contains("Not Unlocked"), hats);
        server.run("click Steve 11 right");
        assertTrue(server.run("inv Steve").contains("Favourite: Yes"));
        server.run("click Steve 11");
        assertTrue(server.run("inv Steve").contains("Current: #B02E26"));
    }

    @Test
    void oldSchemaIsMigratedOnStartAndItsDataLoads() throws Exception {
        // Builds the old schema: no currency_balance column, and colours kept in last_color as
        // bare hex.
        update("create table mythiccosmetics_profile (uuid binary(16) not null primary key, name varchar(32) not null)");
        update("create table mythiccosmetics_profile_cosmetic (profile_uuid binary(16) not null, type varchar(32) not null,"
                + " id varchar(32) not null, favorite tinyint not null default 0, last_color varchar(16) null, primary key (id, profile_uuid, type))");
        update("create table mythiccosmetics_profile_equipped (profile_uuid binary(16) not null, slot varchar(32) not null,"
                + " cosmetic_id varchar(64) not null, cosmetic_data varchar(128) null, primary key (profile_uuid, slot))");
        update("insert into mythiccosmetics_profile values (?, 'Steve')", STEVE);
        // WizardHat gets the colour FF0000 and CrownHat none; a separate insert equips CrownHat.
        update("insert into mythiccosmetics_profile_cosmetic values (?, 'HAT', 'WizardHat', 1, 'FF0000'), (?, 'HAT', 'CrownHat', 0, null)", STEVE, STEVE);
        update("insert into mythiccosmetics_profile_equipped values (?, 'HAT', 'CrownHat', null)", STEVE);

        start("MARIADB", 3306);
        // Start must add currency_balance and customization_data and drop last_color, so only the
        // first two of the three names remain.
        assertEquals(List.of("currency_balance", "customization_data"), query("select column_name from information_schema.columns"
                + " where table_schema = database() and column_name in ('currency_balance', 'customization_data', 'last_color') order by 1"));
        // Ordered by id, CrownHat (no colour) comes first, and WizardHat's old hex is carried into
        // the JSON unchanged.
        assertEquals(List.of("null", "{\"color\":\"FF0000\"}"), query("select customization_data from mythiccosmetics_profile_cosmetic order by id"));

        run("join Steve", "perm Steve mythiccosmetics.command.base");
        // A migrated profile has no stored balance, so adding 1 gives 1.
        assertTrue(server.run("myc currency add Steve 1").contains("Steve now has 1 Coins"));
        run("as Steve /cosmetics", "click Steve 10");
        // The CrownHat equipped in the old table shows as Golden Crown.
        assertTrue(server.run("inv Steve").contains("4: GOLDEN_HELMET \"Golden Crown\""));
        server.run("click Steve 11 right");
        assertTrue(server.run("inv Steve").contains("Favourite: Yes"));
        server.run("click Steve 11");
        // The migrated colour is what the colour menu shows.
        assertTrue(server.run("inv Steve").contains("Current: #FF0000"));
    }

    @Test
    void unreachableServerKeepsProfilesInJson() throws Exception {
        // Nothing serves port 1, so the connection fails and profiles fall back to the JSON file.
        start("MARIADB", 1);
        run("join Steve", "myc unlock Steve hat CrownHat", "quit Steve");
        assertTrue(Files.readString(steveJson()).contains("CrownHat"));
    }

    @Test
    void lumineKeepsProfilesInJson() throws Exception {
        start("LUMINE", 3306);
        run("join Steve", "myc unlock Steve hat CrownHat", "quit Steve");
        assertTrue(Files.readString(steveJson()).contains("CrownHat"));
        // LUMINE also writes JSON and creates no plug-in tables in the database.
        assertEquals(List.of(), query("select table_name from information_schema.tables where table_schema = database() and table_name like 'mythiccosmetics%'"));
    }

    /**
     * Starts a server whose config names the driver and the test database on the port.
     */
    void start(String driver, int port) throws Exception {
        // Each call gets a new folder, so scenarios share no files.
        folder = PluginServer.newFolder();
        Path config = PluginServer.mythic(folder).resolve("config/config-cosmetics.yml");
        Files.createDirectories(config.getParent());
        // Opens the plug-in jar named by the plugin.jar property as a zip file system to read the
        // bundled config. The edited copy is written before the server starts, so the first load
        // sees the driver. Each replace targets one default line, and a line that no longer
        // matches silently keeps its default.
        try (FileSystem jar = FileSystems.newFileSystem(Path.of(System.getProperty("plugin.jar")))) {
            Files.writeString(config, Files.readString(jar.getPath("config/config-cosmetics.yml"))
                    .replace("Driver: JSON", "Driver: " + driver).replace("Address: localhost", "Address: 127.0.0.1")
                    .replace("Port: 3306", "Port: " + port).replace("Database: database", "Database: test")
                    .replace("Password: password", "Password: ''"));
        }
        server = PluginServer.start(folder);
    }

    void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    Path steveJson() {
        // The JSON file the fallback drivers write for Steve, named by his UUID.
        return PluginServer.mythic(folder).resolve("data/cosmetics/players/" + STEVE_ID + ".json");
    }

    static void update(String sql, Object... values) throws SQLException {
        // A new connection for each statement; try-with-resources closes the statement before the
        // connection.
        try (Connection connection = DriverManager.getConnection(URL, "root", ""); PreparedStatement statement = prepare(connection, sql, values)) {
            statement.executeUpdate();
        }
    }

    /**
     * Each row as its columns joined by spaces.
     */
    static List<String> query(String sql, Object... values) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(URL, "root", ""); PreparedStatement statement = prepare(connection, sql, values);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                List<String> columns = new ArrayList<>();
                // JDBC columns count from 1, and a SQL null becomes the text "null", as in the
                // expected "CrownHat 0 null".
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) columns.add(String.valueOf(result.getObject(i)));
                rows.add(String.join(" ", columns));
            }
        }
        return rows;
    }

    static PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // Parameters count from 1, so values[0] binds to the first ?.
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        return statement;
    }

    static byte[] bytes(UUID uuid) {
        // Most significant 8 bytes first, then the least, matching the order of the UUID's text
        // form.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
