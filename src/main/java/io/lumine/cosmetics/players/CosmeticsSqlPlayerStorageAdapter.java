/*
 * Moves profiles between the plugin's Profile objects and three SQL tables, always passing through
 * the private Stored class, which Gson fills from or turns into a Profile by matching field names.
 * Every table is keyed by the player's UUID as a 16-byte array. load reads the profile row, then
 * the cosmetic rows, then the equipped rows. save builds every child record before it opens its
 * transaction, so the transaction itself does only database writes. The adapter owns its
 * connector: close shuts it, and so does a runtime failure in the constructor.
 */
package io.lumine.cosmetics.players;

import com.google.gson.Gson;

import io.lumine.core.utils.gson.GsonProvider;
import io.lumine.cosmetics.storage.sql.mappings.DefaultSchema;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfile;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileCosmetic;
import io.lumine.cosmetics.storage.sql.mappings.tables.SQLProfileEquipped;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileCosmeticRecord;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileEquippedRecord;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileRecord;
import io.lumine.cosmetics.storage.sql.migration.SchemaMigration;
import io.lumine.cosmetics.storage.sql.migration.SchemaMigrationRegistry;
import io.lumine.cosmetics.storage.sql.migration.SchemaMigrator;
import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Query;
import io.lumine.mythic.bukkit.utils.lib.jooq.Table;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableRecord;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlConnector;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlCredentials;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlProvider;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps profiles in the SQL tables of the mappings: a profile row (name, balance), a row per
 * unlocked cosmetic (favourite flag, customization data as JSON) and a row per equipped slot
 * (cosmetic id, variant or colour as JSON). When made, it runs the schema migrations and creates
 * the tables that are absent. A save replaces the profile's rows in one transaction. A cosmetic
 * row means unlocked, so favourites and colours are kept for unlocked cosmetics only.
 */
public class CosmeticsSqlPlayerStorageAdapter implements PlayerStorageAdapter<Profile>, AutoCloseable {

    /**
     * Generated table handles, shared by every query in this class.
     */
    private static final SQLProfile PROFILE = SQLProfile.MYTHICCOSMETICS_PROFILE;
    private static final SQLProfileCosmetic COSMETIC = SQLProfileCosmetic.MYTHICCOSMETICS_PROFILE_COSMETIC;
    private static final SQLProfileEquipped EQUIPPED = SQLProfileEquipped.MYTHICCOSMETICS_PROFILE_EQUIPPED;
    /**
     * One Gson instance serves both the Profile and Stored conversion and the JSON in the equipped
     * rows, so its settings govern both.
     */
    private static final Gson GSON = GsonProvider.standard();

    private final SqlConnector connector;

    /**
     * Connects, migrates and creates absent tables; throws when the server cannot be reached.
     */
    public CosmeticsSqlPlayerStorageAdapter(SqlProvider provider, SqlCredentials credentials) throws SQLException {
        this.connector = new SqlConnector(provider, credentials);
        try {
            DSLContext dsl = this.connector.getContext();
            SchemaMigrator migrator = new SchemaMigrator(dsl);
            // Migrations run in the registry's order, each only when shouldApply says so, and all
            // of them run before the table check below.
            for (SchemaMigration migration : SchemaMigrationRegistry.getMigrations()) {
                if (migration.shouldApply(migrator)) {
                    Log.info("Applying cosmetics database migration " + migration.id());
                    migration.apply(migrator);
                }
            }
            // Only missing tables are collected, so the DDL below creates those and leaves
            // existing tables untouched.
            List<Table<?>> absent = new ArrayList<>();
            for (Table<?> table : DefaultSchema.DEFAULT_SCHEMA.getTables()) {
                if (!migrator.tableExists(table.getName())) {
                    absent.add(table);
                }
            }
            if (!absent.isEmpty()) {
                for (Query query : dsl.ddl(absent.toArray(Table[]::new)).queries()) {
                    query.execute();
                }
            }
        } catch (RuntimeException ex) {
            // The connection is closed before the exception is rethrown, so a failed setup leaves
            // no open connector behind.
            this.connector.close();
            throw ex;
        }
    }

    @Override
    public Optional<Profile> load(UUID uuid) {
        DSLContext dsl = context();
        byte[] key = bytes(uuid);
        SQLProfileRecord row = dsl.selectFrom(PROFILE).where(PROFILE.UUID.eq(key)).fetchOne();
        // Without a profile row there is no profile, even if cosmetic or equipped rows exist under
        // the key.
        if (row == null) {
            return Optional.empty();
        }
        Stored stored = new Stored();
        stored.name = row.getName();
        // A NULL balance reads as 0.
        stored.currency = row.getCurrencyBalance() == null ? 0.0D : row.getCurrencyBalance();
        for (SQLProfileCosmeticRecord cosmetic : dsl.selectFrom(COSMETIC).where(COSMETIC.PROFILE_UUID.eq(key)).fetch()) {
            String type = cosmetic.getType();
            // Every cosmetic row unlocks its id; a row (HAT, crown, favorite 1) puts "crown" into
            // both the unlocked and the favourite sets for HAT.
            stored.unlockedCosmetics.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(cosmetic.getId());
            // NULL and 0 mean not a favourite; any other byte means a favourite.
            if (cosmetic.getFavorite() != null && cosmetic.getFavorite() != 0) {
                stored.favoriteCosmetics.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(cosmetic.getId());
            }
            CosmeticCustomizationData data = CosmeticCustomizationData.fromJson(cosmetic.getCustomizationData());
            // Empty customization data is not added, so no per-type map is made for it.
            if (!data.isEmpty()) {
                stored.customizations.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(cosmetic.getId(), data);
            }
        }
        for (SQLProfileEquippedRecord equipped : dsl.selectFrom(EQUIPPED).where(EQUIPPED.PROFILE_UUID.eq(key)).fetch()) {
            String extra = equipped.getCosmeticData();
            // Only text starting with "{" is parsed; NULL or other text gives data with no variant
            // or colour.
            ProfileCosmeticData data = extra == null || !extra.startsWith("{")
                    ? new ProfileCosmeticData() : GSON.fromJson(extra, ProfileCosmeticData.class);
            // The id comes from its own column, since save writes the JSON with a null id.
            data.setId(equipped.getCosmeticId());
            stored.equippedCosmetics.put(equipped.getSlot(), data);
        }
        // Stored becomes a JSON tree and then a Profile, field by field by name; Stored has no
        // uniqueId, so the Profile comes back without one.
        return Optional.of(GSON.fromJson(GSON.toJsonTree(stored), Profile.class));
    }

    @Override
    public void save(UUID uuid, Profile profile) {
        // The reverse trip copies the Profile's fields into Stored by name; fields Stored lacks,
        // such as uniqueId, are not written.
        Stored stored = GSON.fromJson(GSON.toJsonTree(profile), Stored.class);
        byte[] key = bytes(uuid);
        List<TableRecord<?>> rows = new ArrayList<>();
        // For HAT unlocked {crown, cap} with favourites {cap}, this yields two records: crown with
        // favourite 0 and cap with favourite 1.
        stored.unlockedCosmetics.forEach((type, ids) -> {
            Set<String> favorites = stored.favoriteCosmetics.getOrDefault(type, Set.of());
            Map<String, CosmeticCustomizationData> customizations = stored.customizations.getOrDefault(type, Map.of());
            for (String id : ids) {
                CosmeticCustomizationData data = customizations.get(id);
                // Customization data is written as JSON, or as NULL when it is absent or empty.
                rows.add(new SQLProfileCosmeticRecord(key, type, id, (byte) (favorites.contains(id) ? 1 : 0),
                        data == null || data.isEmpty() ? null : data.toJson()));
            }
        });
        stored.equippedCosmetics.forEach((slot, data) -> {
            // The JSON holds only the variant and the colour; the id has its own column. When both
            // are null, the column is NULL.
            String extra = data.getVariant() == null && data.getColor() == null
                    ? null : GSON.toJson(new ProfileCosmeticData(null, data.getVariant(), data.getColor()));
            rows.add(new SQLProfileEquippedRecord(key, slot, data.getId(), extra));
        });
        // If any statement inside throws, the transaction is rolled back and the earlier writes
        // are undone with it.
        context().transaction(configuration -> {
            DSLContext dsl = configuration.dsl();
            // An update or an insert rather than an upsert, whose MySQL form (a row alias) MariaDB
            // and older MySQL servers reject.
            if (dsl.fetchExists(PROFILE, PROFILE.UUID.eq(key))) {
                dsl.update(PROFILE).set(PROFILE.NAME, stored.name).set(PROFILE.CURRENCY_BALANCE, stored.currency)
                        .where(PROFILE.UUID.eq(key)).execute();
            } else {
                dsl.insertInto(PROFILE).set(new SQLProfileRecord(key, stored.name, stored.currency)).execute();
            }
            // Deleting and reinserting replaces the child rows wholesale, so cosmetics no longer
            // in the profile disappear from the tables.
            dsl.deleteFrom(COSMETIC).where(COSMETIC.PROFILE_UUID.eq(key)).execute();
            dsl.deleteFrom(EQUIPPED).where(EQUIPPED.PROFILE_UUID.eq(key)).execute();
            // A profile with nothing unlocked or equipped ends up with only its profile row.
            if (!rows.isEmpty()) {
                // Every column is written, so an empty one is NULL and not the column default.
                rows.forEach(row -> row.changed(true));
                dsl.batchInsert(rows).execute();
            }
        });
    }

    @Override
    public void close() {
        this.connector.close();
    }

    private DSLContext context() {
        try {
            return this.connector.getContext();
        } catch (SQLException ex) {
            // Wraps the checked exception so that load and save, which declare none, can pass it
            // on.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static byte[] bytes(UUID uuid) {
        // The most significant long comes first, then the least, each big-endian, so UUID
        // 00000000-0000-0001-0000-000000000002 gives eight bytes ending in 1 and then eight bytes
        // ending in 2.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    /**
     * The stored fields of a {@link Profile}, under the same names, so Gson moves them across.
     */
    private static final class Stored {
        /**
         * These names must match Profile's fields exactly; after a rename on either side, Gson
         * silently stops moving that field.
         */
        private String name;
        private double currency;
        /**
         * Keyed by the upper-case type name, as in Profile; each value is the set of cosmetic ids
         * under that type.
         */
        private Map<String, Set<String>> unlockedCosmetics = new LinkedHashMap<>();
        private Map<String, Set<String>> favoriteCosmetics = new LinkedHashMap<>();
        private Map<String, Map<String, CosmeticCustomizationData>> customizations = new LinkedHashMap<>();
        private Map<String, ProfileCosmeticData> equippedCosmetics = new LinkedHashMap<>();
    }
}
