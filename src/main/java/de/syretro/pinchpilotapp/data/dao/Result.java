/*
 * Persistence entity for one measurement result row, built on greenDAO. It keeps raw foreign keys
 * (pass, door, testPoint, gauge, sensor, operator) beside scalar result data, and resolves each
 * key lazily into a related entity through the DaoSession that __setDaoSession injects. Each
 * resolved entity is cached together with the key it was loaded for, so changing the key makes the
 * next getter reload. The measurement list is queried once and kept until resetMeasurementList
 * clears it. Relation getters and delete/refresh/update throw DaoException until a session is
 * attached, and the nested converter maps the validation enum to a nullable Boolean.
 */
package de.syretro.pinchpilotapp.data.dao;

import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

public class Result {

    /**
     * Primary key of this row; getMeasurementList passes it to the measurement query, so a null id
     * queries with a null key.
     */
    private Long id;
    /**
     * Raw foreign keys; the matching *Instance getter compares each one with its __resolvedKey
     * field and reloads on any difference, so these are the source of truth, not the cached
     * instances.
     */
    private Long pass;
    private Long door;
    private Long testPoint;
    private Long gauge;
    private Long sensor;
    private Long operator;
    private String label;
    /**
     * Primitive counters default to 0 when the no-argument constructor is used.
     */
    private int blockNumber;
    private int measNumber;
    private int autosequence;
    /**
     * ResultTypeConverter below maps this enum to a nullable Boolean column value and back.
     */
    private MeasurementResultType validation;
    private String softwareVersion;
    private String comment;
    private String report;
    private Long reedValue;

    /**
     * Cached related entities, valid only while the matching __resolvedKey equals the current key
     * field.
     */
    private Pass passInstance;

    private Closure closureInstance;

    private TestPoint testPointInstance;

    private Gauge gaugeInstance;

    private Sensor sensorInstance;

    /**
     * Typed Sensor and loaded through SensorDao like sensorInstance, but keyed by operator instead
     * of sensor.
     */
    private Sensor operatorInstance;

    /**
     * Null means not loaded yet; getMeasurementList fills it on first call.
     */
    private List<Measurement> measurementList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ResultDao myDao;

    /**
     * Key each cached instance was loaded for; null means nothing is resolved, so a null key field
     * is never treated as cached and every call with it goes back to the DAO.
     */
    private transient Long passInstance__resolvedKey;

    private transient Long closureInstance__resolvedKey;

    private transient Long testPointInstance__resolvedKey;

    private transient Long gaugeInstance__resolvedKey;

    private transient Long sensorInstance__resolvedKey;

    private transient Long operatorInstance__resolvedKey;

    /**
     * Sets only persisted columns; no session is attached here, so relation getters and active
     * operations throw until __setDaoSession is called.
     */
    public Result(Long id, Long pass, Long door, Long testPoint, Long gauge,
            Long sensor, Long operator, String label, int blockNumber, int measNumber,
            int autosequence, MeasurementResultType validation,
            String softwareVersion, String comment, String report,
            Long reedValue) {
        this.id = id;
        this.pass = pass;
        this.door = door;
        this.testPoint = testPoint;
        this.gauge = gauge;
        this.sensor = sensor;
        this.operator = operator;
        this.label = label;
        this.blockNumber = blockNumber;
        this.measNumber = measNumber;
        this.autosequence = autosequence;
        this.validation = validation;
        this.softwareVersion = softwareVersion;
        this.comment = comment;
        this.report = report;
        this.reedValue = reedValue;
    }

    /**
     * Leaves every object field null and every int 0.
     */
    public Result() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPass() {
        return this.pass;
    }

    /**
     * Changes only the key; the cached passInstance stays but no longer matches
     * passInstance__resolvedKey, so the next getPassInstance reloads.
     */
    public void setPass(Long pass) {
        this.pass = pass;
    }

    public Long getDoor() {
        return this.door;
    }

    public void setDoor(Long door) {
        this.door = door;
    }

    public Long getTestPoint() {
        return this.testPoint;
    }

    public void setTestPoint(Long testPoint) {
        this.testPoint = testPoint;
    }

    public Long getGauge() {
        return this.gauge;
    }

    public void setGauge(Long gauge) {
        this.gauge = gauge;
    }

    public Long getSensor() {
        return this.sensor;
    }

    public void setSensor(Long sensor) {
        this.sensor = sensor;
    }

    public Long getOperator() {
        return this.operator;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBlockNumber() {
        return this.blockNumber;
    }

    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getMeasNumber() {
        return this.measNumber;
    }

    public void setMeasNumber(int measNumber) {
        this.measNumber = measNumber;
    }

    public int getAutosequence() {
        return this.autosequence;
    }

    public void setAutosequence(int autosequence) {
        this.autosequence = autosequence;
    }

    public MeasurementResultType getValidation() {
        return this.validation;
    }

    public void setValidation(MeasurementResultType validation) {
        this.validation = validation;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getReport() {
        return this.report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public Long getReedValue() {
        return this.reedValue;
    }

    public void setReedValue(Long reedValue) {
        this.reedValue = reedValue;
    }

    /** To-one relationship, resolved on first access. */
    public Pass getPassInstance() {
        // Example: pass 5 with no resolved key loads entity 5 and records 5; a second call returns
        // the cache; after setPass(7) the mismatch triggers a load of 7.
        Long __key = this.pass;
        if (passInstance__resolvedKey == null
                || !passInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PassDao targetDao = daoSession.getPassDao();
            // The load runs outside the lock, so two threads may both load; the lock only keeps
            // the instance and its resolved key updated together.
            Pass passInstanceNew = targetDao.load(__key);
            synchronized (this) {
                passInstance = passInstanceNew;
                passInstance__resolvedKey = __key;
            }
        }
        return passInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setPassInstance(Pass passInstance) {
        synchronized (this) {
            this.passInstance = passInstance;
            // The key comes from the given entity's id, and a null entity clears the key as well.
            pass = passInstance == null ? null : passInstance.getId();
            // Recording the key as resolved lets the next getPassInstance return this object
            // without a DAO load, unless its id was null.
            passInstance__resolvedKey = pass;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Closure getClosureInstance() {
        // The door key resolves to a Closure through ClosureDao.
        Long __key = this.door;
        if (closureInstance__resolvedKey == null
                || !closureInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClosureDao targetDao = daoSession.getClosureDao();
            Closure closureInstanceNew = targetDao.load(__key);
            synchronized (this) {
                closureInstance = closureInstanceNew;
                closureInstance__resolvedKey = __key;
            }
        }
        return closureInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setClosureInstance(Closure closureInstance) {
        synchronized (this) {
            this.closureInstance = closureInstance;
            door = closureInstance == null ? null : closureInstance.getId();
            closureInstance__resolvedKey = door;
        }
    }

    /** To-one relationship, resolved on first access. */
    public TestPoint getTestPointInstance() {
        // Same cache-by-key pattern as getPassInstance, here over testPoint.
        Long __key = this.testPoint;
        if (testPointInstance__resolvedKey == null
                || !testPointInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TestPointDao targetDao = daoSession.getTestPointDao();
            TestPoint testPointInstanceNew = targetDao.load(__key);
            synchronized (this) {
                testPointInstance = testPointInstanceNew;
                testPointInstance__resolvedKey = __key;
            }
        }
        return testPointInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setTestPointInstance(TestPoint testPointInstance) {
        synchronized (this) {
            this.testPointInstance = testPointInstance;
            testPoint = testPointInstance == null ? null : testPointInstance.getId();
            testPointInstance__resolvedKey = testPoint;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Gauge getGaugeInstance() {
        // Same cache-by-key pattern, here over gauge and GaugeDao.
        Long __key = this.gauge;
        if (gaugeInstance__resolvedKey == null
                || !gaugeInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GaugeDao targetDao = daoSession.getGaugeDao();
            Gauge gaugeInstanceNew = targetDao.load(__key);
            synchronized (this) {
                gaugeInstance = gaugeInstanceNew;
                gaugeInstance__resolvedKey = __key;
            }
        }
        return gaugeInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setGaugeInstance(Gauge gaugeInstance) {
        synchronized (this) {
            this.gaugeInstance = gaugeInstance;
            gauge = gaugeInstance == null ? null : gaugeInstance.getId();
            gaugeInstance__resolvedKey = gauge;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Sensor getSensorInstance() {
        // Same pattern over the sensor key and SensorDao.
        Long __key = this.sensor;
        if (sensorInstance__resolvedKey == null
                || !sensorInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SensorDao targetDao = daoSession.getSensorDao();
            Sensor sensorInstanceNew = targetDao.load(__key);
            synchronized (this) {
                sensorInstance = sensorInstanceNew;
                sensorInstance__resolvedKey = __key;
            }
        }
        return sensorInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setSensorInstance(Sensor sensorInstance) {
        synchronized (this) {
            this.sensorInstance = sensorInstance;
            sensor = sensorInstance == null ? null : sensorInstance.getId();
            sensorInstance__resolvedKey = sensor;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Sensor getOperatorInstance() {
        // Uses the operator key but resolves through SensorDao, so the result is a Sensor row with
        // that id.
        Long __key = this.operator;
        if (operatorInstance__resolvedKey == null
                || !operatorInstance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SensorDao targetDao = daoSession.getSensorDao();
            Sensor operatorInstanceNew = targetDao.load(__key);
            synchronized (this) {
                operatorInstance = operatorInstanceNew;
                operatorInstance__resolvedKey = __key;
            }
        }
        return operatorInstance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setOperatorInstance(Sensor operatorInstance) {
        synchronized (this) {
            this.operatorInstance = operatorInstance;
            // Setting operatorInstance rewrites the operator key, not the sensor key, even though
            // both hold Sensor entities.
            operator = operatorInstance == null ? null : operatorInstance.getId();
            operatorInstance__resolvedKey = operator;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Measurement> getMeasurementList() {
        // Unlike the to-one getters, no key is compared; once loaded, the list is returned until
        // resetMeasurementList sets it back to null.
        if (measurementList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeasurementDao targetDao = daoSession.getMeasurementDao();
            List<Measurement> measurementListNew = targetDao
                    ._queryResult_MeasurementList(id);
            synchronized (this) {
                // Rechecked under the lock so that if two threads query at once, the first stored
                // list wins and later results are dropped.
                if (measurementList == null) {
                    measurementList = measurementListNew;
                }
            }
        }
        return measurementList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMeasurementList() {
        // Synchronized with the store in getMeasurementList, so a reset cannot interleave with a
        // store of the list.
        measurementList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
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
        // Reloads this object's fields from the database through ResultDao.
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
        // Writes the current field values, including the raw foreign keys, back through ResultDao.
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, so every relation getter and
        // delete, refresh and update then throw DaoException.
        myDao = daoSession != null ? daoSession.getResultDao() : null;
    }

    /**
     * Stores the three-way validation as a nullable Boolean column value: true, false or null.
     */
    public static class ResultTypeConverter implements PropertyConverter<MeasurementResultType, Boolean> {

        @Override
        public MeasurementResultType convertToEntityProperty(Boolean databaseValue) {
            // A null column value reads as NOT_TESTED.
            if(databaseValue == null) {
                return MeasurementResultType.NOT_TESTED;
            }
            // true reads as OK and false as NOT_OK.
            return databaseValue ? MeasurementResultType.OK : MeasurementResultType.NOT_OK;
        }

        @Override
        public Boolean convertToDatabaseValue(MeasurementResultType entityProperty) {
            // A switch on a null enum throws NullPointerException, so a null validation cannot be
            // written through this converter.
            switch (entityProperty) {
                case OK:
                    return true;
                case NOT_OK:
                    return false;
                // Any other constant, such as NOT_TESTED, is stored as null and reads back as
                // NOT_TESTED.
                default:
                    return null;
            }
        }
    }
}
