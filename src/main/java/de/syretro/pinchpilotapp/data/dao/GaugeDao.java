/*
 * Maps Gauge objects to rows of the GAUGE table on top of greenDAO's AbstractDao, keyed by the
 * Long _id column. createTable and dropTable issue the schema SQL. bindValues copies an entity's
 * fields into a prepared statement, and readKey and both readEntity forms copy them back out of a
 * cursor from a given column offset. Properties, the CREATE TABLE text, the bind indices and the
 * cursor offsets share one column order, so all four must change together.
 */
package de.syretro.pinchpilotapp.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAUGE".
 */
public class GaugeDao extends AbstractDao<Gauge, Long> {

    public static final String TABLENAME = "GAUGE";

    /**
     * Properties of entity Gauge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the column order. The cursor reads at offset plus ordinal, and
         * statements bind at ordinal plus 1 because SQLite parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceType = new Property(1, long.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property SerialNumber = new Property(2, long.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property FabricationDate = new Property(3, long.class, "fabricationDate", false, "FABRICATION_DATE");
        public final static Property SoftwareVersion = new Property(4, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
    }

    public GaugeDao(DaoConfig config) {
        super(config);
    }
    
    public GaugeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // a database that already has GAUGE does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAUGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 1: deviceType
                "\"SERIAL_NUMBER\" INTEGER NOT NULL ," + // 2: serialNumber
                "\"FABRICATION_DATE\" INTEGER NOT NULL ," + // 3: fabricationDate
                "\"SOFTWARE_VERSION\" TEXT);"); // 4: softwareVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAUGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Gauge entity) {
        // The statement is reused, so it is cleared first. A null id or software version is left
        // unbound, and an unbound SQLite parameter is NULL rather than the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, so AUTOINCREMENT assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getDeviceType());
 
        stmt.bindLong(3, entity.getSerialNumber());
 
        stmt.bindLong(4, entity.getFabricationDate());
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(5, softwareVersion);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Gauge entity) {
        // Must bind exactly like the DatabaseStatement overload, but on a raw Android
        // SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getDeviceType());
 
        stmt.bindLong(3, entity.getSerialNumber());
 
        stmt.bindLong(4, entity.getFabricationDate());
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(5, softwareVersion);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Gauge readEntity(Cursor cursor, int offset) {
        // The three long columns are NOT NULL, so they are read with getLong and no null check;
        // only id and softwareVersion can be null. For example, with offset 2, deviceType comes
        // from cursor column 3.
        Gauge entity = new Gauge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // deviceType
            cursor.getLong(offset + 2), // serialNumber
            cursor.getLong(offset + 3), // fabricationDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // softwareVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Gauge entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.getLong(offset + 1));
        entity.setSerialNumber(cursor.getLong(offset + 2));
        entity.setFabricationDate(cursor.getLong(offset + 3));
        entity.setSoftwareVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Gauge entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the SQLite rowId of the inserted row is its _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Gauge entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Gauge entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
