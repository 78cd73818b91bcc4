/*
 * Holds one row of the TEST_POINT table as a greenDAO active entity. Plain fields mirror the
 * columns, while two to-one links, the inspection and the measurement kind, are loaded lazily
 * through the DaoSession that TestPointDao.attachEntity passes in. A cached related object counts
 * only while its resolved-key field equals the current foreign-key field, so changing inspection
 * or measKind through the setters makes the next getter reload. The lazy getters and delete,
 * refresh and update all throw DaoException until __setDaoSession has supplied a non-null session.
 */
package de.syretro.pinchpilotapp.data.dao;

import org.greenrobot.greendao.DaoException;

/**
 * Measurement point of a ForceInspection, with its kind and opening width.
 */
public class TestPoint {

    private Long id;
    private String label;
    private String description;
    /**
     * Foreign key column INSPECTION and the source of truth for getInspectionInstance; nullable,
     * unlike the optional flag.
     */
    private Long inspection;
    private Long measKind;
    private Float openingWidth;
    /**
     * Primitive, so it is never null and matches the one NOT NULL column, stored as 0 or 1.
     */
    private boolean optional;

    /**
     * Result of the last lazy load, meaningful only together with inspectionInstance__resolvedKey.
     */
    private ForceInspection inspectionInstance;

    private MeasKind measKindInstance;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TestPointDao myDao;

    /**
     * Key that inspectionInstance was loaded for; null means nothing resolved yet, so the first
     * getInspectionInstance call always queries.
     */
    private transient Long inspectionInstance__resolvedKey;

    private transient Long measKindInstance__resolvedKey;

    /**
     * Takes every column value in table order, as TestPointDao.readEntity supplies them; the
     * session stays unset, so relation getters fail until the DAO attaches one.
     */
    public TestPoint(Long id, String label, String description, Long inspection, Long measKind,
            Float openingWidth, boolean optional) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.inspection = inspection;
        this.measKind = measKind;
        this.openingWidth = openingWidth;
        this.optional = optional;
    }

    public TestPoint() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getInspection() {
        return this.inspection;
    }

    public void setInspection(Long inspection) {
        this.inspection = inspection;
    }

    public Long getMeasKind() {
        return this.measKind;
    }

    public void setMeasKind(Long measKind) {
        this.measKind = measKind;
    }

    public Float getOpeningWidth() {
        return this.openingWidth;
    }

    public void setOpeningWidth(Float openingWidth) {
        this.openingWidth = openingWidth;
    }

    public boolean getOptional() {
        return this.optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    /** To-one relationship, resolved on first access. */
    public ForceInspection getInspectionInstance() {
        // Reloads when nothing is resolved yet or the key changed since the last load: inspection
        // set from 3 to 5 after a load for 3 makes the keys differ and loads 5. A null key never
        // matches a null resolved key, so it is looked up on every call.
        Long __key = this.inspection;
        if (inspectionInstance__resolvedKey == null
                || !inspectionInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ForceInspectionDao targetDao = daoSession.getForceInspectionDao();
            // The database load runs outside the lock; only the swap of object and key is
            // synchronized so the two always stay paired.
            ForceInspection inspectionInstanceNew = targetDao.load(__key);
            synchronized (this) {
                inspectionInstance = inspectionInstanceNew;
                inspectionInstance__resolvedKey = __key;
            }
        }
        return inspectionInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setInspectionInstance(ForceInspection inspectionInstance) {
        synchronized (this) {
            this.inspectionInstance = inspectionInstance;
            // Keeps the foreign key in step with the object: null clears the key too. Setting the
            // resolved key lets the next getter return this object without a query.
            inspection = inspectionInstance == null ? null : inspectionInstance.getId();
            inspectionInstance__resolvedKey = inspection;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MeasKind getMeasKindInstance() {
        // Same resolve-on-change rule as getInspectionInstance, for the measurement kind.
        Long __key = this.measKind;
        if (measKindInstance__resolvedKey == null
                || !measKindInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeasKindDao targetDao = daoSession.getMeasKindDao();
            MeasKind measKindInstanceNew = targetDao.load(__key);
            synchronized (this) {
                measKindInstance = measKindInstanceNew;
                measKindInstance__resolvedKey = __key;
            }
        }
        return measKindInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setMeasKindInstance(MeasKind measKindInstance) {
        synchronized (this) {
            this.measKindInstance = measKindInstance;
            // Same pairing of object, foreign key and resolved key as setInspectionInstance.
            measKind = measKindInstance == null ? null : measKindInstance.getId();
            measKindInstance__resolvedKey = measKind;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao exists only after __setDaoSession received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; afterwards the lazy getters and the active-entity
        // methods throw.
        myDao = daoSession != null ? daoSession.getTestPointDao() : null;
    }
}
