/*
 * Fills the database with reference data and keeps it current with the guideline, rule and
 * file-type definitions in code. If no closure row exists yet, it inserts the defaults: owner,
 * closure type and closure, company and operator, four measure types, a guideline per
 * GuidelineType with its test-point kinds and inspections, rule types, attachment types, and
 * example data. On later runs it only adds what is missing: rule types, guidelines, test-point
 * kinds and new inspection versions. For each guideline, test-point kinds are written before
 * inspections, because every test point looks up its MeasKind by label.
 */
package de.syretro.pinchpilotapp.data.local;

import android.content.Context;

import de.syretro.pinchpilotapp.data.dao.AttachmentType;
import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.dao.ForceInspection;
import de.syretro.pinchpilotapp.data.dao.ForceInspectionDao;
import de.syretro.pinchpilotapp.data.dao.Guideline;
import de.syretro.pinchpilotapp.data.dao.GuidelineDao;
import de.syretro.pinchpilotapp.data.dao.MeasKind;
import de.syretro.pinchpilotapp.data.dao.MeasKindDao;
import de.syretro.pinchpilotapp.data.dao.MeasureType;
import de.syretro.pinchpilotapp.data.dao.MeasureTypeDao;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.data.dao.RuleType;
import de.syretro.pinchpilotapp.data.dao.RuleTypeDao;
import de.syretro.pinchpilotapp.data.dao.TestPoint;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionFactory;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementTestPointType;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DAODatabaseInitializer {
    private static final String TAG = "DaoDbInit";

    static void initializeDatabase(final DaoSession session, final Context context) {
        // The first-run branch inserts a default closure, so later calls with the same database
        // take the else branch.
        if(!checkInitialized(session)) {
            initializeDefaultOwner(session);
            initializeDefaultUUT(session);
            initializeDefaultOperator(session);
            initializeMeasurementTypes(session);
            initializeDirectives(session);
            updateRules(session);
            initializeAttachments(session);
            addExampleMeasurement(context);
        } else {
            updateRules(session);
            updateDirectives(session);
        }
    }

    private static boolean checkInitialized(final DaoSession session) {
        // Any closure row counts as a sign of a completed first run.
        return session.getClosureDao().count() > 0;
    }

    private static void initializeDefaultUUT(final DaoSession session) {
        session.getClosureTypeDao().insert(ClosureType.DEFAULT_TYPE);
        session.getClosureDao().insert(Closure.DEFAULT_CLOSURE);
    }

    private static void initializeDefaultOwner(final DaoSession session) {
        session.getOwnerDao().insert(Owner.DEFAULT_OWNER);
    }

    private static void initializeDefaultOperator(final DaoSession session) {
        session.getCompanyDao().insert(Company.DEFAULT_COMPANY);
        session.getOperatorDao().insert(Operator.DEFAULT_OPERATOR);
    }

    private static void initializeMeasurementTypes(final DaoSession session) {
        final MeasureTypeDao dao = session.getMeasureTypeDao();
        // The keys are set explicitly: 0, 1 and 2 for the three runs and -1 for their mean.
        final MeasureType first = new MeasureType((long) 0, "first");
        final MeasureType second = new MeasureType((long) 1, "second");
        final MeasureType third = new MeasureType((long) 2, "third");
        final MeasureType mean = new MeasureType((long) -1, "mean");

        dao.insert(first);
        dao.insert(second);
        dao.insert(third);
        dao.insert(mean);
    }

    private static void updateRules(final DaoSession session) {
        for(CheckType checkType : CheckType.values()) {
            // Rule types are matched by enum constant name, and only missing names are inserted,
            // so repeated runs add no duplicates.
            long count = session.getRuleTypeDao().queryBuilder().where(RuleTypeDao.Properties.Label.eq(checkType.name())).count();
            if(count == 0) {
                final RuleType ruleType = new RuleType(null, checkType.name());
                session.getRuleTypeDao().insert(ruleType);
                CLog.i(TAG, "Added rule: " + ruleType.getLabel());
            }
        }
    }

    private static void initializeAttachments(final DaoSession session) {
        for(FileType fileType : FileType.values()) {
            // One row per FileType, keyed by the database assigning the id, with the label taken
            // from getDatabaseName.
            AttachmentType attachmentType = new AttachmentType(null, fileType.getDatabaseName());
            session.getAttachmentTypeDao().insert(attachmentType);
        }
    }

    private static void initializeDirectives(final DaoSession session) {
        for(GuidelineType type : GuidelineType.values()) {
            Guideline guideline = new Guideline(null, type.getName(), type.getVersion(), true);
            // insert returns the new key, which updateInspections uses to reload the guideline and
            // to link its inspections.
            Long id = session.getGuidelineDao().insert(guideline);
            updateTestPoints(session, type);
            updateInspections(session, id);
        }
    }

    private static void updateDirectives(final DaoSession session) {
        for(GuidelineType type : GuidelineType.values()) {
            List<Guideline> guidelines = session.getGuidelineDao().queryBuilder().where(GuidelineDao.Properties.Label.eq(type.getName())).list();
            Long id;
            if(guidelines.size() == 0) {
                Guideline guideline = new Guideline(null, type.getName(), type.getVersion(), true);
                id = session.getGuidelineDao().insert(guideline);
            } else {
                // When several rows share the label, the first one returned is used.
                id = guidelines.get(0).getId();
            }
            updateTestPoints(session, type);
            updateInspections(session, id);
        }
    }

    private static void updateTestPoints(final DaoSession session, final GuidelineType guidelineType) {
        AbstractGuideline guideline = GuidelineFactory.getGuideline(guidelineType);

        if(guideline == null) {
            // Fall back to the user defined guideline
            guideline = GuidelineFactory.getGuideline(GuidelineType.UserDefined);
        }
        List<TestPointType> testPointTypes = new ArrayList<>(10);
        // Test points shared by several rules are collected once; for example, two rules that both
        // list identifier "A" yield a single entry.
        for(int i = 0 ;i < guideline.getRules().length; i++) {
            for(TestPointType testPointType : guideline.getRules()[i].getTestPoints()) {
                boolean alreadyIn = false;
                for(TestPointType knownType : testPointTypes) {
                    if(testPointType.getIdentifier().equals(knownType.getIdentifier())) {
                        alreadyIn = true;
                        break;
                    }
                }
                if(!alreadyIn) {
                    testPointTypes.add(testPointType);
                }
            }
        }

        // Makes sure the user-defined guideline still gets at least one test-point kind.
        if(guideline.getType() == GuidelineType.UserDefined && testPointTypes.size() == 0) {
            testPointTypes.add(QuickMeasurementTestPointType.NotSpecified);
        }

        for(TestPointType type : testPointTypes) {
            final java.util.List<MeasKind> testPoints = session.getMeasKindDao().queryBuilder().where(MeasKindDao.Properties.Label.eq(type.getIdentifier())).list();
            // A MeasKind is inserted only if no row with that identifier exists yet, so rerunning
            // adds nothing for known kinds.
            if(testPoints.size() <= 0 ) {
                final MeasKind testPoint = new MeasKind(null, type.getIdentifier());
                session.getMeasKindDao().insert(testPoint);
            }
        }
    }

    private static void updateInspections(final DaoSession session, final Long guidelineId) {
        Guideline guideline = session.getGuidelineDao().load(guidelineId);
        // The stored label is mapped back to the enum; an unknown label is logged and its
        // inspections are skipped.
        GuidelineType guidelineType = GuidelineType.getGuidelineByName(guideline.getLabel());
        if(guidelineType == null) {
            CLog.e(TAG, new Throwable("No guideline implemented for: " + guideline.getLabel()));
            return;
        }

        for(Inspection inspection : InspectionFactory.getInspections(guidelineType)) {
            // Create the force inspection if it doesn't exist yet
            {
                QueryBuilder<ForceInspection> fiQueryBuilder = session.getForceInspectionDao().queryBuilder();
                // If a row with the same name and version exists, this inspection is skipped, so
                // existing versions are never changed.
                fiQueryBuilder.where(ForceInspectionDao.Properties.Label.eq(inspection.getName()), ForceInspectionDao.Properties.Version.eq(inspection.getVersion()));
                if(fiQueryBuilder.list().size() != 0) {
                    continue;
                }
            }
            final ForceInspection forceInspection = new ForceInspection();

            // Deactivate all inspections with same name
            {
                // Every older version with this name is deactivated before the new one is
                // inserted; for example, adding version 2 of "X" sets version 1 of "X" inactive.
                QueryBuilder<ForceInspection> fiQueryBuilder = session.getForceInspectionDao().queryBuilder();
                fiQueryBuilder.where(ForceInspectionDao.Properties.Label.eq(inspection.getName()));
                List<ForceInspection> forceInspections = fiQueryBuilder.list();
                for (ForceInspection fi : forceInspections) {
                    fi.setActive(false);
                    session.getForceInspectionDao().update(fi);
                }
            }

            // The new row takes its active flag from the definition, so it can itself be inserted
            // as inactive.
            forceInspection.setActive(inspection.getActive());
            forceInspection.setGuideline(guidelineId);
            forceInspection.setLabel(inspection.getName());
            forceInspection.setVersion(inspection.getVersion());
            // The returned key links each test point below to this inspection.
            final long forceInspectionId = session.getForceInspectionDao().insert(forceInspection);
            for (MeasurementLocation location : inspection.getAllMeasurementLocations()) {
                final TestPoint testPoint = new TestPoint();
                testPoint.setLabel(location.getName());
                testPoint.setDescription(location.getDescription());
                testPoint.setInspection(forceInspectionId);
                testPoint.setOpeningWidth((float) location.getOpeningWidth());
                QueryBuilder<MeasKind> tpQueryBuilder = session.getMeasKindDao().queryBuilder();
                // Finds the MeasKind that updateTestPoints stored under the location type's
                // identifier earlier in the same pass.
                tpQueryBuilder.where(MeasKindDao.Properties.Label.eq(location.getType().getIdentifier()));
                // limit(1) keeps unique() from throwing if several MeasKind rows share a label.
                tpQueryBuilder.limit(1);

                final MeasKind types = tpQueryBuilder.unique();
                testPoint.setMeasKind(types.getId());
                testPoint.setOptional(location.isOptional());
                session.getTestPointDao().insert(testPoint);
            }
        }
    }

    private static void addExampleMeasurement(final Context context) {
        // Example data is written through the DAODataSource singleton rather than through the
        // session passed in.
        new ExampleInitializer(DAODataSource.getInstance(context)).initialize();

        final MeasurementPreferenceCache cache = MeasurementPreferenceCache.getInstance();
        cache.loadPreferences(context);
        // Sets the stored block number to 1 after the preferences are loaded.
        cache.getPreferences().setBlockNumber(1);
    }
}
