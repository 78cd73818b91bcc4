/*
 * Builds one database session that holds a data access object for each of twenty-six entity types
 * and hands them out through getters. The constructor takes a shared map of per-DAO configurations
 * and copies each entry. It attaches an identity scope of the requested type to the copy, builds
 * the DAO on that copy with this session as its owner, and finally registers each DAO under its
 * entity class with the base session. The DAOs keep their caches of loaded entities in their own
 * cloned configs, which clear() empties without touching stored rows.
 */
package de.syretro.pinchpilotapp.data.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configurations; each one owns the identity scope of its
     * DAO, which is why clear() works through these fields rather than through the DAOs.
     */
    private final DaoConfig measureTypeDaoConfig;
    private final DaoConfig ruleTypeDaoConfig;
    private final DaoConfig measKindDaoConfig;
    private final DaoConfig passDaoConfig;
    private final DaoConfig closureTypeDaoConfig;
    private final DaoConfig guidelineDaoConfig;
    private final DaoConfig projectDaoConfig;
    private final DaoConfig resultDaoConfig;
    private final DaoConfig gaugeDaoConfig;
    private final DaoConfig ownerDaoConfig;
    private final DaoConfig operatorDaoConfig;
    private final DaoConfig closureDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig measurementDaoConfig;
    private final DaoConfig measValueDaoConfig;
    private final DaoConfig measObjectDaoConfig;
    private final DaoConfig profileTypeDaoConfig;
    private final DaoConfig attachmentTypeDaoConfig;
    private final DaoConfig closureLocationDaoConfig;
    private final DaoConfig companyDaoConfig;
    private final DaoConfig objectTypeDaoConfig;
    private final DaoConfig testPointDaoConfig;
    private final DaoConfig profileDaoConfig;
    private final DaoConfig sensorDaoConfig;
    private final DaoConfig forceInspectionDaoConfig;
    private final DaoConfig usedClosureDaoConfig;

    /**
     * One DAO per entity, created once in the constructor and returned unchanged by its getter;
     * being final, the set of DAOs cannot change after construction.
     */
    private final MeasureTypeDao measureTypeDao;
    private final RuleTypeDao ruleTypeDao;
    private final MeasKindDao measKindDao;
    private final PassDao passDao;
    private final ClosureTypeDao closureTypeDao;
    private final GuidelineDao guidelineDao;
    private final ProjectDao projectDao;
    private final ResultDao resultDao;
    private final GaugeDao gaugeDao;
    private final OwnerDao ownerDao;
    private final OperatorDao operatorDao;
    private final ClosureDao closureDao;
    private final AttachmentDao attachmentDao;
    private final MeasurementDao measurementDao;
    private final MeasValueDao measValueDao;
    private final MeasObjectDao measObjectDao;
    private final ProfileTypeDao profileTypeDao;
    private final AttachmentTypeDao attachmentTypeDao;
    private final ClosureLocationDao closureLocationDao;
    private final CompanyDao companyDao;
    private final ObjectTypeDao objectTypeDao;
    private final TestPointDao testPointDao;
    private final ProfileDao profileDao;
    private final SensorDao sensorDao;
    private final ForceInspectionDao forceInspectionDao;
    private final UsedClosureDao usedClosureDao;

    /**
     * Requires daoConfigMap to hold an entry for each of the twenty-six DAO classes; a missing key
     * makes get return null, and the clone call then throws NullPointerException, so no session is
     * built. The single type argument applies to every DAO alike.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db for its own session-wide work, such as running a block of
        // calls in one transaction.
        super(db);

        // Cloning comes first because the map is shared: setting up a scope on the original entry
        // would let separate sessions built from the same map share one entity cache.
        // initIdentityScope then gives this copy its own scope.
        measureTypeDaoConfig = daoConfigMap.get(MeasureTypeDao.class).clone();
        // With the Session scope type, entities loaded by key are cached, so two loads of the same
        // row return the same object until clear(); with None, no cache is created.
        measureTypeDaoConfig.initIdentityScope(type);

        ruleTypeDaoConfig = daoConfigMap.get(RuleTypeDao.class).clone();
        ruleTypeDaoConfig.initIdentityScope(type);

        measKindDaoConfig = daoConfigMap.get(MeasKindDao.class).clone();
        measKindDaoConfig.initIdentityScope(type);

        passDaoConfig = daoConfigMap.get(PassDao.class).clone();
        passDaoConfig.initIdentityScope(type);

        closureTypeDaoConfig = daoConfigMap.get(ClosureTypeDao.class).clone();
        closureTypeDaoConfig.initIdentityScope(type);

        guidelineDaoConfig = daoConfigMap.get(GuidelineDao.class).clone();
        guidelineDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        resultDaoConfig = daoConfigMap.get(ResultDao.class).clone();
        resultDaoConfig.initIdentityScope(type);

        // Same clone-then-scope pair as the first entry; order among these pairs does not matter
        // because each config is independent.
        gaugeDaoConfig = daoConfigMap.get(GaugeDao.class).clone();
        gaugeDaoConfig.initIdentityScope(type);

        ownerDaoConfig = daoConfigMap.get(OwnerDao.class).clone();
        ownerDaoConfig.initIdentityScope(type);

        operatorDaoConfig = daoConfigMap.get(OperatorDao.class).clone();
        operatorDaoConfig.initIdentityScope(type);

        closureDaoConfig = daoConfigMap.get(ClosureDao.class).clone();
        closureDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        measurementDaoConfig = daoConfigMap.get(MeasurementDao.class).clone();
        measurementDaoConfig.initIdentityScope(type);

        measValueDaoConfig = daoConfigMap.get(MeasValueDao.class).clone();
        measValueDaoConfig.initIdentityScope(type);

        measObjectDaoConfig = daoConfigMap.get(MeasObjectDao.class).clone();
        measObjectDaoConfig.initIdentityScope(type);

        profileTypeDaoConfig = daoConfigMap.get(ProfileTypeDao.class).clone();
        profileTypeDaoConfig.initIdentityScope(type);

        attachmentTypeDaoConfig = daoConfigMap.get(AttachmentTypeDao.class).clone();
        attachmentTypeDaoConfig.initIdentityScope(type);

        closureLocationDaoConfig = daoConfigMap.get(ClosureLocationDao.class).clone();
        closureLocationDaoConfig.initIdentityScope(type);

        companyDaoConfig = daoConfigMap.get(CompanyDao.class).clone();
        companyDaoConfig.initIdentityScope(type);

        objectTypeDaoConfig = daoConfigMap.get(ObjectTypeDao.class).clone();
        objectTypeDaoConfig.initIdentityScope(type);

        testPointDaoConfig = daoConfigMap.get(TestPointDao.class).clone();
        testPointDaoConfig.initIdentityScope(type);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        sensorDaoConfig = daoConfigMap.get(SensorDao.class).clone();
        sensorDaoConfig.initIdentityScope(type);

        forceInspectionDaoConfig = daoConfigMap.get(ForceInspectionDao.class).clone();
        forceInspectionDaoConfig.initIdentityScope(type);

        // Adding an entity means adding a pair like this one, plus a config field, a DAO field, a
        // construction line, a registerDao line, a clear line and a getter.
        usedClosureDaoConfig = daoConfigMap.get(UsedClosureDao.class).clone();
        usedClosureDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, because each DAO takes its cache
        // from the config passed in; passing this ties each DAO to this session.
        measureTypeDao = new MeasureTypeDao(measureTypeDaoConfig, this);
        ruleTypeDao = new RuleTypeDao(ruleTypeDaoConfig, this);
        measKindDao = new MeasKindDao(measKindDaoConfig, this);
        passDao = new PassDao(passDaoConfig, this);
        closureTypeDao = new ClosureTypeDao(closureTypeDaoConfig, this);
        guidelineDao = new GuidelineDao(guidelineDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        resultDao = new ResultDao(resultDaoConfig, this);
        gaugeDao = new GaugeDao(gaugeDaoConfig, this);
        ownerDao = new OwnerDao(ownerDaoConfig, this);
        operatorDao = new OperatorDao(operatorDaoConfig, this);
        closureDao = new ClosureDao(closureDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        // Constructor arguments must pair each DAO with its own config field; crossing two would
        // bind a DAO to another entity's table metadata and cache.
        measurementDao = new MeasurementDao(measurementDaoConfig, this);
        measValueDao = new MeasValueDao(measValueDaoConfig, this);
        measObjectDao = new MeasObjectDao(measObjectDaoConfig, this);
        profileTypeDao = new ProfileTypeDao(profileTypeDaoConfig, this);
        attachmentTypeDao = new AttachmentTypeDao(attachmentTypeDaoConfig, this);
        closureLocationDao = new ClosureLocationDao(closureLocationDaoConfig, this);
        companyDao = new CompanyDao(companyDaoConfig, this);
        objectTypeDao = new ObjectTypeDao(objectTypeDaoConfig, this);
        testPointDao = new TestPointDao(testPointDaoConfig, this);
        profileDao = new ProfileDao(profileDaoConfig, this);
        sensorDao = new SensorDao(sensorDaoConfig, this);
        forceInspectionDao = new ForceInspectionDao(forceInspectionDaoConfig, this);
        usedClosureDao = new UsedClosureDao(usedClosureDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session, which lets the
        // session's generic methods that take an entity or class find the right DAO; an
        // unregistered class makes those calls throw for it.
        registerDao(MeasureType.class, measureTypeDao);
        registerDao(RuleType.class, ruleTypeDao);
        registerDao(MeasKind.class, measKindDao);
        registerDao(Pass.class, passDao);
        registerDao(ClosureType.class, closureTypeDao);
        registerDao(Guideline.class, guidelineDao);
        registerDao(Project.class, projectDao);
        registerDao(Result.class, resultDao);
        registerDao(Gauge.class, gaugeDao);
        registerDao(Owner.class, ownerDao);
        registerDao(Operator.class, operatorDao);
        registerDao(Closure.class, closureDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Measurement.class, measurementDao);
        registerDao(MeasValue.class, measValueDao);
        registerDao(MeasObject.class, measObjectDao);
        registerDao(ProfileType.class, profileTypeDao);
        registerDao(AttachmentType.class, attachmentTypeDao);
        registerDao(ClosureLocation.class, closureLocationDao);
        registerDao(Company.class, companyDao);
        registerDao(ObjectType.class, objectTypeDao);
        registerDao(TestPoint.class, testPointDao);
        registerDao(Profile.class, profileDao);
        registerDao(Sensor.class, sensorDao);
        registerDao(ForceInspection.class, forceInspectionDao);
        // Last registration; the base session looks DAOs up by class, so the order of these calls
        // does not affect lookup.
        registerDao(UsedClosure.class, usedClosureDao);
    }
    
    /**
     * Empties the entity cache of every DAO, so later loads read rows from the database again
     * instead of returning previously loaded objects; objects already handed out keep their field
     * values. A config whose scope was never created is skipped by clearIdentityScope.
     */
    public void clear() {
        // Each of the twenty-six configs needs its line here; one left out would keep returning
        // cached objects for that entity after clear().
        measureTypeDaoConfig.clearIdentityScope();
        ruleTypeDaoConfig.clearIdentityScope();
        measKindDaoConfig.clearIdentityScope();
        passDaoConfig.clearIdentityScope();
        closureTypeDaoConfig.clearIdentityScope();
        guidelineDaoConfig.clearIdentityScope();
        projectDaoConfig.clearIdentityScope();
        resultDaoConfig.clearIdentityScope();
        gaugeDaoConfig.clearIdentityScope();
        ownerDaoConfig.clearIdentityScope();
        operatorDaoConfig.clearIdentityScope();
        closureDaoConfig.clearIdentityScope();
        attachmentDaoConfig.clearIdentityScope();
        measurementDaoConfig.clearIdentityScope();
        measValueDaoConfig.clearIdentityScope();
        measObjectDaoConfig.clearIdentityScope();
        profileTypeDaoConfig.clearIdentityScope();
        attachmentTypeDaoConfig.clearIdentityScope();
        closureLocationDaoConfig.clearIdentityScope();
        companyDaoConfig.clearIdentityScope();
        objectTypeDaoConfig.clearIdentityScope();
        testPointDaoConfig.clearIdentityScope();
        profileDaoConfig.clearIdentityScope();
        sensorDaoConfig.clearIdentityScope();
        forceInspectionDaoConfig.clearIdentityScope();
        // Clearing is per config, not atomic across them, so a load running on another thread
        // during clear() may still see some caches filled.
        usedClosureDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor; every call yields the same instance for the life
     * of this session.
     */
    public MeasureTypeDao getMeasureTypeDao() {
        return measureTypeDao;
    }

    public RuleTypeDao getRuleTypeDao() {
        return ruleTypeDao;
    }

    public MeasKindDao getMeasKindDao() {
        return measKindDao;
    }

    public PassDao getPassDao() {
        return passDao;
    }

    public ClosureTypeDao getClosureTypeDao() {
        return closureTypeDao;
    }

    public GuidelineDao getGuidelineDao() {
        return guidelineDao;
    }

    /**
     * Callers may keep the returned DAO as long as they keep the session, since it is never
     * replaced.
     */
    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public ResultDao getResultDao() {
        return resultDao;
    }

    public GaugeDao getGaugeDao() {
        return gaugeDao;
    }

    public OwnerDao getOwnerDao() {
        return ownerDao;
    }

    public OperatorDao getOperatorDao() {
        return operatorDao;
    }

    public ClosureDao getClosureDao() {
        return closureDao;
    }

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    /**
     * Shares this session's database handle with all the other DAOs, so work done through it can
     * run inside a transaction started on the session.
     */
    public MeasurementDao getMeasurementDao() {
        return measurementDao;
    }

    public MeasValueDao getMeasValueDao() {
        return measValueDao;
    }

    public MeasObjectDao getMeasObjectDao() {
        return measObjectDao;
    }

    public ProfileTypeDao getProfileTypeDao() {
        return profileTypeDao;
    }

    public AttachmentTypeDao getAttachmentTypeDao() {
        return attachmentTypeDao;
    }

    public ClosureLocationDao getClosureLocationDao() {
        return closureLocationDao;
    }

    /**
     * Plain accessor; the DAO was already registered under its entity class when the constructor
     * finished.
     */
    public CompanyDao getCompanyDao() {
        return companyDao;
    }

    public ObjectTypeDao getObjectTypeDao() {
        return objectTypeDao;
    }

    public TestPointDao getTestPointDao() {
        return testPointDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public SensorDao getSensorDao() {
        return sensorDao;
    }

    public ForceInspectionDao getForceInspectionDao() {
        return forceInspectionDao;
    }

    /**
     * Last accessor; after clear() it still returns the same DAO, only with an empty cache.
     */
    public UsedClosureDao getUsedClosureDao() {
        return usedClosureDao;
    }

}
