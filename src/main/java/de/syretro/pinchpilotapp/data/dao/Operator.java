package de.syretro.pinchpilotapp.data.dao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "OPERATOR".
 */
public class Operator {

    /** Operator row seeded on first start, working for the default company. */
    public static final Operator DEFAULT_OPERATOR = new Operator(0L,
            Company.DEFAULT_COMPANY.getId(), true, "Default Operator", null);

    private Long id;
    private Long company;
    private boolean active;
    private String label;
    private String filePath;

    private Company companyInstance;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OperatorDao myDao;

    private transient Long companyInstance__resolvedKey;

    public Operator() {
    }

    public Operator(Long id, Long company, boolean active, String label, String filePath) {
        this.id = id;
        this.company = company;
        this.active = active;
        this.label = label;
        this.filePath = filePath;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCompany() {
        return this.company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** To-one relationship, resolved on first access. */
    public Company getCompanyInstance() {
        Long __key = this.company;
        if (companyInstance__resolvedKey == null || !companyInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CompanyDao targetDao = daoSession.getCompanyDao();
            Company companyInstanceNew = targetDao.load(__key);
            synchronized (this) {
                companyInstance = companyInstanceNew;
                companyInstance__resolvedKey = __key;
            }
        }
        return companyInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setCompanyInstance(Company companyInstance) {
        synchronized (this) {
            this.companyInstance = companyInstance;
            company = companyInstance == null ? null : companyInstance.getId();
            companyInstance__resolvedKey = company;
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
        myDao = daoSession != null ? daoSession.getOperatorDao() : null;
    }

}
