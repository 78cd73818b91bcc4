/*
 * Maps MeasValue entities to rows of the MEAS_VALUE table on top of greenDAO's AbstractDao, moving
 * the six columns between entity fields, statement bindings and cursor positions in one fixed
 * column order. Nullable fields are bound only when set, so unset ones are stored as SQL NULL.
 * Every entity the base class attaches receives the session, and a query built on first use lists
 * the values of one Measurement for Measurement.getMeasValueList. The deep methods share one
 * cached LEFT JOIN select with RULE_TYPE, so each value loaded that way already has its RuleType
 * set.
 */
package de.syretro.pinchpilotapp.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "MEAS_VALUE".
 */
public class MeasValueDao extends AbstractDao<MeasValue, Long> {

    public static final String TABLENAME = "MEAS_VALUE";

    /**
     * Properties of entity MeasValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the column positions used by createTable, by bindValues as ordinal
         * plus one and by readEntity as offset plus ordinal, so changing one means changing all
         * three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Measurement = new Property(1, Long.class, "measurement", false, "MEASUREMENT");
        public final static Property RuleTypeId = new Property(2, Long.class, "ruleTypeId", false, "RULE_TYPE_ID");
        public final static Property MeasValue = new Property(3, Float.class, "measValue", false, "MEAS_VALUE");
        /**
         * Evaluation is a primitive int, which is why its column is NOT NULL and it is bound and
         * read without a null check.
         */
        public final static Property Evaluation = new Property(4, int.class, "evaluation", false, "EVALUATION");
        public final static Property FailMessage = new Property(5, String.class, "failMessage", false, "FAIL_MESSAGE");
    }

    /**
     * Set only by the two-argument constructor, and attachEntity, getSelectDeep and
     * loadCurrentDeep call it, so those paths need a DAO created with a session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryMeasurement_MeasValueList and reused by every later call.
     */
    private Query<MeasValue> measurement_MeasValueListQuery;
    private String selectDeep;

    public MeasValueDao(DaoConfig config) {
        super(config);
    }

    public MeasValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEAS_VALUE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MEASUREMENT\" INTEGER ," + // 1: measurement
                "\"RULE_TYPE_ID\" INTEGER ," + // 2: ruleTypeId
                "\"MEAS_VALUE\" REAL ," + // 3: measValue
                "\"EVALUATION\" INTEGER NOT NULL ," + // 4: evaluation
                "\"FAIL_MESSAGE\" TEXT );"); // 5: failMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEAS_VALUE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeasValue entity) {
        // Statements are reused across entities, so clearing first makes every parameter skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, ordinal plus one; a null id stays NULL so AUTOINCREMENT
            // assigns the key on insert.
            stmt.bindLong(1, id);
        }

        Long measurement = entity.getMeasurement();
        if (measurement != null) {
            stmt.bindLong(2, measurement);
        }

        Long ruleTypeId = entity.getRuleTypeId();
        if (ruleTypeId != null) {
            stmt.bindLong(3, ruleTypeId);
        }

        Float measValue = entity.getMeasValue();
        if (measValue != null) {
            // The Float is widened to double for binding, and readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(4, measValue);
        }
        stmt.bindLong(5, entity.getEvaluation());

        String failMessage = entity.getFailMessage();
        if (failMessage != null) {
            stmt.bindString(6, failMessage);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeasValue entity) {
        // Carries the same bindings as the DatabaseStatement variant above, and both must follow
        // the column order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long measurement = entity.getMeasurement();
        if (measurement != null) {
            stmt.bindLong(2, measurement);
        }

        Long ruleTypeId = entity.getRuleTypeId();
        if (ruleTypeId != null) {
            stmt.bindLong(3, ruleTypeId);
        }

        Float measValue = entity.getMeasValue();
        if (measValue != null) {
            stmt.bindDouble(4, measValue);
        }
        stmt.bindLong(5, entity.getEvaluation());

        String failMessage = entity.getFailMessage();
        if (failMessage != null) {
            stmt.bindString(6, failMessage);
        }
    }

    @Override
    protected final void attachEntity(MeasValue entity) {
        super.attachEntity(entity);
        // Passes the session to each entity the base class attaches.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the block that starts at offset, and a NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MeasValue readEntity(Cursor cursor, int offset) {
        // offset is where this entity's six columns start in the row, zero for plain selects,
        // which lets the same reader serve joined rows.
        MeasValue entity = new MeasValue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // measurement
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ruleTypeId
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // measValue
            cursor.getInt(offset + 4), // evaluation
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // failMessage
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeasValue entity, int offset) {
        // Fills an existing instance in place with the same column mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeasurement(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRuleTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMeasValue(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setEvaluation(cursor.getInt(offset + 4));
        entity.setFailMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MeasValue entity, long rowId) {
        // Stores the row id SQLite assigned on insert, so the entity has its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MeasValue entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MeasValue entity) {
        // Expects a non-null entity, and is true once an id was set by hand or assigned by insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "measValueList" to-many relationship of Measurement. */
    public List<MeasValue> _queryMeasurement_MeasValueList(Long measurement) {
        // The lock guards only the one-time build, so concurrent first calls create a single
        // Query, and the query runs outside the lock.
        synchronized (this) {
            if (measurement_MeasValueListQuery == null) {
                QueryBuilder<MeasValue> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which setParameter fills with the actual
                // measurement id on every call.
                queryBuilder.where(Properties.Measurement.eq(null));
                measurement_MeasValueListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting its parameter
        // does not disturb other threads using the shared query.
        Query<MeasValue> query = measurement_MeasValueListQuery.forCurrentThread();
        query.setParameter(0, measurement);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces SELECT, the MEAS_VALUE columns under alias T, a comma, the RULE_TYPE
            // columns under alias T0, the FROM and join clauses, and a trailing space so callers
            // can append WHERE directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getRuleTypeDao().getAllColumns());
            builder.append(" FROM MEAS_VALUE T");
            // LEFT JOIN keeps values whose RULE_TYPE_ID is null or matches no row, and their T0
            // columns are then NULL.
            builder.append(" LEFT JOIN RULE_TYPE T0 ON T.\"RULE_TYPE_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected MeasValue loadCurrentDeep(Cursor cursor, boolean lock) {
        MeasValue entity = loadCurrent(cursor, 0, lock);
        // The six MEAS_VALUE columns come first in the deep select, so the RuleType columns start
        // at offset 6.
        int offset = getAllColumns().length;

        RuleType ruleType = loadCurrentOther(daoSession.getRuleTypeDao(), cursor, offset);
        entity.setRuleType(ruleType);

        return entity;
    }

    public MeasValue loadDeep(Long key) {
        // Fails unless the entity has exactly one primary key column, which the single-element key
        // array below assumes.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on the primary key column under alias T with one placeholder,
        // filled from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is passed as a string argument, for example 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row yields null, and a second row raises IllegalStateException with the row
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because, unlike in loadAllDeepFromCursor, no identity scope lock is
            // held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the early return and the exception.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new MeasValue objects. */
    public List<MeasValue> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<MeasValue> list = new ArrayList<MeasValue>(count);

        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count rows, which
            // is why loadCurrentDeep runs with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope usable if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Unlike loadAllDeepFromCursor, which leaves the cursor open for its caller, this closes it
     * even when reading fails.
     */
    protected List<MeasValue> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MeasValue> queryDeep(String where, String... selectionArg) {
        // where is appended right after the cached prefix and must carry its own WHERE keyword,
        // for example queryDeep("WHERE T.\"MEASUREMENT\"=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
