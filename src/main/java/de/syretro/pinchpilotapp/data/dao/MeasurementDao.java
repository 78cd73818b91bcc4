/*
 * Maps Measurement entities to the four-column MEASUREMENT table through greenDAO's AbstractDao,
 * binding and reading fields in one fixed column order. It attaches its session to each entity so
 * Measurement can lazily load its Result, profiles and values, keeps a query built on first use
 * that lists the measurements of one Result id, and offers deep loads that join RESULT in the same
 * select. Deep loading sets the joined Result through setResultInstance, which also rewrites the
 * entity's result id and its resolved key.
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
 * DAO for table "MEASUREMENT".
 */
public class MeasurementDao extends AbstractDao<Measurement, Long> {

    public static final String TABLENAME = "MEASUREMENT";

    /**
     * Properties of entity Measurement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give the column order shared by createTable, by bindValues as ordinal
         * plus one and by readEntity as offset plus ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Result = new Property(1, Long.class, "result", false, "RESULT");
        public final static Property MeasureType = new Property(2, Long.class, "measureType", false, "MEASURE_TYPE");
        /**
         * Time is a primitive long, hence the NOT NULL column and the unconditional bind and read.
         */
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
    }

    /**
     * Only the two-argument constructor sets it, and attachEntity and the deep methods call it, so
     * they need a DAO created with a session.
     */
    private DaoSession daoSession;

    /**
     * Created on the first call of _queryResult_MeasurementList and then shared by every later
     * call.
     */
    private Query<Measurement> result_MeasurementListQuery;
    private String selectDeep;

    public MeasurementDao(DaoConfig config) {
        super(config);
    }

    public MeasurementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEASUREMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RESULT\" INTEGER ," + // 1: result
                "\"MEASURE_TYPE\" INTEGER ," + // 2: measureType
                "\"TIME\" INTEGER NOT NULL );"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEASUREMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Measurement entity) {
        // Statements are reused, so clearing makes each null field skipped below bind as NULL
        // rather than an earlier entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long result = entity.getResult();
        if (result != null) {
            stmt.bindLong(2, result);
        }

        Long measureType = entity.getMeasureType();
        if (measureType != null) {
            stmt.bindLong(3, measureType);
        }
        // Always bound, zero included, because time cannot be null.
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Measurement entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long result = entity.getResult();
        if (result != null) {
            stmt.bindLong(2, result);
        }

        Long measureType = entity.getMeasureType();
        if (measureType != null) {
            stmt.bindLong(3, measureType);
        }
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void attachEntity(Measurement entity) {
        super.attachEntity(entity);
        // Gives the entity its session, which Measurement needs for getResultInstance,
        // getProfileList, getMeasValueList and its delete, refresh and update helpers; without it
        // they throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Measurement readEntity(Cursor cursor, int offset) {
        // offset marks where the four columns begin, zero both in plain selects and for the T
        // block of the deep select.
        Measurement entity = new Measurement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // result
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // measureType
            cursor.getLong(offset + 3) // time
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Measurement entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResult(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMeasureType(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Measurement entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Measurement entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Measurement entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "measurementList" to-many relationship of Result. */
    public List<Measurement> _queryResult_MeasurementList(Long result) {
        // The lock guards only the one-time build, and the query itself runs on a per-thread
        // instance outside it.
        synchronized (this) {
            if (result_MeasurementListQuery == null) {
                QueryBuilder<Measurement> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which setParameter fills with the Result id on
                // each call.
                queryBuilder.where(Properties.Result.eq(null));
                result_MeasurementListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so concurrent callers can
        // set different result ids.
        Query<Measurement> query = result_MeasurementListQuery.forCurrentThread();
        query.setParameter(0, result);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Builds SELECT, the MEASUREMENT columns as T, then the RESULT columns as T0, the FROM
            // and join clauses, and a trailing space ready for WHERE.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getResultDao().getAllColumns());
            builder.append(" FROM MEASUREMENT T");
            // LEFT JOIN still returns measurements whose RESULT is null or points to no row, with
            // NULL T0 columns.
            builder.append(" LEFT JOIN RESULT T0 ON T.\"RESULT\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Measurement loadCurrentDeep(Cursor cursor, boolean lock) {
        Measurement entity = loadCurrent(cursor, 0, lock);
        // The four MEASUREMENT columns come first, so the Result columns start at offset 4.
        int offset = getAllColumns().length;

        Result resultInstance = loadCurrentOther(daoSession.getResultDao(), cursor, offset);
        // setResultInstance also copies the joined Result's id into the entity's result field and
        // records it as resolved, so getResultInstance does not query again for a non-null Result
        // while the id stays the same; a null Result clears the id.
        entity.setResultInstance(resultInstance);

        return entity;
    }

    public Measurement loadDeep(Long key) {
        // Requires exactly one primary key column, as the single-element key array assumes.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is passed as text, for example 7 becomes "7".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null, and more than one row raises IllegalStateException with the row
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new Measurement objects. */
    public List<Measurement> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Measurement> list = new ArrayList<Measurement>(count);

        if (cursor.moveToFirst()) {
            // Locks the identity scope once for all rows and reserves room for count, which is why
            // each row is read with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocked in finally so a failing row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor even on failure, whereas loadAllDeepFromCursor leaves that to its caller.
     */
    protected List<Measurement> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Measurement> queryDeep(String where, String... selectionArg) {
        // where follows the prefix directly and must start with WHERE, for example
        // queryDeep("WHERE T.\"RESULT\"=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
