package de.syretro.pinchpilotapp.data.dao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Inspection of a Guideline in one version, with its test points. Stored in table
 * INSPECTION.
 */
public class ForceInspection {

    private Long id;
    private String label;
    private Long guideline;
    private boolean active;
    private int version;

    private Guideline guidelineInstance;

    private List<TestPoint> testPointList;

    private List<UsedClosure> usedClosureList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ForceInspectionDao myDao;

    private transient Long guidelineInstance__resolvedKey;

    public ForceInspection(Long id, String label, Long guideline, boolean active, int version) {
        this.id = id;
        this.label = label;
        this.guideline = guideline;
        this.active = active;
        this.version = version;
    }

    public ForceInspection() {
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

    public Long getGuideline() {
        return this.guideline;
    }

    public void setGuideline(Long guideline) {
        this.guideline = guideline;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** To-one relationship, resolved on first access. */
    public Guideline getGuidelineInstance() {
        Long __key = this.guideline;
        if (guidelineInstance__resolvedKey == null
                || !guidelineInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GuidelineDao targetDao = daoSession.getGuidelineDao();
            Guideline guidelineInstanceNew = targetDao.load(__key);
            synchronized (this) {
                guidelineInstance = guidelineInstanceNew;
                guidelineInstance__resolvedKey = __key;
            }
        }
        return guidelineInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setGuidelineInstance(Guideline guidelineInstance) {
        synchronized (this) {
            this.guidelineInstance = guidelineInstance;
            guideline = guidelineInstance == null ? null : guidelineInstance.getId();
            guidelineInstance__resolvedKey = guideline;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<TestPoint> getTestPointList() {
        if (testPointList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TestPointDao targetDao = daoSession.getTestPointDao();
            List<TestPoint> testPointListNew = targetDao
                    ._queryForceInspection_TestPointList(id);
            synchronized (this) {
                if (testPointList == null) {
                    testPointList = testPointListNew;
                }
            }
        }
        return testPointList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTestPointList() {
        testPointList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<UsedClosure> getUsedClosureList() {
        if (usedClosureList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UsedClosureDao targetDao = daoSession.getUsedClosureDao();
            List<UsedClosure> usedClosureListNew = targetDao
                    ._queryForceInspection_UsedClosureList(id);
            synchronized (this) {
                if (usedClosureList == null) {
                    usedClosureList = usedClosureListNew;
                }
            }
        }
        return usedClosureList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUsedClosureList() {
        usedClosureList = null;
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
        myDao = daoSession != null ? daoSession.getForceInspectionDao() : null;
    }
}
