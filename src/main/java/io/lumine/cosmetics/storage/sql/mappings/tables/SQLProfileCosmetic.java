/*
 * Describes the mythiccosmetics_profile_cosmetic table for jOOQ queries: five columns keyed by a
 * 16-byte profile UUID plus a type and an id, a favorite flag and optional customization text. The
 * static MYTHICCOSMETICS_PROFILE_COSMETIC instance is the base definition. Every alias, rename,
 * path or filtered view is a new instance built through the private constructors. Keys supplies
 * the primary key and the foreign key, and mythiccosmeticsProfile() uses that foreign key to build
 * a join path to the profile table.
 */
package io.lumine.cosmetics.storage.sql.mappings.tables;

import io.lumine.cosmetics.storage.sql.mappings.DefaultSchema;
import io.lumine.cosmetics.storage.sql.mappings.Keys;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileCosmeticRecord;
import io.lumine.mythic.bukkit.utils.lib.jooq.Condition;
import io.lumine.mythic.bukkit.utils.lib.jooq.Field;
import io.lumine.mythic.bukkit.utils.lib.jooq.ForeignKey;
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
 * Instances are never changed after construction; as, rename and where all return a new
 * SQLProfileCosmetic, so the shared static instance can be reused by any query.
 */
@SuppressWarnings({ "all", "unchecked", "rawtypes", "this-escape" })
public class SQLProfileCosmetic extends TableImpl<SQLProfileCosmeticRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code>mythiccosmetics_profile_cosmetic</code>
     */
    public static final SQLProfileCosmetic MYTHICCOSMETICS_PROFILE_COSMETIC = new SQLProfileCosmetic();

    /**
     * The class holding records for this type
     */
    @Override
    public Class<SQLProfileCosmeticRecord> getRecordType() {
        // jOOQ creates this record class for each row fetched from this table or any alias of it.
        return SQLProfileCosmeticRecord.class;
    }

    /**
     * The column <code>mythiccosmetics_profile_cosmetic.profile_uuid</code>.
     */
    public final TableField<SQLProfileCosmeticRecord, byte[]> PROFILE_UUID = createField(DSL.name("profile_uuid"), SQLDataType.BINARY(16).nullable(false), this, "");

    /**
     * The column <code>mythiccosmetics_profile_cosmetic.type</code>.
     */
    public final TableField<SQLProfileCosmeticRecord, String> TYPE = createField(DSL.name("type"), SQLDataType.VARCHAR(32).nullable(false), this, "");

    /**
     * The column <code>mythiccosmetics_profile_cosmetic.id</code>.
     */
    public final TableField<SQLProfileCosmeticRecord, String> ID = createField(DSL.name("id"), SQLDataType.VARCHAR(32).nullable(false), this, "");

    /**
     * The column <code>mythiccosmetics_profile_cosmetic.favorite</code>.
     */
    public final TableField<SQLProfileCosmeticRecord, Byte> FAVORITE = createField(DSL.name("favorite"), SQLDataType.TINYINT.nullable(false).defaultValue(DSL.inline("0", SQLDataType.TINYINT)), this, "");

    /**
     * The column <code>mythiccosmetics_profile_cosmetic.customization_data</code>.
     */
    public final TableField<SQLProfileCosmeticRecord, String> CUSTOMIZATION_DATA = createField(DSL.name("customization_data"), SQLDataType.CLOB.defaultValue(DSL.inline("NULL", SQLDataType.CLOB)), this, "");

    // The column fields are instance fields created with createField(..., this, ...), so every
    // copy built here owns columns bound to that copy. favorite is non-null with default 0, and
    // customization_data is the only nullable column.
    private SQLProfileCosmetic(Name alias, Table<SQLProfileCosmeticRecord> aliased) {
        // A null parameter array and a null condition make this a plain alias rather than a
        // derived table.
        this(alias, aliased, (Field<?>[]) null, null);
    }

    private SQLProfileCosmetic(Name alias, Table<SQLProfileCosmeticRecord> aliased, Field<?>[] parameters, Condition where) {
        // Child and parent paths are null because this route builds aliases and derived tables,
        // never foreign-key paths; the where condition is only non-null when called from
        // where(Condition).
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
    }

    /**
     * Create an aliased <code>mythiccosmetics_profile_cosmetic</code> table
     * reference
     */
    public SQLProfileCosmetic(String alias) {
        // Aliases point at the static reference instance, so aliased() is true and getSchema()
        // returns null for them.
        this(DSL.name(alias), MYTHICCOSMETICS_PROFILE_COSMETIC);
    }

    /**
     * Create an aliased <code>mythiccosmetics_profile_cosmetic</code> table
     * reference
     */
    public SQLProfileCosmetic(Name alias) {
        this(alias, MYTHICCOSMETICS_PROFILE_COSMETIC);
    }

    /**
     * Create a <code>mythiccosmetics_profile_cosmetic</code> table reference
     */
    public SQLProfileCosmetic() {
        // A null aliased table makes this the base table itself; the static
        // MYTHICCOSMETICS_PROFILE_COSMETIC is built this way.
        this(DSL.name("mythiccosmetics_profile_cosmetic"), null);
    }

    public <O extends io.lumine.mythic.bukkit.utils.lib.jooq.Record> SQLProfileCosmetic(Table<O> path, ForeignKey<O, SQLProfileCosmeticRecord> childPath, InverseForeignKey<O, SQLProfileCosmeticRecord> parentPath) {
        // Builds a table reached by navigating a foreign key from another table, using the static
        // instance as its underlying definition.
        super(path, childPath, parentPath, MYTHICCOSMETICS_PROFILE_COSMETIC);
    }

    /**
     * A subclass to hold a path specification for the
     * <code>mythiccosmetics_profile_cosmetic</code> table.
     */
    public static class SQLProfileCosmeticPath extends SQLProfileCosmetic implements Path<SQLProfileCosmeticRecord> {

        private static final long serialVersionUID = 1L;
        /**
         * Used when a parent table navigates to this one; the Path interface marks it as an
         * implicit join target.
         */
        public <O extends io.lumine.mythic.bukkit.utils.lib.jooq.Record> SQLProfileCosmeticPath(Table<O> path, ForeignKey<O, SQLProfileCosmeticRecord> childPath, InverseForeignKey<O, SQLProfileCosmeticRecord> parentPath) {
            super(path, childPath, parentPath);
        }
        private SQLProfileCosmeticPath(Name alias, Table<SQLProfileCosmeticRecord> aliased) {
            super(alias, aliased);
        }

        /**
         * The as overloads are redeclared so an aliased path keeps the SQLProfileCosmeticPath type
         * and still implements Path.
         */
        @Override
        public SQLProfileCosmeticPath as(String alias) {
            return new SQLProfileCosmeticPath(DSL.name(alias), this);
        }

        @Override
        public SQLProfileCosmeticPath as(Name alias) {
            return new SQLProfileCosmeticPath(alias, this);
        }

        @Override
        public SQLProfileCosmeticPath as(Table<?> alias) {
            // Only the other table's qualified name is taken as the alias; its columns are not
            // copied.
            return new SQLProfileCosmeticPath(alias.getQualifiedName(), this);
        }
    }

    @Override
    public Schema getSchema() {
        // Only the unaliased table reports DefaultSchema; aliased copies report no schema.
        return aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    @Override
    public UniqueKey<SQLProfileCosmeticRecord> getPrimaryKey() {
        // The primary key definition lives in Keys; this table only returns it.
        return Keys.KEY_MYTHICCOSMETICS_PROFILE_COSMETIC_PRIMARY;
    }

    @Override
    public List<ForeignKey<SQLProfileCosmeticRecord, ?>> getReferences() {
        // Exactly one foreign key is reported, and it is the same key mythiccosmeticsProfile()
        // uses to reach the profile table.
        return Arrays.asList(Keys.MCC_PROFILE_COSMETIC___FK);
    }

    // Cached join path to the profile table, built on first use; being transient, it is dropped on
    // serialization and rebuilt by the next call.
    private transient SQLProfile.SQLProfilePath _mythiccosmeticsProfile;
    public SQLProfile.SQLProfilePath mythiccosmeticsProfile() {
        // The first call creates the path with this table as the child side of
        // MCC_PROFILE_COSMETIC___FK; later calls on the same instance return that same object.
        if (_mythiccosmeticsProfile == null)
            _mythiccosmeticsProfile = new SQLProfile.SQLProfilePath(this, Keys.MCC_PROFILE_COSMETIC___FK, null);

        return _mythiccosmeticsProfile;
    }

    @Override
    public SQLProfileCosmetic as(String alias) {
        // Each as overload wraps this instance, so aliasing an alias or a filtered view keeps the
        // inner definition.
        return new SQLProfileCosmetic(DSL.name(alias), this);
    }

    @Override
    public SQLProfileCosmetic as(Name alias) {
        return new SQLProfileCosmetic(alias, this);
    }

    @Override
    public SQLProfileCosmetic as(Table<?> alias) {
        return new SQLProfileCosmetic(alias.getQualifiedName(), this);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileCosmetic rename(String name) {
        // Passing null for the aliased table makes the result a fresh base table under the new
        // name, unlike as(), so getSchema() still returns DefaultSchema.
        return new SQLProfileCosmetic(DSL.name(name), null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileCosmetic rename(Name name) {
        return new SQLProfileCosmetic(name, null);
    }

    /**
     * Rename this table
     */
    @Override
    public SQLProfileCosmetic rename(Table<?> name) {
        return new SQLProfileCosmetic(name.getQualifiedName(), null);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileCosmetic where(Condition condition) {
        // The current name is kept. An aliased table passes itself so the filtered view stays
        // aliased, while the base table passes null. The condition makes the result an inline
        // derived table.
        return new SQLProfileCosmetic(getQualifiedName(), aliased() ? this : null, null, condition);
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileCosmetic where(Collection<? extends Condition> conditions) {
        // All conditions are joined with AND and handed to where(Condition).
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileCosmetic where(Condition... conditions) {
        return where(DSL.and(conditions));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileCosmetic where(Field<Boolean> condition) {
        // The boolean field becomes a condition that holds where the field is true.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileCosmetic where(SQL condition) {
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileCosmetic where(String condition) {
        // @PlainSQL marks that the string is placed into the query as raw SQL text, not as a bound
        // value.
        return where(DSL.condition(condition));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileCosmetic where(String condition, Object... binds) {
        // jOOQ binds the values to the ? placeholders in the condition text.
        return where(DSL.condition(condition, binds));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    @PlainSQL
    public SQLProfileCosmetic where(String condition, QueryPart... parts) {
        // The query parts fill the {0}, {1}, ... placeholders in the condition text.
        return where(DSL.condition(condition, parts));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileCosmetic whereExists(Select<?> select) {
        // Rows are kept only when the given subquery returns at least one row.
        return where(DSL.exists(select));
    }

    /**
     * Create an inline derived table from this table
     */
    @Override
    public SQLProfileCosmetic whereNotExists(Select<?> select) {
        // Rows are kept only when the given subquery returns no rows.
        return where(DSL.notExists(select));
    }
}
