/*
 * Maps Result objects to the sixteen-column RESULT table through greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads copy an entity into a prepared
 * statement in column order, and the two readEntity methods rebuild or refresh an entity from a
 * cursor starting at a given offset. The validation value is the one field that is converted: a
 * ResultTypeConverter turns the entity's MeasurementResultType into a Boolean stored as 1 or 0,
 * and back again on read. Entities attached by the base class also receive the DaoSession this DAO
 * was built with.
 */
package de.syretro.pinchpilotapp.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.syretro.pinchpilotapp.data.dao.Result.ResultTypeConverter;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RESULT".
 */
public class ResultDao extends AbstractDao<Result, Long> {

    /**
     * Must equal the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "RESULT";

    /**
     * Properties of entity Result.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 15 follow the CREATE TABLE column order. Each ordinal is the cursor offset
         * in readEntity and one less than the bind index. For example, Label at ordinal 7 binds at
         * index 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pass = new Property(1, Long.class, "pass", false, "PASS");
        public final static Property Door = new Property(2, Long.class, "door", false, "DOOR");
        public final static Property TestPoint = new Property(3, Long.class, "testPoint", false, "TEST_POINT");
        public final static Property Gauge = new Property(4, Long.class, "gauge", false, "GAUGE");
        public final static Property Sensor = new Property(5, Long.class, "sensor", false, "SENSOR");
        public final static Property Operator = new Property(6, Long.class, "operator", false, "OPERATOR");
        public final static Property Label = new Property(7, String.class, "label", false, "LABEL");
        /**
         * BlockNumber, MeasNumber and Autosequence are primitive ints. Their columns are NOT NULL
         * and they are always bound, so an unset value is stored as 0.
         */
        public final static Property BlockNumber = new Property(8, int.class, "blockNumber", false, "BLOCK_NUMBER");
        public final static Property MeasNumber = new Property(9, int.class, "measNumber", false, "MEAS_NUMBER");
        public final static Property Autosequence = new Property(10, int.class, "autosequence", false, "AUTOSEQUENCE");
        /**
         * Declared as Boolean because that is the database-side type. The entity holds a
         * MeasurementResultType, and validationConverter translates between the two.
         */
        public final static Property Validation = new Property(11, Boolean.class, "validation", false, "VALIDATION");
        public final static Property SoftwareVersion = new Property(12, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
        public final static Property Comment = new Property(13, String.class, "comment", false, "COMMENT");
        public final static Property Report = new Property(14, String.class, "report", false, "REPORT");
        public final static Property ReedValue = new Property(15, Long.class, "reedValue", false, "REED_VALUE");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    /**
     * One converter instance is shared by both bindValues overloads and both readEntity methods.
     */
    private final ResultTypeConverter validationConverter = new ResultTypeConverter();

    public ResultDao(DaoConfig config) {
        super(config);
    }
    
    public ResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, BLOCK_NUMBER, MEAS_NUMBER and AUTOSEQUENCE have constraints. Every other
        // column accepts NULL, matching the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"RESULT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PASS\" INTEGER," + // 1: pass
                "\"DOOR\" INTEGER," + // 2: door
                "\"TEST_POINT\" INTEGER," + // 3: testPoint
                "\"GAUGE\" INTEGER," + // 4: gauge
                "\"SENSOR\" INTEGER," + // 5: sensor
                "\"OPERATOR\" INTEGER," + // 6: operator
                "\"LABEL\" TEXT," + // 7: label
                "\"BLOCK_NUMBER\" INTEGER NOT NULL ," + // 8: blockNumber
                "\"MEAS_NUMBER\" INTEGER NOT NULL ," + // 9: measNumber
                "\"AUTOSEQUENCE\" INTEGER NOT NULL ," + // 10: autosequence
                "\"VALIDATION\" INTEGER," + // 11: validation
                "\"SOFTWARE_VERSION\" TEXT," + // 12: softwareVersion
                "\"COMMENT\" TEXT," + // 13: comment
                "\"REPORT\" TEXT," + // 14: report
                "\"REED_VALUE\" INTEGER);"); // 15: reedValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Result entity) {
        // A statement may be reused, so clearing resets all sixteen parameters to NULL. Each null
        // field skipped below then stays NULL instead of carrying over a value from the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns a new AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }
 
        Long pass = entity.getPass();
        if (pass != null) {
            stmt.bindLong(2, pass);
        }
 
        Long door = entity.getDoor();
        if (door != null) {
            stmt.bindLong(3, door);
        }
 
        Long testPoint = entity.getTestPoint();
        if (testPoint != null) {
            stmt.bindLong(4, testPoint);
        }
 
        Long gauge = entity.getGauge();
        if (gauge != null) {
            stmt.bindLong(5, gauge);
        }
 
        Long sensor = entity.getSensor();
        if (sensor != null) {
            stmt.bindLong(6, sensor);
        }
 
        Long operator = entity.getOperator();
        if (operator != null) {
            stmt.bindLong(7, operator);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        // These three ints are bound with no null check, because primitives cannot be null and
        // their columns are NOT NULL.
        stmt.bindLong(9, entity.getBlockNumber());
 
        stmt.bindLong(10, entity.getMeasNumber());
 
        stmt.bindLong(11, entity.getAutosequence());
 
        // A null validation skips the converter entirely and leaves parameter 12 NULL.
        MeasurementResultType validation = entity.getValidation();
        if (validation != null) {
            // The converter gives null for a result that is not OK or NOT_OK; the column then
            // stays NULL.
            Boolean validationValue = validationConverter.convertToDatabaseValue(validation);
            if (validationValue != null) {
                // The Boolean is stored as an integer: true binds 1 and false binds 0.
                stmt.bindLong(12, validationValue ? 1L: 0L);
            }
        }
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(13, softwareVersion);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
 
        String report = entity.getReport();
        if (report != null) {
            stmt.bindString(15, report);
        }
 
        Long reedValue = entity.getReedValue();
        if (reedValue != null) {
            stmt.bindLong(16, reedValue);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on Android's SQLiteStatement. Any column
     * change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Result entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long pass = entity.getPass();
        if (pass != null) {
            stmt.bindLong(2, pass);
        }
 
        Long door = entity.getDoor();
        if (door != null) {
            stmt.bindLong(3, door);
        }
 
        Long testPoint = entity.getTestPoint();
        if (testPoint != null) {
            stmt.bindLong(4, testPoint);
        }
 
        Long gauge = entity.getGauge();
        if (gauge != null) {
            stmt.bindLong(5, gauge);
        }
 
        Long sensor = entity.getSensor();
        if (sensor != null) {
            stmt.bindLong(6, sensor);
        }
 
        Long operator = entity.getOperator();
        if (operator != null) {
            stmt.bindLong(7, operator);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        stmt.bindLong(9, entity.getBlockNumber());
 
        stmt.bindLong(10, entity.getMeasNumber());
 
        stmt.bindLong(11, entity.getAutosequence());
 
        MeasurementResultType validation = entity.getValidation();
        if (validation != null) {
            // The converter gives null for a result that is not OK or NOT_OK; the column then
            // stays NULL.
            Boolean validationValue = validationConverter.convertToDatabaseValue(validation);
            if (validationValue != null) {
                stmt.bindLong(12, validationValue ? 1L: 0L);
            }
        }
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(13, softwareVersion);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
 
        String report = entity.getReport();
        if (report != null) {
            stmt.bindString(15, report);
        }
 
        Long reedValue = entity.getReedValue();
        if (reedValue != null) {
            stmt.bindLong(16, reedValue);
        }
    }

    /**
     * Runs when the base class attaches an entity. After the base-class work, the entity receives
     * the session held in daoSession.
     */
    @Override
    protected final void attachEntity(Result entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Result readEntity(Cursor cursor, int offset) {
        // A NULL validation column is handed to the converter, which reads it as NOT_TESTED.
        Result entity = new Result( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // pass
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // door
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // testPoint
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // gauge
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // sensor
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // operator
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // label
            cursor.getInt(offset + 8), // blockNumber
            cursor.getInt(offset + 9), // measNumber
            cursor.getInt(offset + 10), // autosequence
            validationConverter.convertToEntityProperty(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0), // validation
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // softwareVersion
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // comment
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // report
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // reedValue
        );
        // The built entity holds all sixteen columns read from offset to offset plus 15. Plain
        // columns map NULL to a null field. The three NOT NULL ints are read directly, and
        // validation goes through the converter.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Result entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same column order as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPass(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDoor(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTestPoint(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setGauge(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSensor(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setOperator(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Read with getInt and no null check, since these columns are NOT NULL.
        entity.setBlockNumber(cursor.getInt(offset + 8));
        entity.setMeasNumber(cursor.getInt(offset + 9));
        entity.setAutosequence(cursor.getInt(offset + 10));
        // A stored value becomes a Boolean through getShort != 0: 1 gives true, 0 gives false, and
        // any other nonzero value also gives true. A NULL column reaches the converter as null.
        entity.setValidation(validationConverter.convertToEntityProperty(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0));
        entity.setSoftwareVersion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setComment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReport(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReedValue(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Result entity, long rowId) {
        // Stores the row id SQLite reported for the insert and returns it boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Result entity) {
        // Returns null for a null entity, and also for an entity that has not yet been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Result entity) {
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
