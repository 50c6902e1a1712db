/*
 * Describes the mythiccosmetics_profile_equipped table for jOOQ queries: a profile UUID and slot
 * per row, the cosmetic id in that slot, and optional cosmetic data. The static
 * MYTHICCOSMETICS_PROFILE_EQUIPPED instance is the base definition, and every alias, rename, path
 * or filtered view is a new instance built on it. Keys supplies the primary key and the foreign
 * key, and Indexes supplies the cosmetic_id index. mythiccosmeticsProfile() turns that foreign key
 * into a join path to the profile table.
 */
package io.lumine.cosmetics.storage.sql.mappings.tables;

import io.lumine.cosmetics.storage.sql.mappings.DefaultSchema;
import io.lumine.cosmetics.storage.sql.mappings.Indexes;
import io.lumine.cosmetics.storage.sql.mappings.Keys;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileEquippedRecord;
import io.lumine.mythic.bukkit.utils.lib.jooq.Condition;
import io.lumine.mythic.bukkit.utils.lib.jooq.Field;
import io.lumine.mythic.bukkit.utils.lib.jooq.ForeignKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.Index;
import io.lumine.mythic.bukkit.utils.lib.jooq.InverseForeignKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.Name;
import io.lumine.mythic.bukkit.utils.lib.jooq.Path;
import io.lumine.mythic.bukkit.utils.lib.jooq.PlainSQL;
import io.lumine.mythic.bukkit.utils.lib.jooq.QueryPart;
import io.lumine.mythic.bukkit.utils.lib.jooq.SQL;
import io.lumine.mythic.bukkit.utils.lib.jooq.Schema;
import io.lumine.mythic.bukkit.utils.lib.jooq.Select;
import io.lumine.mythic.bukkit.utils.lib.jooq.Table;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableField;
import io.lumine.mythic.bukkit.utils.lib.jooq.TableOptions;
import io.lumine.mythic.bukkit.utils.lib.jooq.UniqueKey;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.DSL;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.SQLDataType;
import io.lumine.mythic.bukkit.utils.lib.jooq.impl.TableImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Instances stay unchanged after construction; every transforming method returns a new
 * SQLProfileEquipped, so the static instance can be shared across queries.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes", "this-escape" })
public class SQLProfileEquipped extends TableImpl<SQLProfileEquippedRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythiccosmetics_profile_equipped</code>
     */
    public static final SQLProfileEquipped MYTHICCOSMETICS_PROFILE_EQUIPPED = new SQLProfileEquipped();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileEquippedRecord> getRecordType() {
        // jOOQ builds this record type for each row read from the table or from any alias of it.
        return SQLProfileEquippedRecord.class;
    }

    /**
     * The column <code>mythiccosmetics_profile_equipped.profile_uuid</code>.
     */
    public final TableField<SQLProfileEquippedRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythiccosmetics_profile_equipped.slot</code>.
     */
    public final TableField<SQLProfileEquippedRecord, String> SLOT = createField(DSL.name("slot"), SQLDataType.VARCHAR(32).nullable(false), this, "");

    /**
     * The column <code>mythiccosmetics_profile_equipped.cosmetic_id</code>.
     */
    public final TableField<SQLProfileEquippedRecord, String> COSMETIC_ID = createField(DSL.name("cosmetic_id"), SQLDataType.VARCHAR(64).nullable(false), this, "");

    /**
     * The column <code>mythiccosmetics_profile_equipped.cosmetic_data</code>.
     */
    public final TableField<SQLProfileEquippedRecord, String> COSMETIC_DATA = createField(DSL.name("cosmetic_data"), SQLDataType.VARCHAR(128).defaultValue(DSL.inline("NULL", SQLDataType.VARCHAR)), this, "");

    // The columns are instance fields bound to this instance, so each copy has its own fields.
    // Widths differ: slot is VARCHAR(32), cosmetic_id is VARCHAR(64), cosmetic_data is
    // VARCHAR(128), and only cosmetic_data may be null.
    private SQLProfileEquipped(Name alias, Table<SQLProfileEquippedRecord> aliased) {
        // No parameters and no condition, so the result is a simple alias and not a derived table.
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfileEquipped(Name alias, Table<SQLProfileEquippedRecord> aliased, Field<?>[] parameters, Condition where) {
        // Both path arguments are null here because this route only produces aliases and derived
        // tables; the condition is set only by where(Condition).
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythiccosmetics_profile_equipped</code> table
     * reference
     */
    public SQLProfileEquipped(String alias) {
        // The static instance is the aliased target, so aliased() is true and no schema is
        // reported for the copy.
        this(DSL.name(alias), MYTHICCOSMETICS_PROFILE_EQUIPPED);
    }

    /**
     * Create an aliased <code>mythiccosmetics_profile_equipped</code> table
     * reference
     */
    public SQLProfileEquipped(Name alias) {
        this(alias, MYTHICCOSMETICS_PROFILE_EQUIPPED);
    }

    /**
     * Create a <code>mythiccosmetics_profile_equipped</code> table reference
     */
    public SQLProfileEquipped() {
        // With no aliased table this is the base table; the static
        // MYTHICCOSMETICS_PROFILE_EQUIPPED is created through it.
        this(DSL.name("mythiccosmetics_profile_equipped"), null);
    }

    public <O extends io.lumine.mythic.bukkit.utils.lib.jooq.Record> SQLProfileEquipped(Table<O> path, ForeignKey<O, SQLProfileEquippedRecord> childPath, InverseForeignKey<O, SQLProfileEquippedRecord> parentPath) {
        // Builds the table as the end of a foreign-key navigation from another table, backed by
        // the static definition.
        super(path, childPath, parentPath, MYTHICCOSMETICS_PROFILE_EQUIPPED);
    }

    /**
     * A subclass to hold a path specification for the
     * <code>mythiccosmetics_profile_equipped</code> table.
     */
    public static class SQLProfileEquippedPath extends SQLProfileEquipped implements Path<SQLProfileEquippedRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * Called when a parent table navigates to this one; implementing Path lets jOOQ treat it
         * as an implicit join target.
         */
        public <O extends io.lumine.mythic.bukkit.utils.lib.jooq.Record> SQLProfileEquippedPath(Table<O> path, ForeignKey<O, SQLProfileEquippedRecord> childPath, InverseForeignKey<O, SQLProfileEquippedRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        private SQLProfileEquippedPath(Name alias, Table<SQLProfileEquippedRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * Redeclared so an aliased path keeps the SQLProfileEquippedPath type and its Path
         * interface.
         */
        @Override
        public SQLProfileEquippedPath as(String alias) {
            return new SQLProfileEquippedPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileEquippedPath as(Name alias) {
            return new SQLProfileEquippedPath(alias, this);
        }

        @Override
        public SQLProfileEquippedPath as(Table<?> alias) {
            // Only the given table's qualified name is used as the new alias.
            return new SQLProfileEquippedPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // Aliased copies report a null schema; the base table belongs to DefaultSchema.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public List<Index> getIndexes() {
        // The single index reported is the cosmetic_id index defined in Indexes.
        return Arrays.asList(Indexes.MYTHICCOSMETICS_PROFILE_EQUIPPED_MCCOSMETICS_PROFILE_EQUIPPED_COSMETIC_ID_INDEX);
    }

    @Override
    public UniqueKey<SQLProfileEquippedRecord> getPrimaryKey() {
        // Returns the shared primary key definition from Keys.
        return Keys.KEY_MYTHICCOSMETICS_PROFILE_EQUIPPED_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfileEquippedRecord, ?>> getReferences() {
        // One foreign key is listed, the same one mythiccosmeticsProfile() follows to the profile
        // table.
        return Arrays.asList(Keys.MCC_PROFILE_EQUIPPED___FK);
    }

    // Lazily built join path to the profile table; transient, so it is not serialized and is
    // rebuilt after deserialization.
    private transient SQLProfile.SQLProfilePath _mythiccosmeticsProfile;
    public SQLProfile.SQLProfilePath mythiccosmeticsProfile() {
        // On the first call this table becomes the child side of MCC_PROFILE_EQUIPPED___FK; later
        // calls on the same instance return the cached path.
        if (_mythiccosmeticsProfile == null)
            _mythiccosmeticsProfile = new SQLProfile.SQLProfilePath(this, Keys.MCC_PROFILE_EQUIPPED___FK, null);

        return _mythiccosmeticsProfile;
    }

    @Override
    public SQLProfileEquipped as(String alias) {
        // This instance is wrapped as the aliased table, so aliasing a filtered view or an alias
        // keeps what it wraps.
        return new SQLProfileEquipped(DSL.name(alias), this);
    }

    @Override
    public SQLProfileEquipped as(Name alias) {
        return new SQLProfileEquipped(alias, this);
    }

    @Override
    public SQLProfileEquipped as(Table<?> alias) {
        return new SQLProfileEquipped(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileEquipped rename(String name) {
        // A null aliased table yields a new base table with the given name rather than an alias,
        // so DefaultSchema is still reported.
        return new SQLProfileEquipped(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileEquipped rename(Name name) {
        return new SQLProfileEquipped(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileEquipped rename(Table<?> name) {
        return new SQLProfileEquipped(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileEquipped where(Condition condition) {
        // Keeps the current name. If this table is an alias it is passed on so the filtered view
        // stays aliased, otherwise null. The condition turns the result into an inline derived
        // table.
        return new SQLProfileEquipped(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileEquipped where(Collection<? extends Condition> conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileEquipped where(Condition... conditions) {
        // The conditions are combined with AND and passed to where(Condition).
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileEquipped where(Field<Boolean> condition) {
        // Wraps the boolean field as a condition true exactly where the field is true.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileEquipped where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileEquipped where(String condition) {
        // The text is inserted into the query as raw SQL, as @PlainSQL signals.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileEquipped where(String condition, Object... binds) {
        // jOOQ binds each value to the matching ? placeholder in the text.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileEquipped where(String condition, QueryPart... parts) {
        // Each query part replaces the matching {n} placeholder in the text.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileEquipped whereExists(Select<?> select) {
        // Keeps rows only when the subquery yields at least one row.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileEquipped whereNotExists(Select<?> select) {
        // Keeps rows only when the subquery yields no rows.
        return where(DSL.notExists(select));
    }
}
