/*
 * Entity for one CLOSURE row. Besides its own fields, it holds the ids of a closure type and an
 * owner, which are resolved lazily into ClosureType and Owner objects through the DAO session. A
 * DAO that attaches the entity hands it that session; until then the relation getters and delete,
 * refresh and update throw DaoException. Each relation caches the loaded object together with the
 * key it was loaded for, and reloads when the id field has changed since. A Closure can also be
 * built from a UnitUnderTest, copying its database id, type id, customer id and text fields.
 */
package de.syretro.pinchpilotapp.data.dao;

import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CLOSURE".
 */
public class Closure {

    /**
     * Closure row seeded on first start, of the default type and owner. Quick measurements
     * use it, found by its label.
     */
    public static final Closure DEFAULT_CLOSURE = new Closure(1L, ClosureType.DEFAULT_TYPE.getId(),
            Owner.DEFAULT_OWNER.getId(), "no_closure_set", "", "", "");

    /**
     * Null until the row is inserted; the DAO then fills in the row id.
     */
    private Long id;
    /**
     * Id of the ClosureType row; getClosureTypeInstance loads by this value.
     */
    private Long doorType;
    /**
     * Id of the Owner row; getOwnerInstance loads by this value.
     */
    private Long owner;
    private String label;
    private String description;
    private String serialNumber;
    private String scannerCode;

    /**
     * Result of the last type lookup; it is valid only while closureTypeInstance__resolvedKey
     * equals doorType.
     */
    private ClosureType closureTypeInstance;

    /**
     * Result of the last owner lookup; it is valid only while ownerInstance__resolvedKey equals
     * owner.
     */
    private Owner ownerInstance;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ClosureDao myDao;

    /**
     * The doorType value the cached type was loaded for; null means nothing has been resolved yet.
     */
    private transient Long closureTypeInstance__resolvedKey;

    private transient Long ownerInstance__resolvedKey;

    public Closure() {
    }

    public Closure(Long id, Long doorType, Long owner, String label, String description, String serialNumber, String scannerCode) {
        this.id = id;
        this.doorType = doorType;
        this.owner = owner;
        this.label = label;
        this.description = description;
        this.serialNumber = serialNumber;
        this.scannerCode = scannerCode;
    }

    /**
     * Maps the database id to id, the type id to doorType and the customer id to owner; the text
     * fields are copied as they are.
     */
    public Closure(UnitUnderTest unitUnderTest) {
        this.id = unitUnderTest.getDatabaseId();
        this.doorType = unitUnderTest.getTypeId();
        this.owner = unitUnderTest.getCustomerId();
        this.label = unitUnderTest.getLabel();
        this.description = unitUnderTest.getDescription();
        this.serialNumber = unitUnderTest.getSerialNumber();
        this.scannerCode = unitUnderTest.getScannerCode();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDoorType() {
        return this.doorType;
    }

    public void setDoorType(Long doorType) {
        this.doorType = doorType;
    }

    public Long getOwner() {
        return this.owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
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

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getScannerCode() {
        return this.scannerCode;
    }

    public void setScannerCode(String scannerCode) {
        this.scannerCode = scannerCode;
    }

    /** To-one relationship, resolved on first access. */
    public ClosureType getClosureTypeInstance() {
        Long __key = this.doorType;
        // Reloads when nothing is cached or when doorType has changed. Example: after a load for
        // doorType 2, calling setDoorType(3) makes the next call load type 3. A null doorType
        // leaves the resolved key null, so every call looks it up again.
        if (closureTypeInstance__resolvedKey == null || !closureTypeInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClosureTypeDao targetDao = daoSession.getClosureTypeDao();
            // The lookup runs outside the lock; only the assignment of the object and its key is
            // synchronized, so the two are stored as one step.
            ClosureType closureTypeInstanceNew = targetDao.load(__key);
            synchronized (this) {
                closureTypeInstance = closureTypeInstanceNew;
                closureTypeInstance__resolvedKey = __key;
            }
        }
        return closureTypeInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setClosureTypeInstance(ClosureType closureTypeInstance) {
        synchronized (this) {
            this.closureTypeInstance = closureTypeInstance;
            // Keeps the foreign key in step with the object; passing null clears doorType and
            // marks nothing as resolved.
            doorType = closureTypeInstance == null ? null : closureTypeInstance.getId();
            closureTypeInstance__resolvedKey = doorType;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Owner getOwnerInstance() {
        Long __key = this.owner;
        // Follows the same rule as the type: it reloads when nothing is resolved or when owner has
        // changed, and a null owner is looked up on every call.
        if (ownerInstance__resolvedKey == null || !ownerInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnerDao targetDao = daoSession.getOwnerDao();
            Owner ownerInstanceNew = targetDao.load(__key);
            synchronized (this) {
                ownerInstance = ownerInstanceNew;
                ownerInstance__resolvedKey = __key;
            }
        }
        return ownerInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setOwnerInstance(Owner ownerInstance) {
        synchronized (this) {
            this.ownerInstance = ownerInstance;
            // Setting an owner object overwrites the owner id; passing null clears both.
            owner = ownerInstance == null ? null : ownerInstance.getId();
            ownerInstance__resolvedKey = owner;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Only an entity attached by a DAO has myDao; a Closure created with new throws here until
        // it is attached.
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
        // A null session also clears the DAO reference, which detaches the entity.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getClosureDao() : null;
    }

}
