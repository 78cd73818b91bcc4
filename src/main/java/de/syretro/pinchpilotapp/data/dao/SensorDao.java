/*
 * Maps Sensor objects to the seven-column SENSOR table through greenDAO. createTable and dropTable
 * manage the schema. The bindValues overloads copy an entity into a prepared statement, and the
 * readEntity methods copy a cursor row back. All of these follow the column order recorded by the
 * Properties ordinals. The three primitive fields are always written and read directly. The key,
 * the two Float fields and the address pass through null checks, so a missing value is kept as a
 * NULL column.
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
 * DAO for table "SENSOR".
 */
public class SensorDao extends AbstractDao<Sensor, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SENSOR";

    /**
     * Properties of entity Sensor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset in readEntity and one less than the bind index. For
         * example, Preload at ordinal 4 binds at index 5 and reads from offset plus 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Type, SerialNumber and CalibrationDate use primitive classes because their columns are
         * NOT NULL and their entity fields cannot be null.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property SerialNumber = new Property(2, long.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property CalibrationDate = new Property(3, long.class, "calibrationDate", false, "CALIBRATION_DATE");
        /**
         * Preload and Stiffness are Float in the entity but REAL in SQLite. They are written as
         * doubles and read back with getFloat.
         */
        public final static Property Preload = new Property(4, Float.class, "preload", false, "PRELOAD");
        public final static Property BleAddress = new Property(5, String.class, "bleAddress", false, "BLE_ADDRESS");
        public final static Property Stiffness = new Property(6, Float.class, "stiffness", false, "STIFFNESS");
    }

    public SensorDao(DaoConfig config) {
        super(config);
    }

    public SensorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so repeated calls
        // leave an existing table alone.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"SERIAL_NUMBER\" INTEGER NOT NULL ," + // 2: serialNumber
                "\"CALIBRATION_DATE\" INTEGER NOT NULL ," + // 3: calibrationDate
                "\"PRELOAD\" REAL ," + // 4: preload
                "\"BLE_ADDRESS\" TEXT ," + // 5: bleAddress
                "\"STIFFNESS\" REAL );"); // 6: stiffness
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sensor entity) {
        // A statement may be reused, so clearing resets all seven parameters to NULL. Each
        // nullable field skipped below then stays NULL instead of keeping the previous sensor's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The three primitive fields are bound unconditionally. A Sensor left at its defaults
        // therefore stores 0 for type, serial number and calibration date.
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getSerialNumber());
        stmt.bindLong(4, entity.getCalibrationDate());

        Float preload = entity.getPreload();
        if (preload != null) {
            // The Float is widened to double for bindDouble. For example, 0.1f is stored as
            // 0.10000000149011612, and getFloat in readEntity narrows it back to 0.1f.
            stmt.bindDouble(5, preload);
        }

        String bleAddress = entity.getBleAddress();
        if (bleAddress != null) {
            stmt.bindString(6, bleAddress);
        }

        Float stiffness = entity.getStiffness();
        if (stiffness != null) {
            stmt.bindDouble(7, stiffness);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on Android's SQLiteStatement. Any column
     * change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Sensor entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getSerialNumber());
        stmt.bindLong(4, entity.getCalibrationDate());

        Float preload = entity.getPreload();
        if (preload != null) {
            stmt.bindDouble(5, preload);
        }

        String bleAddress = entity.getBleAddress();
        if (bleAddress != null) {
            stmt.bindString(6, bleAddress);
        }

        Float stiffness = entity.getStiffness();
        if (stiffness != null) {
            stmt.bindDouble(7, stiffness);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Sensor readEntity(Cursor cursor, int offset) {
        // All seven columns are read relative to offset. The primitive columns are read directly
        // with getInt and getLong, since they are NOT NULL. The others map NULL to a null field.
        Sensor entity = new Sensor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getLong(offset + 2), // serialNumber
            cursor.getLong(offset + 3), // calibrationDate
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // preload
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bleAddress
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6) // stiffness
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sensor entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same order as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setSerialNumber(cursor.getLong(offset + 2));
        entity.setCalibrationDate(cursor.getLong(offset + 3));
        // getFloat narrows the stored REAL back to float, which undoes the widening from
        // bindDouble for values that began as floats.
        entity.setPreload(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setBleAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStiffness(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Sensor entity, long rowId) {
        // Stores the row id SQLite reported for the insert and returns it boxed as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Sensor entity) {
        // Returns null both for a null entity and for a sensor that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Sensor entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, since every field including the key has a setter that updateKeyAfterInsert
        // and the in-place readEntity rely on.
        return true;
    }

}
