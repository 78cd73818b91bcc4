package de.syretro.pinchpilotapp.data.dao;

import org.greenrobot.greendao.DaoException;

/**
 * Closure location used by a ForceInspection.
 */
public class UsedClosure {

    private Long id;
    private long inspection;
    private long doorLocation;

    private ClosureLocation closureLocationInstance;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UsedClosureDao myDao;

    private transient Long closureLocationInstance__resolvedKey;

    public UsedClosure(Long id, long inspection, long doorLocation) {
        this.id = id;
        this.inspection = inspection;
        this.doorLocation = doorLocation;
    }

    public UsedClosure() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getInspection() {
        return this.inspection;
    }

    public void setInspection(long inspection) {
        this.inspection = inspection;
    }

    public long getDoorLocation() {
        return this.doorLocation;
    }

    public void setDoorLocation(long doorLocation) {
        this.doorLocation = doorLocation;
    }

    /** To-one relationship, resolved on first access. */
    public ClosureLocation getClosureLocationInstance() {
        long __key = this.doorLocation;
        if (closureLocationInstance__resolvedKey == null
                || !closureLocationInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClosureLocationDao targetDao = daoSession.getClosureLocationDao();
            ClosureLocation closureLocationInstanceNew = targetDao.load(__key);
            synchronized (this) {
                closureLocationInstance = closureLocationInstanceNew;
                closureLocationInstance__resolvedKey = __key;
            }
        }
        return closureLocationInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setClosureLocationInstance(ClosureLocation closureLocationInstance) {
        if (closureLocationInstance == null) {
            throw new DaoException("To-one property 'doorLocation' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.closureLocationInstance = closureLocationInstance;
            doorLocation = closureLocationInstance.getId();
            closureLocationInstance__resolvedKey = doorLocation;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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
        myDao = daoSession != null ? daoSession.getUsedClosureDao() : null;
    }
}
