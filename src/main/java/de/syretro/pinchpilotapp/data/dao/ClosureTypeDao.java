/*
 * Maps ClosureType objects to the CLOSURE_TYPE table with greenDAO. createTable and dropTable
 * handle the schema. The two bindValues overloads write id, label, description, factory number and
 * producer to parameters 1 to 5, and the readEntity methods read the same fields from cursor
 * columns offset to offset plus 4. Every text column is nullable, so a null field is stored as
 * NULL and read back as null. After an insert, updateKeyAfterInsert writes the generated _id into
 * the entity, and getKey and hasKey report it.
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
 * DAO for table "CLOSURE_TYPE".
 */
public class ClosureTypeDao extends AbstractDao<ClosureType, Long> {

    public static final String TABLENAME = "CLOSURE_TYPE";

    /**
     * Properties of entity ClosureType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must follow the CREATE TABLE column order, because readEntity reads by
         * position and bindValues binds at ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property FactoryNumber = new Property(3, String.class, "factoryNumber", false, "FACTORY_NUMBER");
        public final static Property Producer = new Property(4, String.class, "producer", false, "PRODUCER");
    }

    public ClosureTypeDao(DaoConfig config) {
        super(config);
    }
    
    public ClosureTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides _id has a NOT NULL constraint, which matches bindValues leaving any
        // null string unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOSURE_TYPE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LABEL\" TEXT," + // 1: label
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"FACTORY_NUMBER\" TEXT," + // 3: factoryNumber
                "\"PRODUCER\" TEXT);"); // 4: producer
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOSURE_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClosureType entity) {
        // Clearing first makes every skipped null field bind as NULL instead of a value left over
        // from an earlier entity. For example, a type with producer null leaves parameter 5
        // unbound, so the PRODUCER column of the written row is NULL.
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
 
        String factoryNumber = entity.getFactoryNumber();
        if (factoryNumber != null) {
            stmt.bindString(4, factoryNumber);
        }
 
        String producer = entity.getProducer();
        if (producer != null) {
            stmt.bindString(5, producer);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ClosureType entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; the parameter
        // indexes 1 to 5 have to stay identical in both.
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
 
        String factoryNumber = entity.getFactoryNumber();
        if (factoryNumber != null) {
            stmt.bindString(4, factoryNumber);
        }
 
        String producer = entity.getProducer();
        if (producer != null) {
            stmt.bindString(5, producer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this DAO read its columns inside a wider row, such as a join in which they
        // do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ClosureType readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read; for id this matters because getLong
        // cannot return null, so a NULL key would otherwise not come back as null.
        ClosureType entity = new ClosureType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // factoryNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // producer
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClosureType entity, int offset) {
        // Overwrites every field of an existing entity in place, including id, so any unsaved
        // changes to that object are replaced by the stored values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFactoryNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProducer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ClosureType entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the _id value, so the entity ends
        // up with exactly the key that was stored.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ClosureType entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ClosureType entity) {
        // A null id means the entity has not been inserted yet. Unlike getKey, this method needs a
        // non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
