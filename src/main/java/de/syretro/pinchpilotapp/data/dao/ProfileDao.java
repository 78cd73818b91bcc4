/*
 * Maps Profile entities to the PROFILE table, which holds an id, a nullable measurement id,
 * integer type and codec values, a float rate and a byte blob. bindValues and the readEntity
 * methods move these fields between entity and row in a fixed column order, and
 * updateKeyAfterInsert writes the generated key back. The DAO keeps the DaoSession from its second
 * constructor and gives it to each attached entity, so Profile's own delete, refresh and update
 * work. _queryMeasurement_ProfileList returns the profiles whose MEASUREMENT matches a given id,
 * building its query once and reusing it on later calls.
 */
package de.syretro.pinchpilotapp.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PROFILE".
 */
public class ProfileDao extends AbstractDao<Profile, Long> {

    public static final String TABLENAME = "PROFILE";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Measurement = new Property(1, Long.class, "measurement", false, "MEASUREMENT");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Codec = new Property(3, int.class, "codec", false, "CODEC");
        public final static Property Rate = new Property(4, float.class, "rate", false, "RATE");
        /**
         * Stored as a BLOB and read back as the same byte array type; the DAO does not look inside
         * the bytes.
         */
        public final static Property Data = new Property(5, byte[].class, "data", false, "DATA");
    }

    /**
     * Null when the one-argument constructor was used, in which case attached Profiles throw
     * DaoException from delete, refresh and update.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryMeasurement_ProfileList and reused afterwards; creation is
     * guarded by this DAO's monitor.
     */
    private Query<Profile> measurement_ProfileListQuery;

    public ProfileDao(DaoConfig config) {
        super(config);
    }

    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TYPE, CODEC and RATE are NOT NULL because they come from primitive fields that
        // bindValues always binds; MEASUREMENT and DATA may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MEASUREMENT\" INTEGER ," + // 1: measurement
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"CODEC\" INTEGER NOT NULL ," + // 3: codec
                "\"RATE\" REAL NOT NULL ," + // 4: rate
                "\"DATA\" BLOB );"); // 5: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Profile entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long measurement = entity.getMeasurement();
        if (measurement != null) {
            stmt.bindLong(2, measurement);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCodec());
        // The float rate is widened to double for the REAL column and narrowed again by getFloat
        // in readEntity, so a value such as 44.1f comes back unchanged.
        stmt.bindDouble(5, entity.getRate());

        byte[] data = entity.getData();
        if (data != null) {
            // A null array is left unbound and stored as NULL, which readEntity maps back to a
            // null data field rather than an empty array.
            stmt.bindBlob(6, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Profile entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long measurement = entity.getMeasurement();
        if (measurement != null) {
            stmt.bindLong(2, measurement);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCodec());
        stmt.bindDouble(5, entity.getRate());

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(6, data);
        }
    }

    @Override
    protected final void attachEntity(Profile entity) {
        super.attachEntity(entity);
        // Without this the Profile would have no ProfileDao and its delete, refresh and update
        // would throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        Profile entity = new Profile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // measurement
            cursor.getInt(offset + 2), // type
            cursor.getInt(offset + 3), // codec
            cursor.getFloat(offset + 4), // rate
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5) // data
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeasurement(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // type and codec columns are NOT NULL, so they are read directly without an isNull check.
        entity.setType(cursor.getInt(offset + 2));
        entity.setCodec(cursor.getInt(offset + 3));
        entity.setRate(cursor.getFloat(offset + 4));
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Profile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Profile entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Profile entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "profileList" to-many relationship of Measurement. */
    public List<Profile> _queryMeasurement_ProfileList(Long measurement) {
        // The lock covers only the lazy build, so two threads calling at the same time still
        // create a single shared Query.
        synchronized (this) {
            if (measurement_ProfileListQuery == null) {
                QueryBuilder<Profile> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call sets it to the wanted measurement
                // id before running the query.
                queryBuilder.where(Properties.Measurement.eq(null));
                measurement_ProfileListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter here does not disturb the same query in use on another thread.
        Query<Profile> query = measurement_ProfileListQuery.forCurrentThread();
        query.setParameter(0, measurement);
        // For example, a call with 7 returns every Profile row whose MEASUREMENT is 7, or an empty
        // list when there is none.
        return query.list();
    }

}
