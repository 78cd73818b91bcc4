/*
 * Maps Operator entities to the OPERATOR table, with columns for id, company, active, label and
 * filePath, through greenDAO's AbstractDao. Writes go through bindValues, reads through readKey
 * and readEntity, and after an insert updateKeyAfterInsert puts the new row id on the entity. The
 * DAO also keeps the DaoSession given to its second constructor and passes it to each entity it
 * attaches, which lets Operator load its Company lazily and run its own delete, refresh and
 * update. Field order is shared by Properties, the CREATE statement, the bind positions and the
 * cursor offsets.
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
 * DAO for table "OPERATOR".
 */
public class OperatorDao extends AbstractDao<Operator, Long> {

    public static final String TABLENAME = "OPERATOR";

    /**
     * Properties of entity Operator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Company = new Property(1, Long.class, "company", false, "COMPANY");
        /**
         * Declared as a primitive boolean, so the column is NOT NULL and bindValues always binds
         * it, unlike the nullable fields around it.
         */
        public final static Property Active = new Property(2, boolean.class, "active", false, "ACTIVE");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
    }

    /**
     * Null when the one-argument constructor was used; entities attached then get a null session,
     * and their delete, refresh, update and getCompanyInstance throw DaoException.
     */
    private DaoSession daoSession;

    public OperatorDao(DaoConfig config) {
        super(config);
    }
    
    public OperatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // COMPANY holds a Company id as a plain INTEGER; Operator.getCompanyInstance resolves it
        // to a row through CompanyDao, so the database itself does not follow the link.
        db.execSQL("CREATE TABLE " + constraint + "\"OPERATOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMPANY\" INTEGER," + // 1: company
                "\"ACTIVE\" INTEGER NOT NULL ," + // 2: active
                "\"LABEL\" TEXT," + // 3: label
                "\"FILE_PATH\" TEXT);"); // 4: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OPERATOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Operator entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long company = entity.getCompany();
        if (company != null) {
            stmt.bindLong(2, company);
        }
 
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity turns them
        // back with a != 0 test.
        stmt.bindLong(3, entity.getActive() ? 1L: 0L);
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Operator entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long company = entity.getCompany();
        if (company != null) {
            stmt.bindLong(2, company);
        }
 
        stmt.bindLong(3, entity.getActive() ? 1L: 0L);
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
    }

    @Override
    protected final void attachEntity(Operator entity) {
        super.attachEntity(entity);
        // Handing the session to the entity after the base class has attached it lets that
        // Operator reach OperatorDao and CompanyDao later without being passed them.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Operator readEntity(Cursor cursor, int offset) {
        Operator entity = new Operator( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // company
            cursor.getShort(offset + 2) != 0, // active
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // filePath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Operator entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCompany(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Reads the flag with getShort, so any nonzero stored value, for example 1 or 2, becomes
        // true and only 0 becomes false.
        entity.setActive(cursor.getShort(offset + 2) != 0);
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Operator entity, long rowId) {
        // rowId is the key SQLite assigned on insert; writing it back means an Operator inserted
        // with a null id can afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Operator entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Operator entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
