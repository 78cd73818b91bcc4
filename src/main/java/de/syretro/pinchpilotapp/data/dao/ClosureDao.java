/*
 * Maps Closure entities to the CLOSURE table with greenDAO. It creates and drops the table, binds
 * the seven fields to statement parameters for inserts and updates, reads cursor rows into new or
 * existing entities and writes the new row id back after an insert. The order id, doorType, owner,
 * label, description, serialNumber, scannerCode is shared by the property ordinals, the CREATE
 * TABLE columns, the bind indexes (ordinal plus one) and the cursor offsets, so a column change
 * must touch all of them. Entities it attaches receive the session, which their lazy type and
 * owner lookups and their own delete, refresh and update calls need.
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
 * DAO for table "CLOSURE".
 */
public class ClosureDao extends AbstractDao<Closure, Long> {

    public static final String TABLENAME = "CLOSURE";

    /**
     * Properties of entity Closure.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * DoorType and Owner hold the keys of ClosureType and Owner rows in plain integer columns.
         * The table declares no foreign key, so a stored id is not checked against those tables.
         */
        public final static Property DoorType = new Property(1, Long.class, "doorType", false, "DOOR_TYPE");
        public final static Property Owner = new Property(2, Long.class, "owner", false, "OWNER");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property SerialNumber = new Property(5, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property ScannerCode = new Property(6, String.class, "scannerCode", false, "SCANNER_CODE");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor, attached
     * entities get a null session and stay detached.
     */
    private DaoSession daoSession;

    public ClosureDao(DaoConfig config) {
        super(config);
    }
    
    public ClosureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is kept and no error is raised.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is nullable, so a Closure with any of those fields unset can
        // still be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOSURE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOOR_TYPE\" INTEGER," + // 1: doorType
                "\"OWNER\" INTEGER," + // 2: owner
                "\"LABEL\" TEXT," + // 3: label
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"SERIAL_NUMBER\" TEXT," + // 5: serialNumber
                "\"SCANNER_CODE\" TEXT);"); // 6: scannerCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOSURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Closure entity) {
        // After clearing, any null field is left unbound and written as NULL; a null id lets
        // autoincrement pick the row id on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long doorType = entity.getDoorType();
        if (doorType != null) {
            // Index 2 matches DOOR_TYPE, the second column; each bind index is the property
            // ordinal plus one.
            stmt.bindLong(2, doorType);
        }
 
        Long owner = entity.getOwner();
        if (owner != null) {
            stmt.bindLong(3, owner);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(6, serialNumber);
        }
 
        String scannerCode = entity.getScannerCode();
        if (scannerCode != null) {
            stmt.bindString(7, scannerCode);
        }
    }

    /**
     * Does the same binding for the platform SQLiteStatement; both overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Closure entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long doorType = entity.getDoorType();
        if (doorType != null) {
            stmt.bindLong(2, doorType);
        }
 
        Long owner = entity.getOwner();
        if (owner != null) {
            stmt.bindLong(3, owner);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(6, serialNumber);
        }
 
        String scannerCode = entity.getScannerCode();
        if (scannerCode != null) {
            stmt.bindString(7, scannerCode);
        }
    }

    @Override
    protected final void attachEntity(Closure entity) {
        // The library's attach step runs before the session is handed over, so the entity's
        // relation getters and delete, refresh and update can use it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Closure readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so nullable numbers come back as null rather than
        // 0.
        Closure entity = new Closure( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // doorType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // owner
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // serialNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // scannerCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Closure entity, int offset) {
        // Overwrites every field of an existing entity in place, including setting fields to null
        // for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDoorType(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOwner(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSerialNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScannerCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Closure entity, long rowId) {
        // Example: a new closure that SQLite stores as row 12 gets id 12, so hasKey then returns
        // true for it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Closure entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Closure entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows update calls on Closure entities.
        return true;
    }
    
}
