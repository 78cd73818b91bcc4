package de.syretro.pinchpilotapp.data.dao;

import org.greenrobot.greendao.DaoException;

/**
 * Value of one rule check for a Measurement: the checked value, the evaluation (1 passed,
 * 0 failed) and the fail message.
 */
public class MeasValue {

    private Long id;
    private Long measurement;
    private Long ruleTypeId;
    private Float measValue;
    private int evaluation;
    private String failMessage;

    private RuleType ruleType;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MeasValueDao myDao;

    private transient Long ruleType__resolvedKey;

    public MeasValue(Long id, Long measurement, Long ruleTypeId, Float measValue, int evaluation,
            String failMessage) {
        this.id = id;
        this.measurement = measurement;
        this.ruleTypeId = ruleTypeId;
        this.measValue = measValue;
        this.evaluation = evaluation;
        this.failMessage = failMessage;
    }

    public MeasValue() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMeasurement() {
        return this.measurement;
    }

    public void setMeasurement(Long measurement) {
        this.measurement = measurement;
    }

    public Long getRuleTypeId() {
        return this.ruleTypeId;
    }

    public void setRuleTypeId(Long ruleTypeId) {
        this.ruleTypeId = ruleTypeId;
    }

    public Float getMeasValue() {
        return this.measValue;
    }

    public void setMeasValue(Float measValue) {
        this.measValue = measValue;
    }

    public int getEvaluation() {
        return this.evaluation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public String getFailMessage() {
        return this.failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    /** To-one relationship, resolved on first access. */
    public RuleType getRuleType() {
        Long __key = this.ruleTypeId;
        if (ruleType__resolvedKey == null
                || !ruleType__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RuleTypeDao targetDao = daoSession.getRuleTypeDao();
            RuleType ruleTypeNew = targetDao.load(__key);
            synchronized (this) {
                ruleType = ruleTypeNew;
                ruleType__resolvedKey = __key;
            }
        }
        return ruleType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setRuleType(RuleType ruleType) {
        synchronized (this) {
            this.ruleType = ruleType;
            ruleTypeId = ruleType == null ? null : ruleType.getId();
            ruleType__resolvedKey = ruleTypeId;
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
        myDao = daoSession != null ? daoSession.getMeasValueDao() : null;
    }
}
