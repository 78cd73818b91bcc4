/*
 * Stores UsedClosure entities in the USED_CLOSURE table, which has three columns: an autoincrement
 * id, the inspection and the door location. Binding and reading use fixed column positions that
 * match the ordinals in Properties. Deep loading joins CLOSURE_LOCATION on DOOR_LOCATION and reads
 * that location's columns from the same cursor row, just after the closure's own columns. An
 * inspection's list of closures comes from one cached query that is built once and then copied per
 * thread. The DaoSession passed to the two-argument constructor is needed by attachEntity and by
 * every deep-loading method.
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
 * DAO for table "USED_CLOSURE".
 */
public class UsedClosureDao extends AbstractDao<UsedClosure, Long> {

    public static final String TABLENAME = "USED_CLOSURE";

    /**
     * Properties of entity UsedClosure.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each first constructor argument is the column position that readEntity and readKey add
         * to their offset, so the order here must match createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Inspection = new Property(1, long.class, "inspection", false, "INSPECTION");
        public final static Property DoorLocation = new Property(2, long.class, "doorLocation", false, "DOOR_LOCATION");
    }

    /**
     * Stays null when the one-argument constructor is used, yet attachEntity, getSelectDeep and
     * loadCurrentDeep read it.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call, under a lock on this DAO, and reused afterwards.
     */
    private Query<UsedClosure> forceInspection_UsedClosureListQuery;
    /**
     * Cached SELECT ... FROM ... LEFT JOIN prefix, built once by getSelectDeep.
     */
    private String selectDeep;

    public UsedClosureDao(DaoConfig config) {
        super(config);
    }

    public UsedClosureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row for a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"USED_CLOSURE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INSPECTION\" INTEGER NOT NULL ," + // 1: inspection
                "\"DOOR_LOCATION\" INTEGER NOT NULL );"); // 2: doorLocation
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USED_CLOSURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UsedClosure entity) {
        // Clearing comes first so that a reused statement does not keep the previous entity's id
        // when this entity has none; parameter 1 then stays NULL and SQLite assigns the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so 1, 2 and 3 are _id, INSPECTION and
            // DOOR_LOCATION.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getInspection());
        stmt.bindLong(3, entity.getDoorLocation());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UsedClosure entity) {
        // Same binding for the platform SQLiteStatement as for DatabaseStatement above; the two
        // must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getInspection());
        stmt.bindLong(3, entity.getDoorLocation());
    }

    @Override
    protected final void attachEntity(UsedClosure entity) {
        super.attachEntity(entity);
        // Hands the session to each entity that this DAO loads or inserts.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key sit anywhere in a wider row, such as the joined row of a deep
        // query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UsedClosure readEntity(Cursor cursor, int offset) {
        // Only the id can be NULL; the other two columns are NOT NULL, so they are read without a
        // null check.
        UsedClosure entity = new UsedClosure( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // inspection
            cursor.getLong(offset + 2) // doorLocation
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UsedClosure entity, int offset) {
        // Overwrites the fields of an existing object in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInspection(cursor.getLong(offset + 1));
        entity.setDoorLocation(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UsedClosure entity, long rowId) {
        // The rowid from the insert becomes the id, because an INTEGER PRIMARY KEY column holds
        // the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UsedClosure entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UsedClosure entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "usedClosureList" to-many relationship of ForceInspection. */
    public List<UsedClosure> _queryForceInspection_UsedClosureList(long inspection) {
        // The lock covers only the one-time build; each caller then works on its own thread-bound
        // copy.
        synchronized (this) {
            if (forceInspection_UsedClosureListQuery == null) {
                QueryBuilder<UsedClosure> queryBuilder = queryBuilder();
                // The null value is a placeholder for parameter 0, which is set on every call.
                queryBuilder.where(Properties.Inspection.eq(null));
                forceInspection_UsedClosureListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query that belongs to the calling thread, so setParameter does
        // not affect callers on other threads.
        Query<UsedClosure> query = forceInspection_UsedClosureListQuery.forCurrentThread();
        query.setParameter(0, inspection);
        return query.list();
    }

    /**
     * Joins the closure location table so that the related location is loaded together with the entity.
     */
    protected String getSelectDeep() {
        // The closure's columns get the alias T and the location's columns get T0, in that order;
        // loadCurrentDeep relies on this order.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getClosureLocationDao().getAllColumns());
            builder.append(" FROM USED_CLOSURE T");
            // LEFT JOIN keeps closures that have no matching location row; their T0 columns come
            // back NULL.
            builder.append(" LEFT JOIN CLOSURE_LOCATION T0 ON T.\"DOOR_LOCATION\"=T0.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UsedClosure loadCurrentDeep(Cursor cursor, boolean lock) {
        UsedClosure entity = loadCurrent(cursor, 0, lock);
        // The location columns start right after the closure's columns, at index 3 for this
        // three-column table.
        int offset = getAllColumns().length;

        ClosureLocation closureLocationInstance = loadCurrentOther(daoSession.getClosureLocationDao(), cursor, offset);
        // When the joined location is absent, the entity's location is left as it is.
        if (closureLocationInstance != null) {
            entity.setClosureLocationInstance(closureLocationInstance);
        }

        return entity;    
    }
    
    public UsedClosure loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Produces WHERE T."_id"=?; for example, key 42 is passed as the argument "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null, and more than one row throws, because a primary-key lookup must
            // be unique.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no identity-scope lock is held here, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UsedClosure objects. */
    public List<UsedClosure> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<UsedClosure> list = new ArrayList<UsedClosure>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, which is why each row is loaded
            // with lock false; reserveRoom sizes the scope for count entries.
            if (identityScope != null) {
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
    
    /**
     * The cursor is closed even when reading a row throws.
     */
    protected List<UsedClosure> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UsedClosure> queryDeep(String where, String... selectionArg) {
        // The caller's where text follows the deep prefix directly, so it must include the WHERE
        // keyword itself; selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
