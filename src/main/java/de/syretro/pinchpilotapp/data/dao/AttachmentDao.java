/*
 * Maps Attachment entities to the ATTACHMENT table with greenDAO. It creates and drops the table,
 * binds entity fields to statement parameters for inserts and updates, and reads cursor rows back
 * into new or existing entities. The column order is id, result, type, data, and it is shared by
 * the property ordinals, the CREATE TABLE columns, the bind indexes (ordinal plus one) and the
 * cursor offsets, so all of them must change together. After an insert the new row id is written
 * back into the entity. Attached entities receive the session, so their own delete, refresh and
 * update calls work.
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
 * DAO for table "ATTACHMENT".
 */
public class AttachmentDao extends AbstractDao<Attachment, Long> {

    public static final String TABLENAME = "ATTACHMENT";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal is its column position; only Id is the primary key, and it is
         * stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Result = new Property(1, long.class, "result", false, "RESULT");
        public final static Property Type = new Property(2, long.class, "type", false, "TYPE");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    }

    /**
     * Used only by attachEntity. It stays null when the one-argument constructor is used, so
     * entities attached by such a DAO remain detached.
     */
    private DaoSession daoSession;

    public AttachmentDao(DaoConfig config) {
        super(config);
    }
    
    public AttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ATTACHMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RESULT\" INTEGER NOT NULL ," + // 1: result
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"DATA\" BLOB);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTACHMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Attachment entity) {
        // Clearing first leaves a null id or null data unbound, so it is stored as NULL; a null id
        // lets SQLite's autoincrement choose the key on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // result and type are primitives, so they are always bound, which matches their NOT NULL
        // columns.
        stmt.bindLong(2, entity.getResult());
 
        stmt.bindLong(3, entity.getType());
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for the platform statement
     * type; a change to one overload must go into both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Attachment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getResult());
 
        stmt.bindLong(3, entity.getType());
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
    }

    /**
     * The library's attach step runs first, and then the entity receives the session.
     */
    @Override
    protected final void attachEntity(Attachment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // A NULL DATA column becomes a null array, not an empty one.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // result
            cursor.getLong(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // data
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResult(cursor.getLong(offset + 1));
        entity.setType(cursor.getLong(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // Example: an insert that gets row id 7 leaves the entity with id 7, so a later update
        // targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Attachment entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Attachment entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
