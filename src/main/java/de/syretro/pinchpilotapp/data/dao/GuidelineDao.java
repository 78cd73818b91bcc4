/*
 * Maps Guideline objects to rows of the GUIDELINE table for greenDAO's AbstractDao, keyed by _id.
 * Writes go through bindValues into a cleared statement, and reads come from a cursor at an offset
 * through readKey and readEntity. Inserts get their key back through updateKeyAfterInsert. The
 * column order in Properties, the CREATE TABLE text, the bind indices and the cursor offsets must
 * stay in step.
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
 * DAO for table "GUIDELINE".
 */
public class GuidelineDao extends AbstractDao<Guideline, Long> {

    public static final String TABLENAME = "GUIDELINE";

    /**
     * Properties of entity Guideline.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset plus n and statement parameter n plus 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property Version = new Property(2, int.class, "version", false, "VERSION");
        public final static Property Active = new Property(3, boolean.class, "active", false, "ACTIVE");
    }

    public GuidelineDao(DaoConfig config) {
        super(config);
    }
    
    public GuidelineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LABEL is the only nullable data column; VERSION and ACTIVE are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GUIDELINE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LABEL\" TEXT," + // 1: label
                "\"VERSION\" INTEGER NOT NULL ," + // 2: version
                "\"ACTIVE\" INTEGER NOT NULL );"); // 3: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GUIDELINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Guideline entity) {
        // Clearing matters because a null id or label is simply not bound, and an unbound
        // parameter is NULL rather than a value left from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
 
        stmt.bindLong(3, entity.getVersion());
 
        // SQLite has no boolean type, so active is written as 1 for true and 0 for false.
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Guideline entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
 
        stmt.bindLong(3, entity.getVersion());
 
        stmt.bindLong(4, entity.getActive() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Guideline readEntity(Cursor cursor, int offset) {
        // active is true for any nonzero stored value. For example, 1 gives true and 0 gives
        // false. Only id and label are checked for NULL, since the other columns are NOT NULL.
        Guideline entity = new Guideline( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.getInt(offset + 2), // version
            cursor.getShort(offset + 3) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Guideline entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.getInt(offset + 2));
        // Same conversion as the constructor form, so both read paths agree on what counts as
        // active.
        entity.setActive(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Guideline entity, long rowId) {
        // rowId equals the new _id because _id is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Guideline entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Guideline entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
