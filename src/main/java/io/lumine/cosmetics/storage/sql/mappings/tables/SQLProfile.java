/*
 * Maps the profile table into jOOQ, with one row per uuid holding a name and a currency balance.
 * The shared instance is the base table: as returns aliased copies that keep it as their source,
 * rename returns a new base table, and every where variant funnels into one method that returns a
 * filtered copy. Navigation methods build and cache join paths to the owned-cosmetic and equipped
 * tables through the inverses of the foreign keys in Keys.
 */
package io.lumine.cosmetics.storage.sql.mappings.tables;

import io.lumine.cosmetics.storage.sql.mappings.DefaultSchema;
import io.lumine.cosmetics.storage.sql.mappings.Keys;
import io.lumine.cosmetics.storage.sql.mappings.tables.records.SQLProfileRecord;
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

import java.util.Collection;

public class SQLProfile extends TableImpl<SQLProfileRecord> {
    private static final long serialVersionUID = 1L;
    /**
     * Base table instance that aliases, paths and the schema all refer to.
     */
    public static final SQLProfile MYTHICCOSMETICS_PROFILE = new SQLProfile();

    /**
     * Tells jOOQ which record class to create for rows fetched from this table.
     */
    public Class<SQLProfileRecord> getRecordType() {
        return SQLProfileRecord.class;
    }

    /**
     * Columns are instance fields built by each constructor, so each alias or path has its own
     * copies, qualified by that instance's name.
     */
    public final TableField<SQLProfileRecord, byte[]> UUID;
    public final TableField<SQLProfileRecord, String> NAME;
    public final TableField<SQLProfileRecord, Double> CURRENCY_BALANCE;
    /**
     * Cached join paths, built on first request; they are transient, so serialization skips them
     * and the null checks below rebuild them.
     */
    private transient SQLProfileCosmetic.SQLProfileCosmeticPath _mythiccosmeticsProfileCosmetic;
    private transient SQLProfileEquipped.SQLProfileEquippedPath _mythiccosmeticsProfileEquipped;

    /**
     * A null aliased gives a base table named alias; otherwise alias becomes a new name for the
     * given source table.
     */
    private SQLProfile(Name alias, Table<SQLProfileRecord> aliased) {
        this(alias, aliased, null, null);
    }

    private SQLProfile(Name alias, Table<SQLProfileRecord> aliased, Field<?>[] parameters, Condition where) {
        super(alias, null, aliased, parameters, DSL.comment(""), TableOptions.table(), where);
        // uuid holds 16 raw bytes, which fit a 128-bit UUID; name allows up to 32 characters;
        // currency_balance becomes 0 when an insert leaves it out. None of the three columns
        // accepts null.
        this.UUID = this.createField(DSL.name("uuid"), SQLDataType.BINARY(16).nullable(false), this, "");
        this.NAME = this.createField(DSL.name("name"), SQLDataType.VARCHAR(32).nullable(false), this, "");
        this.CURRENCY_BALANCE = this.createField(DSL.name("currency_balance"), SQLDataType.DOUBLE.nullable(false).defaultValue(DSL.inline("0", SQLDataType.DOUBLE)), this, "");
    }

    public SQLProfile(String alias) {
        this(DSL.name(alias), MYTHICCOSMETICS_PROFILE);
    }

    public SQLProfile(Name alias) {
        this(alias, MYTHICCOSMETICS_PROFILE);
    }

    public SQLProfile() {
        this(DSL.name("mythiccosmetics_profile"), null);
    }

    /**
     * Builds this table as reached from path through a foreign key (childPath) or its inverse
     * (parentPath). The column setup is repeated here because this constructor chains to a
     * different superclass constructor.
     */
    public <O extends io.lumine.mythic.bukkit.utils.lib.jooq.Record> SQLProfile(Table<O> path, ForeignKey<O, SQLProfileRecord> childPath, InverseForeignKey<O, SQLProfileRecord> parentPath) {
        super(path, childPath, parentPath, MYTHICCOSMETICS_PROFILE);
        this.UUID = this.createField(DSL.name("uuid"), SQLDataType.BINARY(16).nullable(false), this, "");
        this.NAME = this.createField(DSL.name("name"), SQLDataType.VARCHAR(32).nullable(false), this, "");
        this.CURRENCY_BALANCE = this.createField(DSL.name("currency_balance"), SQLDataType.DOUBLE.nullable(false).defaultValue(DSL.inline("0", SQLDataType.DOUBLE)), this, "");
    }

    /**
     * Aliased instances report no schema, so queries name them by the alias alone; the base table
     * and renamed tables belong to the default schema.
     */
    public Schema getSchema() {
        return this.aliased() ? null : DefaultSchema.DEFAULT_SCHEMA;
    }

    public UniqueKey<SQLProfileRecord> getPrimaryKey() {
        return Keys.KEY_MYTHICCOSMETICS_PROFILE_PRIMARY;
    }

    /**
     * Repeated calls on one instance return the same cached path, joined through the inverse of
     * the owned-cosmetic foreign key, so it reaches the rows whose profile_uuid equals this
     * table's uuid.
     */
    public SQLProfileCosmetic.SQLProfileCosmeticPath mythiccosmeticsProfileCosmetic() {
        if (this._mythiccosmeticsProfileCosmetic == null) {
            this._mythiccosmeticsProfileCosmetic = new SQLProfileCosmetic.SQLProfileCosmeticPath(this, null, Keys.MCC_PROFILE_COSMETIC___FK.getInverseKey());
        }

        return this._mythiccosmeticsProfileCosmetic;
    }

    public SQLProfileEquipped.SQLProfileEquippedPath mythiccosmeticsProfileEquipped() {
        if (this._mythiccosmeticsProfileEquipped == null) {
            this._mythiccosmeticsProfileEquipped = new SQLProfileEquipped.SQLProfileEquippedPath(this, null, Keys.MCC_PROFILE_EQUIPPED___FK.getInverseKey());
        }

        return this._mythiccosmeticsProfileEquipped;
    }

    /**
     * Passes this instance as the aliased source, so the result keeps this table's columns and
     * keys under the new name.
     */
    public SQLProfile as(String alias) {
        return new SQLProfile(DSL.name(alias), this);
    }

    public SQLProfile as(Name alias) {
        return new SQLProfile(alias, this);
    }

    public SQLProfile as(Table<?> alias) {
        return new SQLProfile(alias.getQualifiedName(), this);
    }

    /**
     * Unlike as, this passes no source table, so the result is a separate base table under the new
     * name.
     */
    public SQLProfile rename(String name) {
        return new SQLProfile(DSL.name(name), null);
    }

    public SQLProfile rename(Name name) {
        return new SQLProfile(name, null);
    }

    public SQLProfile rename(Table<?> name) {
        return new SQLProfile(name.getQualifiedName(), null);
    }

    /**
     * Keeps this name and passes this table as the source only when it is already aliased, so
     * filtering the base table gives a base-named table rather than an alias. It returns a new
     * instance and leaves this one unchanged.
     */
    public SQLProfile where(Condition condition) {
        return new SQLProfile(this.getQualifiedName(), this.aliased() ? this : null, null, condition);
    }

    public SQLProfile where(Collection<? extends Condition> conditions) {
        return this.where(DSL.and(conditions));
    }

    public SQLProfile where(Condition... conditions) {
        return this.where(DSL.and(conditions));
    }

    public SQLProfile where(Field<Boolean> condition) {
        return this.where(DSL.condition(condition));
    }

    @PlainSQL
    public SQLProfile where(SQL condition) {
        return this.where(DSL.condition(condition));
    }

    @PlainSQL
    public SQLProfile where(String condition) {
        return this.where(DSL.condition(condition));
    }

    @PlainSQL
    public SQLProfile where(String condition, Object... binds) {
        return this.where(DSL.condition(condition, binds));
    }

    @PlainSQL
    public SQLProfile where(String condition, QueryPart... parts) {
        return this.where(DSL.condition(condition, parts));
    }

    /**
     * Keeps rows only where the subquery returns at least one row; whereNotExists keeps the rest.
     */
    public SQLProfile whereExists(Select<?> select) {
        return this.where(DSL.exists(select));
    }

    public SQLProfile whereNotExists(Select<?> select) {
        return this.where(DSL.notExists(select));
    }

    /**
     * Variant that also implements Path; its as overrides return the path type, so aliasing does
     * not drop it.
     */
    public static class SQLProfilePath extends SQLProfile implements Path<SQLProfileRecord> {
        private static final long serialVersionUID = 1L;

        public <O extends io.lumine.mythic.bukkit.utils.lib.jooq.Record> SQLProfilePath(Table<O> path, ForeignKey<O, SQLProfileRecord> childPath, InverseForeignKey<O, SQLProfileRecord> parentPath) {
            super(path, childPath, parentPath);
        }

        private SQLProfilePath(Name alias, Table<SQLProfileRecord> aliased) {
            super(alias, aliased);
        }

        public SQLProfile.SQLProfilePath as(String alias) {
            return new SQLProfile.SQLProfilePath(DSL.name(alias), this);
        }

        public SQLProfile.SQLProfilePath as(Name alias) {
            return new SQLProfile.SQLProfilePath(alias, this);
        }

        public SQLProfile.SQLProfilePath as(Table<?> alias) {
            return new SQLProfile.SQLProfilePath(alias.getQualifiedName(), this);
        }
    }
}
