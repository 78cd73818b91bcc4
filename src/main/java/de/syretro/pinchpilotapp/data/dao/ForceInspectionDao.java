/*
 * Maps ForceInspection objects to the INSPECTION table and, besides the plain column mapping,
 * loads inspections together with their Guideline in one query. Plain loads use bindValues and
 * readEntity, which store ACTIVE as 1 or 0 and VERSION as an int, both NOT NULL. The deep path
 * starts in getSelectDeep, which builds and caches a SELECT with a LEFT JOIN on GUIDELINE.
 * loadDeep and queryDeep append a WHERE clause to it, and loadCurrentDeep splits each row into the
 * inspection's columns followed by the guideline's. attachEntity and the deep methods use the
 * DaoSession passed to the two-argument constructor.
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

/**
 * DAO for table "INSPECTION".
 */
public class ForceInspectionDao extends AbstractDao<ForceInspection, Long> {

    public static final String TABLENAME = "INSPECTION";

    /**
     * Properties of entity ForceInspection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        /**
         * GUIDELINE holds the _id of a Guideline row. ForceInspection.getGuidelineInstance loads
         * that row on demand, and the deep queries join on it.
         */
        public final static Property Guideline = new Property(2, Long.class, "guideline", false, "GUIDELINE");
        /**
         * The primitive types match the NOT NULL columns, so an entity can never carry null for
         * active or version.
         */
        public final static Property Active = new Property(3, boolean.class, "active", false, "ACTIVE");
        public final static Property Version = new Property(4, int.class, "version", false, "VERSION");
    }

    /**
     * Set only by the two-argument constructor and null after the DaoConfig-only one.
     * attachEntity, getSelectDeep and loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Text of the deep SELECT, built on first use by getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public ForceInspectionDao(DaoConfig config) {
        super(config);
    }

    public ForceInspectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ACTIVE and VERSION are NOT NULL, which fits bindValues always binding them. GUIDELINE
        // may be NULL for an inspection with no guideline.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LABEL\" TEXT ," + // 1: label
                "\"GUIDELINE\" INTEGER ," + // 2: guideline
                "\"ACTIVE\" INTEGER NOT NULL ," + // 3: active
                "\"VERSION\" INTEGER NOT NULL );"); // 4: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ForceInspection entity) {
        // Clearing first makes a skipped null id, label or guideline bind as NULL instead of a
        // value from an earlier entity. With id null, AUTOINCREMENT assigns the new _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        Long guideline = entity.getGuideline();
        if (guideline != null) {
            stmt.bindLong(3, guideline);
        }
        // The boolean is stored as an integer, 1 for true and 0 for false. readEntity treats any
        // nonzero value as true.
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
        stmt.bindLong(5, entity.getVersion());
    }

    /**
     * Same five bindings as the DatabaseStatement overload, for Android's SQLiteStatement; the
     * indexes and the boolean encoding must match in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ForceInspection entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        Long guideline = entity.getGuideline();
        if (guideline != null) {
            stmt.bindLong(3, guideline);
        }
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
        stmt.bindLong(5, entity.getVersion());
    }

    @Override
    protected final void attachEntity(ForceInspection entity) {
        super.attachEntity(entity);
        // Handing the session to each attached entity lets ForceInspection resolve its guideline,
        // test point and used closure relations and run delete, refresh and update. An entity
        // given a null session throws DaoException on those calls.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ForceInspection readEntity(Cursor cursor, int offset) {
        // active and version are read without isNull checks, which relies on their NOT NULL
        // columns. A stored ACTIVE of 1 gives true and 0 gives false.
        ForceInspection entity = new ForceInspection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // guideline
            cursor.getShort(offset + 3) != 0, // active
            cursor.getInt(offset + 4) // version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ForceInspection entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGuideline(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setActive(cursor.getShort(offset + 3) != 0);
        entity.setVersion(cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ForceInspection entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so rowId is the new inspection's _id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ForceInspection entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ForceInspection entity) {
        // A null id marks an inspection that has not been inserted yet. The entity argument must
        // not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    protected String getSelectDeep() {
        // The SQL depends only on the two tables' column lists, so it is built once and reused. It
        // lists the inspection columns under alias T, then the Guideline columns under alias T0,
        // in the order loadCurrentDeep reads them back.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getGuidelineDao().getAllColumns());
            builder.append(" FROM INSPECTION T");
            // A LEFT JOIN keeps inspections whose GUIDELINE is NULL or matches no row; their T0
            // columns come back as NULL.
            builder.append(" LEFT JOIN GUIDELINE T0 ON T.\"GUIDELINE\"=T0.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append WHERE or another clause
            // directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected ForceInspection loadCurrentDeep(Cursor cursor, boolean lock) {
        // The inspection fills the first getAllColumns().length columns of the joined row. That
        // length is 5 here, so the guideline's columns are read starting at offset 5.
        ForceInspection entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Guideline guidelineInstance = loadCurrentOther(daoSession.getGuidelineDao(), cursor, offset);
        // setGuidelineInstance also sets the guideline id and the resolved key from the loaded
        // object, so getGuidelineInstance then returns it without another query.
        entity.setGuidelineInstance(guidelineInstance);

        return entity;
    }

    public ForceInspection loadDeep(Long key) {
        // assertSinglePk fails unless the entity has exactly one primary-key column; INSPECTION
        // has only _id.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's _id with a ? placeholder, so the key is passed as a
        // bound argument rather than written into the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key travels as text, so for key 7 the argument array is {"7"}.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // An empty result, meaning no inspection with that _id, returns null instead of
            // throwing.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not already hold the identity scope lock,
            // unlike loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closing in finally releases the cursor on the null return, on the exception and on
            // the normal return.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new ForceInspection objects. */
    public List<ForceInspection> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is sized to the row count. An empty cursor skips the loop and returns the empty
        // list without touching the identity scope.
        List<ForceInspection> list = new ArrayList<ForceInspection>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch, and reserveRoom makes
                // space for count entries. That is why each loadCurrentDeep call below passes lock
                // false, and the finally block releases the lock even if reading a row throws.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<ForceInspection> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed whether loading succeeds or throws, so callers hand over
            // ownership of it.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ForceInspection> queryDeep(String where, String... selectionArg) {
        // where is appended as given after the deep SELECT and its join, so it must begin with a
        // clause such as WHERE and name inspection columns through alias T. For example, "WHERE
        // T.ACTIVE=?" with selectionArg "1" returns the active inspections along with their
        // guidelines.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
