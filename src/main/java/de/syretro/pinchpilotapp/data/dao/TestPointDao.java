/*
 * Maps TestPoint to the TEST_POINT table for greenDAO. It creates and drops the table, binds an
 * entity's fields to statement parameters in column order, and rebuilds entities from cursor rows
 * at the same positions. It attaches its DaoSession to each entity it hands out and serves the
 * cached query behind ForceInspection's list of test points. Its "deep" loads join the inspection
 * and measurement-kind tables in one SELECT, so both relations arrive filled. The Properties
 * ordinals, the column order in createTable, the bind indexes and the cursor offsets must all
 * agree.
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
 * DAO for table "TEST_POINT".
 */
public class TestPointDao extends AbstractDao<TestPoint, Long> {

    public static final String TABLENAME = "TEST_POINT";

    /**
     * Properties of entity TestPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used as the readEntity offset; the bind index
         * is that ordinal plus one, because statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Inspection = new Property(3, Long.class, "inspection", false, "INSPECTION");
        public final static Property MeasKind = new Property(4, Long.class, "measKind", false, "MEAS_KIND");
        public final static Property OpeningWidth = new Property(5, Float.class, "openingWidth", false, "OPENING_WIDTH");
        /**
         * boolean.class marks a primitive column, stored as INTEGER 0 or 1.
         */
        public final static Property Optional = new Property(6, boolean.class, "optional", false, "OPTIONAL");
    }

    /**
     * Set only by the constructor that takes a DaoSession; the deep loads and attachEntity need it
     * to be non-null.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared; each call takes a per-thread copy before binding
     * its parameter.
     */
    private Query<TestPoint> forceInspection_TestPointListQuery;
    /**
     * Deep SELECT text, cached after its first build.
     */
    private String selectDeep;

    public TestPointDao(DaoConfig config) {
        super(config);
    }

    public TestPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on "_id" lets an insert assign the key, which updateKeyAfterInsert copies
        // back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LABEL\" TEXT ," + // 1: label
                "\"DESCRIPTION\" TEXT ," + // 2: description
                "\"INSPECTION\" INTEGER ," + // 3: inspection
                "\"MEAS_KIND\" INTEGER ," + // 4: measKind
                "\"OPENING_WIDTH\" REAL ," + // 5: openingWidth
                "\"OPTIONAL\" INTEGER NOT NULL );"); // 6: optional
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestPoint entity) {
        // The statement is reused across entities and a null field skips its bind. Clearing first
        // makes that slot SQL NULL instead of leaving the previous entity's value in place.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next autoincrement key on
            // insert.
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        Long inspection = entity.getInspection();
        if (inspection != null) {
            stmt.bindLong(4, inspection);
        }

        Long measKind = entity.getMeasKind();
        if (measKind != null) {
            stmt.bindLong(5, measKind);
        }

        Float openingWidth = entity.getOpeningWidth();
        if (openingWidth != null) {
            // The Float is widened to double for binding and read back with getFloat.
            stmt.bindDouble(6, openingWidth);
        }
        // A true optional flag is stored as 1 and a false one as 0.
        stmt.bindLong(7, entity.getOptional() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestPoint entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        Long inspection = entity.getInspection();
        if (inspection != null) {
            stmt.bindLong(4, inspection);
        }

        Long measKind = entity.getMeasKind();
        if (measKind != null) {
            stmt.bindLong(5, measKind);
        }

        Float openingWidth = entity.getOpeningWidth();
        if (openingWidth != null) {
            stmt.bindDouble(6, openingWidth);
        }
        stmt.bindLong(7, entity.getOptional() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(TestPoint entity) {
        super.attachEntity(entity);
        // Each attached entity receives the session, which enables its lazy relations and
        // active-entity methods.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the key; the offset lets the same code read the TestPoint block inside a
        // wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TestPoint readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because the primitive cursor getters
        // cannot return null.
        TestPoint entity = new TestPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // inspection
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // measKind
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // openingWidth
            cursor.getShort(offset + 6) != 0 // optional
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TestPoint entity, int offset) {
        // Refreshes an existing object in place, setting the fields in the same column order as
        // the constructor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInspection(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMeasKind(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setOpeningWidth(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        // Any non-zero stored value reads as true.
        entity.setOptional(cursor.getShort(offset + 6) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TestPoint entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity: a TestPoint inserted with a null
        // id that becomes row 42 afterwards reports getId() as 42.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TestPoint entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TestPoint entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() to write existing rows.
        return true;
    }

    /** Internal query to resolve the "testPointList" to-many relationship of ForceInspection. */
    public List<TestPoint> _queryForceInspection_TestPointList(Long inspection) {
        // The lock guards only the one-time build of the shared query, so two threads cannot each
        // build and store one.
        synchronized (this) {
            if (forceInspection_TestPointListQuery == null) {
                QueryBuilder<TestPoint> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which each call fills with the inspection id.
                queryBuilder.where(Properties.Inspection.eq(null));
                forceInspection_TestPointListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not disturb other threads.
        Query<TestPoint> query = forceInspection_TestPointListQuery.forCurrentThread();
        query.setParameter(0, inspection);
        return query.list();
    }

    protected String getSelectDeep() {
        // Built once, and it needs daoSession for the column lists of the two joined DAOs.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column order here fixes the layout that loadCurrentDeep reads: TestPoint columns
            // first, then the inspection's, then the measurement kind's.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getForceInspectionDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getMeasKindDao().getAllColumns());
            builder.append(" FROM TEST_POINT T");
            // LEFT JOIN keeps test points whose foreign key is null or matches no row; the joined
            // columns are then NULL.
            builder.append(" LEFT JOIN INSPECTION T0 ON T.\"INSPECTION\"=T0.\"_id\"");
            builder.append(" LEFT JOIN MEAS_KIND T1 ON T.\"MEAS_KIND\"=T1.\"_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected TestPoint loadCurrentDeep(Cursor cursor, boolean lock) {
        TestPoint entity = loadCurrent(cursor, 0, lock);
        // The joined blocks start after all TestPoint columns: with 7 TestPoint columns, the
        // inspection's columns begin at index 7 and the measurement kind's at 7 plus the
        // inspection's column count.
        int offset = getAllColumns().length;

        ForceInspection inspectionInstance = loadCurrentOther(daoSession.getForceInspectionDao(), cursor, offset);
        // Going through setInspectionInstance sets the foreign key and the resolved key from the
        // joined object, so the getter does not query again.
        entity.setInspectionInstance(inspectionInstance);
        offset += daoSession.getForceInspectionDao().getAllColumns().length;

        MeasKind measKindInstance = loadCurrentOther(daoSession.getMeasKindDao(), cursor, offset);
        entity.setMeasKindInstance(measKindInstance);

        return entity;
    }

    public TestPoint loadDeep(Long key) {
        // A deep load by key requires exactly one primary-key column.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a placeholder on the key column under alias T, bound from
        // keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because a single entity is read outside any batch lock;
            // loadAllDeepFromCursor passes false because it already holds the identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new TestPoint objects. */
    public List<TestPoint> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<TestPoint> list = new ArrayList<TestPoint>(count);

        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Locks the identity scope once for the whole batch and reserves room for count
                // entries, which is why each row is read with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope usable when reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<TestPoint> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Takes ownership of the cursor and closes it even when reading fails.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<TestPoint> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT, so it must start with a keyword such
        // as WHERE and use the aliases T, T0 and T1; values belong in selectionArg placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
