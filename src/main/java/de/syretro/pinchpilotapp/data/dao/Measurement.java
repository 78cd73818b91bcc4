package de.syretro.pinchpilotapp.data.dao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * One recorded curve of a Result: its start time and its measure type (0, 1, 2 for the
 * single measurements in order, -1 for the mean row), with its profiles and values.
 */
public class Measurement {

    private Long id;
    private Long result;
    private Long measureType;
    private long time;

    private Result resultInstance;

    private List<Profile> profileList;

    private List<MeasValue> measValueList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MeasurementDao myDao;

    private transient Long resultInstance__resolvedKey;

    public Measurement(Long id, Long result, Long measureType, long time) {
        this.id = id;
        this.result = result;
        this.measureType = measureType;
        this.time = time;
    }

    public Measurement() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getResult() {
        return this.result;
    }

    public void setResult(Long result) {
        this.result = result;
    }

    public Long getMeasureType() {
        return this.measureType;
    }

    public void setMeasureType(Long measureType) {
        this.measureType = measureType;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** To-one relationship, resolved on first access. */
    public Result getResultInstance() {
        Long __key = this.result;
        if (resultInstance__resolvedKey == null
                || !resultInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResultDao targetDao = daoSession.getResultDao();
            Result resultInstanceNew = targetDao.load(__key);
            synchronized (this) {
                resultInstance = resultInstanceNew;
                resultInstance__resolvedKey = __key;
            }
        }
        return resultInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setResultInstance(Result resultInstance) {
        synchronized (this) {
            this.resultInstance = resultInstance;
            result = resultInstance == null ? null : resultInstance.getId();
            resultInstance__resolvedKey = result;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Profile> getProfileList() {
        if (profileList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfileDao targetDao = daoSession.getProfileDao();
            List<Profile> profileListNew = targetDao
                    ._queryMeasurement_ProfileList(id);
            synchronized (this) {
                if (profileList == null) {
                    profileList = profileListNew;
                }
            }
        }
        return profileList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProfileList() {
        profileList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MeasValue> getMeasValueList() {
        if (measValueList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeasValueDao targetDao = daoSession.getMeasValueDao();
            List<MeasValue> measValueListNew = targetDao
                    ._queryMeasurement_MeasValueList(id);
            synchronized (this) {
                if (measValueList == null) {
                    measValueList = measValueListNew;
                }
            }
        }
        return measValueList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMeasValueList() {
        measValueList = null;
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
        myDao = daoSession != null ? daoSession.getMeasurementDao() : null;
    }
}
