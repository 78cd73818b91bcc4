/*
 * Implements the app's ForceMeterDataSource on top of a greenDAO DaoSession, so the app can load
 * and store force measurements, inspections, closures, owners, operators and companies. Every
 * method runs synchronously on the calling thread and reports its outcome through the callback
 * passed in, except for a few that return a value directly. One measurement is stored as a Result
 * row with child Measurement rows: types 0, 1, 2… are the single runs, and -1 is the mean. Each
 * single run has one Profile holding its samples packed as doubles, plus MeasValue rows for its
 * rule checks. Saving first finds or inserts the gauge, sensor, operator, company and rule type
 * rows the result refers to, and deleting removes the child rows before their parent.
 */
package de.syretro.pinchpilotapp.data.local;

import android.content.Context;
import android.util.Log;

import de.syretro.pinchpilotapp.data.dao.Attachment;
import de.syretro.pinchpilotapp.data.dao.AttachmentDao;
import de.syretro.pinchpilotapp.data.dao.AttachmentType;
import de.syretro.pinchpilotapp.data.dao.AttachmentTypeDao;
import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.dao.ClosureDao;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.CompanyDao;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.dao.ForceInspection;
import de.syretro.pinchpilotapp.data.dao.ForceInspectionDao;
import de.syretro.pinchpilotapp.data.dao.Gauge;
import de.syretro.pinchpilotapp.data.dao.GaugeDao;
import de.syretro.pinchpilotapp.data.dao.Guideline;
import de.syretro.pinchpilotapp.data.dao.GuidelineDao;
import de.syretro.pinchpilotapp.data.dao.MeasValue;
import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.MeasurementDao;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.OperatorDao;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.data.dao.Profile;
import de.syretro.pinchpilotapp.data.dao.ProfileDao;
import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.dao.ResultDao;
import de.syretro.pinchpilotapp.data.dao.RuleType;
import de.syretro.pinchpilotapp.data.dao.RuleTypeDao;
import de.syretro.pinchpilotapp.data.dao.Sensor;
import de.syretro.pinchpilotapp.data.dao.SensorDao;
import de.syretro.pinchpilotapp.data.dao.TestPoint;
import de.syretro.pinchpilotapp.data.local.DAOResultFilter.DAOResultFilterMapper;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerMeasurementLocation;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionFactory;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementTimer;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.MeasurementSequenceBase;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Single point of database access for the app's repositories; it holds one DaoSession for the life
 * of the process and turns greenDAO entities into domain models, and back again.
 */
public class DAODataSource implements ForceMeterDataSource {
    private static final String TAG = "DAOSource";
    /**
     * Created on the first getInstance call and reused afterwards; the Context passed to later
     * calls is ignored.
     */
    private static DAODataSource INSTANCE;
    private final DaoSession mDaoSession;
    /**
     * Bytes per packed sample. For example, 250 samples give a 2000-byte profile blob, and reading
     * divides the blob back into 8-byte doubles.
     */
    private static final int DOUBLE_BYTE_COUNT  = 8;

    /**
     * Private so that instances are only obtained through getInstance, which supplies the shared
     * session.
     */
    private DAODataSource(@Nonnull DaoSession mDaoSession) {
        this.mDaoSession = mDaoSession;
    }

    /**
     * The first call fetches the session from DAOSessionContainer; every later call returns the
     * same instance whatever Context it is given.
     */
    public static DAODataSource getInstance(Context c){
        if(INSTANCE == null){
            INSTANCE = new DAODataSource(DAOSessionContainer.getInstance(c).getDaoSession());
        }
        return INSTANCE;
    }

    @Override
    public void getDirective(@Nonnull String directiveLabel, @Nonnull GetDirectiveCallback callback) {
        // The user-defined guideline has no database row to look up, so it is built directly and
        // the query is skipped.
        if(directiveLabel.equals(GuidelineType.UserDefined.getName())){
            callback.onDirectiveLoaded(GuidelineFactory.getGuideline(GuidelineType.UserDefined));
            return;
        }
        Guideline directive;
        try{
            // greenDAO's unique() throws a DaoException when more than one row matches, so a
            // duplicated label is reported as no data rather than choosing one of the rows.
            directive = mDaoSession.getGuidelineDao().queryBuilder()
                    .where(GuidelineDao.Properties.Label.eq(directiveLabel)).unique();
        } catch (DaoException DaoE){
            callback.onDataNotAvailable();
            return;
        }

        if(directive != null){
            // The stored row only confirms that the label exists; the guideline object is rebuilt
            // from the enum that matches its label.
            callback.onDirectiveLoaded(GuidelineFactory.getGuideline(
                    GuidelineFactory.getEnum(directive.getLabel())));
        } else{
            callback.onDataNotAvailable();
        }
    }

    @Override
    public void getDirectivesList(@Nonnull GetDirectivesListCallback callback) {
        List<Guideline> availableDirectives = mDaoSession.getGuidelineDao().loadAll();
        final List<String> directiveNames = new ArrayList<>(availableDirectives.size());
        for(Guideline guideline : availableDirectives){
            directiveNames.add(guideline.getLabel());
        }

        // An empty guideline table is reported as onDataNotAvailable rather than as an empty list.
        if(directiveNames.size() > 0){
            callback.onDirectivesLoaded(directiveNames);
        } else {
            callback.onDataNotAvailable();
        }
    }

    @Override
    public void saveDirective(AbstractGuideline directive, SaveDirectiveCallback callback) {
        // Storing guidelines is not supported, so every call reports a failure with this fixed
        // message.
        callback.onSaveDirectiveFailed("Not Implemented");
    }

    /**
     *
     * @param resultFilters filters to apply
     * @param callback the callback to forward lists to
     */
    @Override
    public void getMeasurementList(final List<ResultFilter> resultFilters, @Nonnull GetMeasurementIdsCallback callback) {
        // Builds the result list query: the caller's filters are applied to the builder first, and
        // the ordering, type and limit constraints are added afterwards.
        QueryBuilder<Measurement> resultListBuilder = mDaoSession.getMeasurementDao().queryBuilder();
        new DAOFilterBuilder(new DAOResultFilterMapper(resultListBuilder)).filter(resultFilters);
        // Newest first, so consecutive rows from the same block fall next to each other for the
        // grouping loop below.
        resultListBuilder.orderDesc(MeasurementDao.Properties.Time);
        // Measure type 0 is the first single run written by saveMeasurements, so each stored
        // result appears exactly once in the list.
        resultListBuilder.where(MeasurementDao.Properties.MeasureType.eq(0));
        // Caps the query at 5000 rows, so only the newest results are listed.
        resultListBuilder.limit(5000);

        List<Measurement> measurements = resultListBuilder.list();
        List<Long> measurementList = new ArrayList<>();

        if(measurements.size() > 0){
            List<InspectionGroup> inspectionGroups = new ArrayList<>();
            List<MeasurementPoint> inspectionMeasurements = new ArrayList<>();
            //create first block number
            long inspectionBlockNumber = -1;
            // Groups consecutive measurements by block number into InspectionGroups. For blocks 7,
            // 7, 3: indices 0 and 1 collect into one list; at index 2 the block changes, so a
            // group for block 7 is closed using row 1; at the last index, a group for block 3 is
            // closed. If a block recurs later, separated by another block, it forms a second
            // group.
            for(int i = 0; i < measurements.size(); i++){
                //catchFirstBlockNumber
                if(inspectionBlockNumber == -1)
                    inspectionBlockNumber = measurements.get(i).getResultInstance().getBlockNumber();
                boolean newInspectionBlock = inspectionBlockNumber !=
                        measurements.get(i).getResultInstance().getBlockNumber();
                if(newInspectionBlock){
                    // The header is taken from row i-1, the last member of the block being closed,
                    // not from the row that opened the new block.
                    inspectionGroups.add(getGroup(measurements.get(i-1), inspectionMeasurements));
                    inspectionBlockNumber = measurements.get(i).getResultInstance().getBlockNumber();
                    inspectionMeasurements = new ArrayList<>();
                }
                // A missing opening width becomes NaN; a present one is converted to float and
                // then widened to the point's double.
                MeasurementPoint currentPoint = new MeasurementPoint(
                        measurements.get(i).getResult(),
                        measurements.get(i).getResultInstance().getTestPointInstance().getLabel(),
                        (measurements.get(i).getResultInstance().getTestPointInstance()
                                .getOpeningWidth() == null) ?
                                Double.NaN
                                : measurements.get(i).getResultInstance().getTestPointInstance()
                                .getOpeningWidth().floatValue(),
                        measurements.get(i).getResultInstance().getValidation());
                inspectionMeasurements.add(currentPoint);
                // Result ids are collected in the same order as the points, so index n in this
                // list matches the nth point across all groups.
                measurementList.add(measurements.get(i).getResult());
                // The last row also closes the open group; without this, the final block would
                // never be added. A single-row list produces one group.
                if( i == measurements.size() - 1){
                    inspectionGroups.add(getGroup(measurements.get(i), inspectionMeasurements));
                }

            }
            callback.onGetMeasurementLoaded(measurementList, inspectionGroups);
        } else {
            callback.onDataNotAvailable();
        }
    }

    /**
     * Builds a list header from one measurement's result: block number, closure text, inspection
     * name and time, around the points the caller has gathered.
     */
    private InspectionGroup getGroup(Measurement measurement,
                                     List<MeasurementPoint> measurementPoints){
        String closureLabel = "";
        String closureDescription = "";
        // Closure label and description stay empty when the result points at the default closure,
        // compared by id against a Closure built from UnitUnderTest's default object.
        if(!measurement.getResultInstance().getClosureInstance().getId().equals(
                new Closure(UnitUnderTest.getDefaultObject()).getId())){
            closureLabel = measurement.getResultInstance()
                    .getClosureInstance().getLabel();
            closureDescription = measurement.getResultInstance()
                    .getClosureInstance().getDescription();
        }
        // When the inspection's guideline key is 1, the guideline label is shown; otherwise the
        // inspection's own label is shown.
        String inspectionName = 1L ==
                measurement.getResultInstance().getTestPointInstance()
                        .getInspectionInstance().getGuideline() ?
                measurement.getResultInstance().getTestPointInstance()
                        .getInspectionInstance().getGuidelineInstance().getLabel() :
                measurement.getResultInstance().getTestPointInstance()
                        .getInspectionInstance().getLabel();
        InspectionGroup currentGroup =
                new InspectionGroup(measurement.getResultInstance().getBlockNumber(),
                        closureLabel,
                        closureDescription,
                        inspectionName,
                        measurement.getTime(), measurementPoints);
        return currentGroup;
    }

    @Override
    public void getMeasurementPointForSequence(@Nonnull final MeasurementSequenceBase sequence,
                                               final List<ResultFilter> filters, @Nonnull
            LoadMeasurementPointCallback callback) {
        // Only a sequence that has already been saved can be matched, so a missing database id
        // ends the lookup at once.
        if(sequence.getDatabaseId() == null){
            callback.onNotAvailable();
            return;
        }
        QueryBuilder<Measurement> resultListBuilder = mDaoSession.getMeasurementDao().queryBuilder();
        // The same filters as the list view are applied, so a sequence hidden by the active
        // filters reports onNotAvailable.
        new DAOFilterBuilder(new DAOResultFilterMapper(resultListBuilder)).filter(filters);
        resultListBuilder.where(MeasurementDao.Properties.MeasureType.eq(0));
        resultListBuilder.where(MeasurementDao.Properties.Result.eq(sequence.getDatabaseId()));
        List<Measurement> matchingList = resultListBuilder.list();

        if(matchingList.size() > 0){
            // The point's label, width and pass state come from the in-memory sequence; the
            // database row only supplies the group header.
            MeasurementPoint point = new MeasurementPoint(sequence.getDatabaseId(),
                    sequence.getLocation().getName(), sequence.getLocation().getOpeningWidth(),
                    sequence.isPassed());
            List<MeasurementPoint> pointList = new ArrayList<>(1);
            pointList.add(point);
            callback.onMeasurementPointLoaded(getGroup(matchingList.get(0), pointList));
        } else{
            callback.onNotAvailable();
        }
    }

    @Override
    public void getMeasurement(@Nonnull Long measurementId, @Nonnull GetMeasurementCallback callback) {
        // The measurement id is a Result key; everything else is reached from that row.
        final Result dAOResult = mDaoSession.getResultDao().load(measurementId);

        if(dAOResult == null){
            callback.onDataNotAvailable();
            return;
        }
        Log.d(TAG, "Get measurement called");
        //Get Closure object
        final Closure closures = mDaoSession.getClosureDao().load(dAOResult.getDoor());
        final TestPoint testPoint = dAOResult.getTestPointInstance();
        final AbstractGuideline guideline = getGuidelineForResult(dAOResult);
        final String comment = dAOResult.getComment();
        @Nullable final MeasurementLocation location;
        // Results without a test point get a null location, and getGuidelineForResult then returns
        // the user-defined guideline for them.
        if(testPoint != null) {
            location = new MeasurementLocation(testPoint.getLabel(),
                    testPoint.getDescription(),
                    testPoint.getId(),
                    GuidelineFactory.getTestPointForGuideline(guideline.getType(),
                            testPoint.getMeasKindInstance().getLabel()),
                    testPoint.getOpeningWidth() != null ?
                            testPoint.getOpeningWidth().floatValue() : Float.NaN,
                    testPoint.getOptional());
        } else {
            location = null;
        }

        final DTDeviceConfig measDevice = loadMeasDeviceForResult(dAOResult);
        //Copy measurements from db
        int measurementIndex = 0;
        final List<SingleMeasurement> singleMeasurements = new ArrayList<>();
        MeanMeasurement meanMeasurement = null;

        // Rows with a type of 0 or more become SingleMeasurements in stored order; a negative type
        // marks the mean row. If more than one negative row exists, the last one read is kept.
        for( Measurement dbMeasurement : dAOResult.getMeasurementList()){
            if(dbMeasurement.getMeasureType() >= 0){
                final SingleMeasurement singleMeasurement;
                try {
                    // The sample rate is read from the first profile in the cached relation; an
                    // IllegalStateException while building the measurement aborts the whole load
                    // with onDataNotAvailable.
                    singleMeasurement = new SingleMeasurement(dbMeasurement.getTime(), dbMeasurement.getProfileList().get(0).getRate());
                } catch (IllegalStateException ex) {
                    callback.onDataNotAvailable();
                    return;
                }

                // The profile is queried again directly to unpack the samples, and the blob is
                // read back as consecutive doubles in the same byte order that saveMeasurements
                // wrote.
                @NotNull final List<Profile> profileList = mDaoSession.getProfileDao().queryBuilder()
                        .where(ProfileDao.Properties.Measurement.eq(dbMeasurement.getId())).list();

                if (profileList.size() > 0) {
                    final ByteBuffer buffer = ByteBuffer.wrap(profileList.get(0).getData());
                    DoubleBuffer retrievedData = buffer.asDoubleBuffer();
                    while (retrievedData.hasRemaining()) {
                        singleMeasurement.addData(retrievedData.get());
                    }
                }
                // Marked as saved so that the restored run is not treated as unsaved data.
                singleMeasurement.setIsSaved(true);

                // measurementIndex counts only single runs, so the mean row does not shift the run
                // numbers attached to the results.
                final List<MeasurementResult> measurementResults = getMeasValuesForMeasurement(
                        dbMeasurement, measurementIndex);
                singleMeasurement.getResults().addAll(measurementResults);
                // Start times are recomputed from the samples on every load instead of being read
                // from the database.
                addMeasurementOffset(singleMeasurement, guideline);
                singleMeasurements.add(singleMeasurement);
                measurementIndex++;
            } else {
                meanMeasurement = new MeanMeasurement();
                final List<MeasurementResult> measurementResults = getMeasValuesForMeasurement(
                        dbMeasurement, -1);
                for(MeasurementResult result : measurementResults){
                    meanMeasurement.addResult(result);
                }
            }
        }

        // A tested result uses the number of stored runs (for example, 3 saved runs give 3); a
        // NOT_TESTED result uses the guideline's maximum repetitions instead.
        final int repetitions = (dAOResult.getValidation() != MeasurementResultType.NOT_TESTED) ? singleMeasurements.size() : guideline.getMaxRepetitions();

        //construct and return the Stored Sequence
        final StoredSequence sequence = new StoredSequence(
                new UnitUnderTest(closures),
                location,
                measDevice,
                dAOResult.getBlockNumber(),
                getOperatorForID(dAOResult.getOperator()),
                guideline,
                singleMeasurements,
                meanMeasurement,
                dAOResult.getValidation() != MeasurementResultType.NOT_TESTED,
                repetitions,
                comment,
                measurementId
        );
        //restore custom name
        sequence.getUnitUnderTest().setDescription(closures.getDescription());
        // The sequence is delivered only after every run has been rebuilt; any early failure has
        // already returned through onDataNotAvailable.
        callback.onGetMeasurementLoaded(sequence);
    }

    /**
     * Replays a run's samples through a MeasurementTimer built from the guideline's timer
     * preferences and the run's sample rate. When the timer finds a timing, its start time becomes
     * the run's start time, cast to float. User-defined guidelines skip this, and their start time
     * is left as it is.
     */
    private void addMeasurementOffset(final SingleMeasurement measurement,
                                      final AbstractGuideline guideline) {
        if(guideline.getType() != GuidelineType.UserDefined) {
            final MeasurementTimer timer = new MeasurementTimer(guideline.getTimerPreferences(),
                    measurement.getSampleRate());
            timer.checkIncomingValues(measurement.getData());
            if (timer.getTiming() != null) {
                measurement.setStartTime((float) timer.getTiming().getStartTime());
            }
        }
    }

    //Loading helper
    @Nullable
    private User getOperatorForID(@Nullable Long id){
        if(id == null){
            return null;
        }
        final Operator daoOperator = mDaoSession.getOperatorDao().load(id);
        if(daoOperator == null){
            return null;
        }
        return new User(daoOperator);
    }

    @Nonnull
    private AbstractGuideline getGuidelineForResult(@Nonnull final Result result){
        if(result.getTestPointInstance() == null){
            return GuidelineFactory.getGuideline(GuidelineType.UserDefined);
        }
        return GuidelineFactory.getGuideline(
                GuidelineFactory.getEnum(result.getTestPointInstance()
                        .getInspectionInstance().getGuidelineInstance().getLabel()));
    }

    @Nonnull
    private List<MeasurementResult> getMeasValuesForMeasurement(
            @Nonnull Measurement currentMeasurement, int measurementIndex) {
        final List<MeasValue> measValues = currentMeasurement.getMeasValueList();
        final List<MeasurementResult> measurementResults = new ArrayList<>(measValues.size());

        for( MeasValue measurement : currentMeasurement.getMeasValueList()){

            final double resultValue = measurement.getMeasValue() != null ?
                    measurement.getMeasValue().floatValue() : Double.NaN;

            final MeasurementResult measurementResult =
                    new MeasurementResult(CheckType.getCheckTypeFromName(
                            measurement.getRuleType().getLabel()),
                    resultValue,
                    measurement.getEvaluation() != 0,
                    measurementIndex,
                    (measurement.getFailMessage().isEmpty()) ? null :
                            measurement.getFailMessage());

            measurementResults.add(measurementResult);
        }
        return measurementResults;
    }

    @Override
    public void saveMeasurement(@Nonnull ActiveSequence activeSequence,
                                @Nonnull SaveMeasurementCallback callback) {
        final Result result = new Result();
        result.setDoor(activeSequence.getUnitUnderTest().getDatabaseId());
        final Long GaugeID = saveGauge(activeSequence.getSensor());
        final Long SensorID = saveSensor(activeSequence.getSensor());
        final Long OperatorID;
        // An operator that already has a database id is linked directly; otherwise saveOperator
        // finds or creates a matching row, or returns null for no operator.
        if(activeSequence.getOperator() != null &&
        activeSequence.getOperator().getDatabaseId() != null){
            OperatorID = activeSequence.getOperator().getDatabaseId();
        } else {
            OperatorID = saveOperator(activeSequence.getOperator());
        }
        result.setGauge(GaugeID);
        result.setSensor(SensorID);
        // A null operator key leaves the result's operator column unset.
        if(OperatorID != null) {
            result.setOperator(OperatorID);
        }
        result.setBlockNumber(activeSequence.getBlockNumber());
        result.setTestPoint(activeSequence.getMeasurementLocationId());
        // NOT_TESTED is never written, so the validation column keeps its default for untested
        // sequences.
        if(activeSequence.isPassed() != MeasurementResultType.NOT_TESTED) {
            result.setValidation(activeSequence.isPassed());
        }
        //Save Main Result
        final long resultID = mDaoSession.getResultDao().insert(result);
        saveMeasurements(activeSequence.getSingleMeasurements(), resultID);
        saveMeanMeasurement(activeSequence.getMeanMeasurement(), resultID);
        // The callback fires only after the runs and the mean have been written, and it passes the
        // result key used by getMeasurement and deleteMeasurement.
        callback.onMeasurementSaved(resultID);
    }

    @Override
    public void deleteMeasurement(long measurementId, DeleteCallback callback) {
        // A missing result reports onDeleteFailed and deletes nothing.
        final Result currentResult = mDaoSession.getResultDao().load(measurementId);
        if(currentResult == null){
            callback.onDeleteFailed();
            return;
        }
        // Rows are removed from the bottom up (attachments, then each measurement's profiles and
        // values, then the measurement, then the result), so no deleted row is left referenced by
        // a remaining child.
        for( Attachment delete : mDaoSession.getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.Result.eq(measurementId)).list()){
            delete.delete();
        }
        for( Measurement toDelete : currentResult.getMeasurementList()){
            for( Profile toDeleteProfile : toDelete.getProfileList()){
                toDeleteProfile.delete();
            }
            for( MeasValue toDeleteMeasValue : toDelete.getMeasValueList()){
                toDeleteMeasValue.delete();
            }
            toDelete.delete();
        }
        currentResult.delete();
        // On the success path a null callback is allowed, so the method can be used for deleting
        // without a listener.
        if(callback!= null)
        callback.onDeleteSuccess();
    }

    @Override
    public void deleteAllMeasurements(final DeleteCallback callback) {
        // Deletes every Result through deleteMeasurement, one at a time. The inner callback only
        // logs success, but passes failures on to the caller's callback.
        @NotNull final List<Result> results = mDaoSession.getResultDao().loadAll();
        for( Result result : results){
            deleteMeasurement(result.getId(), new DeleteCallback() {
                @Override
                public void onDeleteSuccess() {
                    CLog.d(TAG, "measurement deleted");
                }

                @Override
                public void onDeleteFailed() {
                    CLog.d(TAG, "deleting measurement failed");
                    callback.onDeleteFailed();
                }
            });
        }
        // This success call is sent after the loop has finished, whether or not an inner delete
        // reported a failure.
        callback.onDeleteSuccess();
    }

    /**
     * Rebuilds the device configuration from the sensor and gauge rows linked to the result;
     * preload and stiffness are converted to float.
     */
    private DTDeviceConfig loadMeasDeviceForResult(Result dAOResult) {
        final Gauge gauge = dAOResult.getGaugeInstance();
        final Sensor sensor = dAOResult.getSensorInstance();
        return new DTDeviceConfig(sensor.getCalibrationDate(), gauge.getFabricationDate(),
                gauge.getSerialNumber(), sensor.getSerialNumber(), sensor.getPreload().floatValue(),
                sensor.getStiffness().floatValue(), gauge.getDeviceType());
    }

    //Store helper methods
    @Nullable
    private Long saveOperator(@Nullable User toStore) {
        if(toStore == null){
            return null;
        }
        final QueryBuilder<Operator> findOperator = mDaoSession.getOperatorDao().queryBuilder();
        findOperator.where(OperatorDao.Properties.Label.eq(toStore.getName()));
        final List<Operator> listValid = findOperator.list();
        for(Operator operatorMatch : listValid) {
            if(operatorMatch.getCompany() == null) {
                if(toStore.getCompany() == null) {
                    return operatorMatch.getId();
                }
            }
        }
        final Long exeCompany = saveCompany(toStore.getCompany());
        final Operator operator = new Operator(null, exeCompany, true, toStore.getName(), null);
        return mDaoSession.getOperatorDao().insert(operator);
    }

    @Nullable
    private Long saveCompany(@Nullable ExecutingCompany toStore) {
        if(toStore == null){
            return null;
        }
        final List<Company> validCompanies = mDaoSession.getCompanyDao().queryBuilder()
                .where(CompanyDao.Properties.Label.eq(toStore.getLabel())).list();
        if(validCompanies.size() > 0){
            return validCompanies.get(0).getId();
        }
        Company company = new Company(null, toStore.getLabel(), toStore.getAddress(), null);
        return mDaoSession.getCompanyDao().insert(company);
    }

    /**
     * Gauges are matched by device type and serial number. If none match, a row is inserted. If
     * the newest match has a different software version, a new row is added so earlier results
     * keep their firmware. Example: rows for v1 and v2 exist; a device on v2 reuses the v2 row,
     * while a device on v3 inserts a new row.
     */
    private Long saveGauge(DTDeviceConfig config) {
        QueryBuilder<Gauge> queryBuilder = mDaoSession.getGaugeDao().queryBuilder();
        queryBuilder.where(queryBuilder.and(GaugeDao.Properties.DeviceType
                .eq(config.getSensorGroup()), GaugeDao.Properties.SerialNumber
                .eq(config.getSerialNumSys())));
        List<Gauge> matchingGauge = queryBuilder.list();
        if(matchingGauge.size() == 0){
            Gauge newGauge = new Gauge(null, config.getSensorGroup(),
                    config.getSerialNumSys(), config.getInitDate(),
                    config.getDeviceInfo().getFirmware());
            return mDaoSession.getGaugeDao().insert(newGauge);
        }
        else if (!matchingGauge.get(matchingGauge.size()-1).getSoftwareVersion()
                .equals(config.getDeviceInfo().getFirmware())) {
            //firmware update of device, create new entry
            Gauge newGauge = new Gauge(null, config.getSensorGroup(),
                    config.getSerialNumSys(), config.getInitDate(),
                    config.getDeviceInfo().getFirmware());
            return mDaoSession.getGaugeDao().insert(newGauge);
        }
        return matchingGauge.get(matchingGauge.size()-1).getId();
    }

    /**
     * The sensor row is built from the current configuration before the lookup, because it is used
     * both for the update and for the insert.
     */
    private Long saveSensor(DTDeviceConfig config) {
        Sensor newSensor = new Sensor(null, 1,
                config.getSerialNumElectronic(), config.getCalibDate(),
                (float) config.getDeviceInfo().getPreload(),
                config.getBLEAddress(), config.getStiffness());
        QueryBuilder<Sensor> queryBuilder = mDaoSession.getSensorDao().queryBuilder();
        queryBuilder.where(SensorDao.Properties.SerialNumber.eq(config.getSerialNumElectronic()));
        List<Sensor> result = queryBuilder.list();
        // An existing serial number is overwritten in place under its old key, so every result
        // already linked to that sensor now shows the new calibration date, preload and stiffness.
        if(result.size() > 0){
            //sensor already available in DB. Update with newest calibration date
            newSensor.setId(result.get(0).getId());
            mDaoSession.getSensorDao().update(newSensor);
            return newSensor.getId();
        } else{
            //Save new sensor config
            return mDaoSession.getSensorDao().insert(newSensor);
        }
    }

    /**
     * Writes one Measurement per run, then its Profile, then its MeasValues; each child needs the
     * measurement key returned by the insert.
     */
    private void saveMeasurements(@Nonnull List<SingleMeasurement> singleMeasurements, long resultID) {
        for(int i = 0; i < singleMeasurements.size(); i++){
            Measurement measurement = new Measurement();
            Profile profileData = new Profile();
            measurement.setId(null);
            measurement.setResult(resultID);
            measurement.setTime(singleMeasurements.get(i).getTime());
            // The run's position in the list becomes its measure type, so the first run is 0,
            // which is the type the list and filter queries select.
            measurement.setMeasureType((long) i);
            Long measurementID = mDaoSession.getMeasurementDao().insert(measurement);
            profileData.setCodec(0);
            profileData.setMeasurement(measurementID);
            profileData.setRate(singleMeasurements.get(i).getSampleRate());
            Double[] tempData = singleMeasurements.get(i).getDataAsArray();
            // Allocates 8 bytes per sample and writes the samples in order, so 250 samples fill
            // exactly 2000 bytes and the buffer's array can be stored as is.
            ByteBuffer buffer = ByteBuffer.allocate(tempData.length * DOUBLE_BYTE_COUNT);
            for (double datapoint : tempData){
                buffer.putDouble(datapoint);
            }
            profileData.setData(buffer.array());
            profileData.setType(0);
            mDaoSession.getProfileDao().insert(profileData);
            for(MeasurementResult measurementResult : singleMeasurements.get(i).getResults()){
                // Rule types are keyed by the check type's enum name; a name not yet in the table
                // is inserted, and the new key is set on the entity before use.
                QueryBuilder<RuleType> queryBuilder = mDaoSession.getRuleTypeDao().queryBuilder();
                queryBuilder.where(RuleTypeDao.Properties.Label.eq(measurementResult.getType().name()));
                RuleType type = queryBuilder.unique();
                if(type == null){
                    //create new entry
                    type = new RuleType(null, measurementResult.getType().name());
                    type.setId(mDaoSession.getRuleTypeDao().insert(type));
                }
                // The value is cast to float, the pass flag is stored as 1 or 0, and a missing
                // fail message is stored as an empty string, which getMeasValuesForMeasurement
                // reads back as null.
                MeasValue measValue = new MeasValue(null, measurementID, type.getId(),
                        (float) measurementResult.getValue(), measurementResult.isPassed() ? 1 : 0,
                        measurementResult.getFailMessage() != null ?
                                measurementResult.getFailMessage().getMessage() : "");
                mDaoSession.getMeasValueDao().insert(measValue);
            }
            // Marked as saved only after its rows have been written.
            singleMeasurements.get(i).setIsSaved(true);
        }

    }

    /**
     * A null mean writes nothing. Otherwise one Measurement with type -1 is stored, which
     * getMeasurement sends to MeanMeasurement rather than to a run.
     */
    private void saveMeanMeasurement(MeanMeasurement meanMeasurement, long resultID) {
        if(meanMeasurement == null){
            return;
        }
        final Measurement measurement = new Measurement();
        measurement.setId(null);
        measurement.setResult(resultID);
        measurement.setMeasureType((long) -1);
        final Long measurementId = mDaoSession.getMeasurementDao().insert(measurement);
        for(MeasurementResult result : meanMeasurement.getResults()) {
            // Unlike saveMeasurements, rule types are only looked up here and never inserted, so
            // each result's type name must already exist in the table.
            final QueryBuilder<RuleType> queryBuilder = mDaoSession.getRuleTypeDao().queryBuilder();
            queryBuilder.where(RuleTypeDao.Properties.Label.eq(result.getType().name()));
            final RuleType type = queryBuilder.unique();
            final long ruleTypeId = type.getId();
            final Float value = (float) result.getValue();
            final int passedInt = result.isPassed() ? 1 : 0;
            final String message = result.getFailMessage() != null ?
                    result.getFailMessage().getMessage() : "";
            final MeasValue measValue = new MeasValue(null, measurementId, ruleTypeId, value,
                    passedInt, message);
            mDaoSession.getMeasValueDao().insert(measValue);
        }
    }

    @Override
    public void getQuickMeasurement(GetMeasurementObjectCallback callback) {
        // The quick-measurement object is the closure labelled "no_closure_set"; the first match
        // is wrapped, and no match reports no data.
        final LazyList<Closure> closures= mDaoSession.getClosureDao().queryBuilder().
                where(ClosureDao.Properties.Label.eq("no_closure_set")).listLazy();
        if(closures.size()>0)
            callback.onGetMeasurementObjectLoaded(new UnitUnderTest(closures.get(0)));
        else
            callback.onDataNotAvailable();

    }

    @Override
    public void getMeasurementObject(final long measurementObjectId,
                                     final GetMeasurementObjectCallback callback) {

        Closure closures = null;
        try{
            // A DaoException while loading, or an id with no row, is reported as no data.
            closures = mDaoSession.getClosureDao().load(measurementObjectId);
        } catch (DaoException dE){
            callback.onDataNotAvailable();
            return;
        }

        if(closures != null){
            callback.onGetMeasurementObjectLoaded(new UnitUnderTest(closures));
        } else{
            callback.onDataNotAvailable();
        }
    }

    @Override
    public void getMeasurementObjectByScanCode(@Nonnull final String scanCode,
                                               final GetMeasurementObjectCallback callback) {
        // Looks up closures by scanner code; more than one match is logged as an error and the
        // first one is used, while no match reports no data.
        List<Closure> closureList = mDaoSession.getClosureDao().queryBuilder()
                .where(ClosureDao.Properties.ScannerCode.eq(scanCode)).list();
        if(closureList.size() > 1) {
            CLog.e(TAG, new Throwable("More than one door for scanner code, returning only first element"));
        } else if (closureList.size() <= 0) {
            callback.onDataNotAvailable();
            return;
        }
        callback.onGetMeasurementObjectLoaded(new UnitUnderTest(closureList.get(0)));
    }

    @Override
    public void getMeasurementObjects(final GetMeasurementObjectsCallback callback) {
        // Loads every closure, including the default one that loadClosures skips, and reports no
        // data for an empty table.
        final List<Closure> closures = mDaoSession.loadAll(Closure.class);

        if(closures == null || closures.size() == 0){
            callback.onDataNotAvailable();
        } else {
            final List<UnitUnderTest> unitUnderTests = new ArrayList<>(closures.size());
            for(Closure current : closures){
                unitUnderTests.add(new UnitUnderTest(current));
            }
            callback.onGetMeasurementObjectsLoaded(unitUnderTests);
        }

    }

    @Override
    public void getInspection(long inspectionId, @Nonnull LoadInspectionCallback callback) {
        // loadDeep fetches the inspection together with its to-one relations, and loadInspection
        // then converts its test points.
        final ForceInspection inspection = mDaoSession.getForceInspectionDao().loadDeep(inspectionId);
        if(inspection == null){
            callback.onLoadingFailed();
            return;
        }

        final Inspection inspectionModel = loadInspection(inspection);
        if(inspectionModel != null){
            callback.onInspectionLoaded(inspectionModel);
        } else {
            callback.onLoadingFailed();
        }
    }

    @Override
    public void getMeasuredLocations(int blockNumber, LoadMeasuredLocationsCallback callback) {
        // All results in the block share one unit and inspection, and both are taken from the
        // first result.
        List<Result> measurementResultList = mDaoSession.getResultDao()
                .queryBuilder().where(ResultDao.Properties.BlockNumber
                        .eq(blockNumber)).list();
        if(measurementResultList.size() < 1){
            callback.onNoLocationsAvailable();
        } else {
            final List<MeasurementLocation> testPoints = new ArrayList<>(measurementResultList.size());
            final UnitUnderTest unitUnderTest = new UnitUnderTest(measurementResultList
                    .get(0).getClosureInstance());

            // The inspection is reached through the first result's test point, so when that result
            // has none, the block reports no locations.
            if(measurementResultList.get(0).getTestPointInstance() == null){
                callback.onNoLocationsAvailable();
                return;
            }

            final Inspection inspection =
                    loadInspection(measurementResultList.get(0)
                            .getTestPointInstance().getInspectionInstance());

            // Each result's test point is converted with the inspection's guideline; results
            // without a test point are skipped, so the list can be shorter than the result list.
            for (Result dBResult : measurementResultList){
               final MeasurementLocation dBPoint = getLocationForPoint(
                       dBResult.getTestPointInstance(),
                       inspection.getMeasurementGuideline());
               if(dBPoint != null)
                   testPoints.add(dBPoint);
            }
            callback.onLocationsLoaded(testPoints, inspection, unitUnderTest);
        }
    }

    /**
     * Builds the Inspection model from the row's label, guideline label, version and active flag,
     * then adds one location per test point in stored order.
     */
    private Inspection loadInspection(@Nonnull final ForceInspection inspection){
        final Inspection inspectionModel = new Inspection(
                InspectionFactory.getInspectionByName(inspection.getLabel()),
                GuidelineType.getGuidelineByName(inspection.getGuidelineInstance().getLabel()),
                inspection.getVersion(),
                inspection.getActive());

        for(TestPoint testPoint : inspection.getTestPointList()){
            final MeasurementLocation testPointGeneral;
            final float opening;
            // A missing opening width becomes NaN.
            if(testPoint.getOpeningWidth() != null){
                opening = testPoint.getOpeningWidth();
            } else {
                opening = Float.NaN;
            }
            // EN14752_2015 inspections use SpacerMeasurementLocation; every other guideline uses
            // the plain MeasurementLocation with the same arguments.
            if(inspectionModel.getMeasurementGuideline() != GuidelineType.EN14752_2015) {
                testPointGeneral = new MeasurementLocation(
                        testPoint.getLabel(), //label
                        testPoint.getDescription(),
                        testPoint.getId(), //databaseId
                        GuidelineFactory.getTestPointForGuideline(inspectionModel.getMeasurementGuideline(),
                                testPoint.getMeasKindInstance().getLabel()),
                        opening,
                        testPoint.getOptional());
            } else {
                testPointGeneral = new SpacerMeasurementLocation(
                        testPoint.getLabel(),
                        testPoint.getDescription(),
                        testPoint.getId(),
                        GuidelineFactory.getTestPointForGuideline(inspectionModel.getMeasurementGuideline(),
                                testPoint.getMeasKindInstance().getLabel()),
                        opening,
                        testPoint.getOptional());
            }

            inspectionModel.addMeasurementLocation(testPointGeneral);
        }
        return inspectionModel;
    }

    /**
     * Converts a single test point the same way loadInspection does, but with the guideline
     * supplied by the caller; a null test point gives null.
     */
    private MeasurementLocation getLocationForPoint(TestPoint testPoint, GuidelineType type){
        if(testPoint != null) {
            final MeasurementLocation testPointGeneral;
            final float opening;
            if(testPoint.getOpeningWidth() != null){
                opening = testPoint.getOpeningWidth();
            } else {
                opening = Float.NaN;
            }
            if(type != GuidelineType.EN14752_2015) {
                testPointGeneral = new MeasurementLocation(
                        testPoint.getLabel(), //label
                        testPoint.getDescription(),
                        testPoint.getId(), //databaseId
                        GuidelineFactory.getTestPointForGuideline(type,
                                testPoint.getMeasKindInstance().getLabel()),
                        opening,
                        testPoint.getOptional());
            } else {
                testPointGeneral = new SpacerMeasurementLocation(
                        testPoint.getLabel(),
                        testPoint.getDescription(),
                        testPoint.getId(),
                        GuidelineFactory.getTestPointForGuideline(type,
                                testPoint.getMeasKindInstance().getLabel()),
                        opening,
                        testPoint.getOptional());
            }
            return testPointGeneral;
        } else {
            return null;
        }
    }

    @Override
    public void getInspections(@Nonnull LoadInspectionsCallback callback) {
        // Sorting by label and then by descending version puts the newest version of each
        // inspection first within its label.
        List<ForceInspection> availableInspections = mDaoSession.getForceInspectionDao()
                .queryBuilder().orderAsc(ForceInspectionDao.Properties.Label)
                .orderDesc(ForceInspectionDao.Properties.Version).list();
        if(availableInspections == null || availableInspections.size() == 0){
            callback.onLoadingFailed();
        } else {
            //Create a list of inspections from their database objects
            List<Inspection> inspections =
                    new ArrayList<>(availableInspections.size());
            // Keeps only the first row seen for each label by comparing it with the names already
            // collected. Example: A v2, A v1, B v1 give A v2 and B v1.
            for( final ForceInspection current : availableInspections){
                boolean containsBasedInspection = false;
                for(Inspection currentInspection : inspections){
                    if(currentInspection.getName().equals(current.getLabel())){
                        containsBasedInspection = true;
                    }
                }
                if(!containsBasedInspection){
                    //We do not have this inspection available in a higher version
                    inspections.add(loadInspection(current));
                }
            }
            callback.onInspectionLoaded(inspections);
        }
    }

    @Override
    public void storeFilePathForMeasurement(long measurementId, @Nonnull String filePath, @Nonnull WritePathCallback callback) {
        // Stores the report path in the result's report column; a missing result reports failure.
        final Result measurement = mDaoSession.getResultDao().load(measurementId);
        if(measurement == null){
            callback.onFailed();
        } else {
            measurement.setReport(filePath);
            measurement.update();
            callback.onSuccess();
        }
    }

    @Override
    public void storeAttachmentForResult(long measurementId, @Nonnull FileType fileType, @Nonnull ByteArrayOutputStream data,
                                         @Nonnull final WritePathCallback callback) {
        // The attachment type is looked up by the file type's database name and must exist before
        // the bytes are stored under the result key.
        final AttachmentType type = mDaoSession.getAttachmentTypeDao().queryBuilder()
                .where(AttachmentTypeDao.Properties.Label.eq(fileType.getDatabaseName())).unique();
        final Attachment attachment = new Attachment(null, measurementId, type.getId(), data.toByteArray());
        mDaoSession.getAttachmentDao().insert(attachment);
        callback.onSuccess();
    }

    @Override
    public void getFilePathForMeasurement(long measurementId, @Nonnull GetPathCallback getPathCallback) {
        final Result measurement = mDaoSession.getResultDao().load(measurementId);
        if(measurement == null){
            getPathCallback.onFailed();
        } else {
            // A result that exists but has no report path is also reported as failed.
            if(measurement.getReport() != null){
                getPathCallback.onPathLoaded(measurement.getReport());
            } else {
                getPathCallback.onFailed();
            }
        }
    }

    @Override
    public void loadClosureTypes(@Nonnull LoadClosureTypesCallback loadClosureTypesCallback) {
        // Wraps every closure type row without filtering; an empty table gives an empty list.
        final List<ClosureType> closureTypeList = mDaoSession.getClosureTypeDao().loadAll();
        final List<UnitUnderTestType> typeList = new ArrayList<>(closureTypeList.size());
        for(ClosureType closureType : closureTypeList){
            typeList.add(new UnitUnderTestType(closureType));
        }
        loadClosureTypesCallback.onClosureTypesLoaded(typeList);
    }

    @Override
    public void saveOwner(@Nonnull Customer toInsert, @Nonnull SaveOwnerCallback callback) {
        // A customer without a database id is inserted, and one with an id updates the row that
        // has that key.
        if(toInsert.getDatabaseId() == null) {
            Long mId = null;
            try {
                // If the insert throws, mId stays null, so only onSaveFailed is sent and the
                // success call below is skipped.
                mId = mDaoSession.getOwnerDao().insert(new Owner(toInsert));
            } catch(DaoException dE) {
                callback.onSaveFailed();
            }
            if(mId != null)
                callback.onSaveSuccessful(mId);
        } else {
            try {
                mDaoSession.getOwnerDao().update(new Owner(toInsert));
            } catch(DaoException dE) {
                callback.onSaveFailed();
                return;
            }
            callback.onUpdateSuccessful(toInsert.getDatabaseId());
        }
    }

    @Override
    public void deleteOwner(@Nonnull Customer toDelete, @Nonnull DeleteCallback callback) {
        // Deletes by key; a customer that was never saved reports failure.
        if(toDelete.getDatabaseId() != null) {
            try {
                mDaoSession.getOwnerDao().deleteByKey(toDelete.getDatabaseId());
            } catch(DaoException dE) {
                callback.onDeleteFailed();
                return;
            }
            callback.onDeleteSuccess();
        } else {
            callback.onDeleteFailed();
        }
    }

    @Override
    public void loadOwners(@Nonnull LoadOwnersCallback callback) {
        // Wraps every owner row as a Customer; an empty table gives an empty list.
        List<Owner> owners = mDaoSession.getOwnerDao().loadAll();
        List<Customer> model = new ArrayList<>(owners.size());
        for(Owner owner : owners) {
            model.add(new Customer(owner));
        }
        callback.onOwnersLoaded(model);
    }

    @Override
    public void loadAttachmentsForResult(long resultId,
                                         @Nonnull FileType type,
                                         @Nonnull LoadAttachmentCallback callback){
        // An unknown file type fails the load, while a known type with no matching rows reports
        // onNothingToLoad.
        final AttachmentType attType = mDaoSession.getAttachmentTypeDao()
                .queryBuilder().where(AttachmentTypeDao.Properties
                        .Label.eq(type.getDatabaseName())).unique();
        if(attType == null){
            callback.onLoadingFailed();
        } else {
            // Both conditions apply together: the attachment type and the result key must match.
            final List<Attachment> attachmentList =
                    mDaoSession.getAttachmentDao()
                            .queryBuilder().where(AttachmentDao.Properties.Type.eq(attType.getId()),
                            AttachmentDao.Properties.Result.eq(resultId)).list();
            if(attachmentList.size() <= 0){
                callback.onNothingToLoad();
            } else {
                // Returns only the raw bytes, in query order, each paired with the requested file
                // type.
                final List<byte[]> byteArrays = new ArrayList<>(attachmentList.size());
                for(Attachment current : attachmentList){
                    byteArrays.add(current.getData());
                }
                callback.onAttachmentLoaded(byteArrays, type);
            }
        }
    }

    @Override
    public long getCountOfAttachmentsForResult(long resultId, @Nonnull FileType type) {
        // An unknown file type counts as 0 attachments instead of failing.
        final AttachmentType attType = mDaoSession.getAttachmentTypeDao().queryBuilder()
                .where(AttachmentTypeDao.Properties.Label.eq(type.getDatabaseName())).unique();
        if(attType == null){
            return 0;
        }
        final QueryBuilder<Attachment> builder =
                mDaoSession.getAttachmentDao().queryBuilder();
        builder.where(AttachmentDao.Properties.Type.eq(attType.getId()),
                AttachmentDao.Properties.Result.eq(resultId));
        // Runs a count query with the same two conditions, so no attachment blobs are loaded.
        return builder.buildCount().count();
    }

    @Override
    public void saveClosureType(@Nonnull UnitUnderTestType toStore,
                                @Nonnull SaveClosureTypeCallback callback) {
        // Same insert-or-update rule as saveOwner: no id means insert, and an existing id means
        // update by key.
        if(toStore.getDatabaseId() == null) {
            Long mId = null;
            try {
                mId = mDaoSession.getClosureTypeDao().insert(new ClosureType(toStore));
            } catch(DaoException dE) {
                callback.onSaveFailed();
            }
            if(mId != null)
                callback.onSaveSuccessful(mId);
        } else {
            try {
                mDaoSession.getClosureTypeDao().update(new ClosureType(toStore));
            } catch(DaoException dE) {
                callback.onSaveFailed();
                return;
            }
            callback.onUpdateSuccessful(toStore.getDatabaseId());
        }
    }

    @Override
    public void deleteClosureType(@Nonnull UnitUnderTestType toRemove,
                                  @Nonnull DeleteCallback callback) {
        if(toRemove.getDatabaseId() != null) {
            // Deletes by key without catching DaoException; only a missing id reports failure.
            mDaoSession.getClosureTypeDao().deleteByKey(toRemove.getDatabaseId());
            callback.onDeleteSuccess();
        } else {
            callback.onDeleteFailed();
        }
    }

    @Override
    public void saveClosure(@Nonnull UnitUnderTest toStore, @Nonnull SaveClosureCallback callback) {

        // For a new closure, a non-empty scanner code must not already exist. If it does, the key
        // of the existing closure is reported and nothing is inserted.
        if(toStore.getDatabaseId() == null) {
            Long mId = null;
            if(toStore.getScannerCode()!= null && !toStore.getScannerCode().isEmpty()) {
                List<Closure> listClosures = mDaoSession.getClosureDao().queryBuilder()
                        .where(ClosureDao.Properties.ScannerCode.eq(toStore.getScannerCode())).list();
                if (listClosures.size() > 0) {
                    callback.onBarcodeNotUnique(listClosures.get(0).getId());
                    return;
                }
            }
            try {
                // If the insert throws, mId stays null, so only onSaveFailed is sent.
                mId = mDaoSession.getClosureDao().insert(new Closure(toStore));
            } catch(DaoException dE) {
                callback.onSaveFailed();
            }
            if(mId != null)
                callback.onSaveSuccessful(mId);
        } else {
            try {
                if(toStore.getScannerCode()!= null && !toStore.getScannerCode().isEmpty()) {
                    final List<Closure> listClosures = mDaoSession.getClosureDao().queryBuilder()
                            .where(ClosureDao.Properties.ScannerCode.eq(toStore.getScannerCode())).list();
                    // The flag starts true and becomes false as soon as any closure with the same
                    // code has a different key; false leads to onBarcodeNotUnique with the first
                    // matching row's key.
                    boolean isNotUnique = true;
                    for(Closure c: listClosures) {
                        if(!c.getId().equals(toStore.getDatabaseId())) {
                            isNotUnique = false;
                        }
                    }
                    if(!isNotUnique){
                        callback.onBarcodeNotUnique(listClosures.get(0).getId());
                        return;
                    }
                }
                // Runs only when no other closure shares the code, or when the code is empty; a
                // DaoException here reports failure.
                mDaoSession.getClosureDao().update(new Closure(toStore));
            } catch(DaoException dE) {
                callback.onSaveFailed();
                return;
            }
            callback.onUpdate(toStore.getDatabaseId());
        }

    }

    @Override
    public void deleteClosure(@Nonnull UnitUnderTest toRemove, @Nonnull DeleteCallback callback) {
        if(toRemove.getDatabaseId()!= null) {
            try {
                // After the delete, every result that pointed at this closure is moved to the
                // default closure's id, so no result keeps the removed key.
                mDaoSession.getClosureDao().deleteByKey(toRemove.getDatabaseId());

                Long defaultId = UnitUnderTest.getDefaultObject().getDatabaseId();
                List<Result> dBResults = mDaoSession.getResultDao().queryBuilder()
                        .where(ResultDao.Properties.Door.eq(toRemove.getDatabaseId())).list();
                for (Result result : dBResults) {
                    result.setDoor(defaultId);
                    mDaoSession.update(result);
                }

            } catch(DaoException dE) {
                callback.onDeleteFailed();
                return;
            }
            callback.onDeleteSuccess();
        } else {
            callback.onDeleteFailed();
        }
    }

    @Override
    public void loadClosures(@Nonnull LoadClosuresCallback callback) {

        List<Closure> listClosures = mDaoSession.getClosureDao().loadAll();
        List<UnitUnderTest> model = new ArrayList<>(listClosures.size());
        // The default closure is left out so it never appears in the editable list; it is compared
        // by id with Closure.DEFAULT_CLOSURE.
        for(Closure c: listClosures) {
            //skip the default closure
            if(!c.getId().equals(Closure.DEFAULT_CLOSURE.getId()))
                model.add(new UnitUnderTest(c));
        }
        callback.onClosuresLoaded(model);
    }

    /**
     * Returns true only when the result exists and the update succeeded; a missing row or a
     * DaoException is logged and returns false.
     */
    @Override
    public boolean storeCommentForMeasurement(long measurementId, String comment) {
        try {
            final Result result = mDaoSession.getResultDao().load(measurementId);
            if(result == null) {
                CLog.e(TAG, new Throwable("ResultDao returns null for " + measurementId));
                return false;
            }
            result.setComment(comment);
            mDaoSession.getResultDao().update(result);
            return true;
        } catch (DaoException DaoE){
            CLog.e(TAG, new Throwable("Could not add comment to result:" + DaoE.getMessage()));
            return false;
        }
    }

    @Override
    public void storeOperator(@NotNull final User toStore, @NotNull final InsertCallback callback) {
        // Inserts a new active operator with its name and file path; this requires a user whose
        // company is not null, because its database id is read directly.
        final Operator operator = new Operator(null, toStore.getCompany().getDatabaseId(),
                true, toStore.getName(), toStore.getFilePath());
        Long operatorId = null;
        try{
            operatorId = mDaoSession.getOperatorDao().insert(operator);
        } catch(DaoException dE) {
            callback.onInsertFailed();
            return;
        }
        callback.onInsertSuccessful(operatorId);
    }

    @Nullable
    @Override
    public User getOperator(long operatorId) {
        // Returns null when no operator row has the key.
        return getOperatorForID(operatorId);
    }

    @Override
    public void loadOperator(long operatorId, @NotNull final GetOperatorCallback callback) {
        // A missing operator reports onLoadingFailed rather than a null user.
        final User operator = getOperatorForID(operatorId);
        if(operator != null) {
            callback.onOperatorLoaded(operator);
        } else {
            callback.onLoadingFailed();
        }
    }

    @Override
    public void updateOperator(@NotNull User updatedUser, @NotNull UpdateCallback callback) {
        Operator operator = null;
        // Only an operator that has been stored can be updated; the row is rebuilt completely,
        // with the company key set to null when the user has no company.
        if(updatedUser.getDatabaseId() == null) {
            callback.onUpdateFailed();
            return;
        } else {
            operator = new Operator(updatedUser.getDatabaseId(),
                    (updatedUser.getCompany() != null) ? updatedUser.getCompany().getDatabaseId() : null,
                    true, updatedUser.getName(), updatedUser.getFilePath());
        }
        try {
            mDaoSession.getOperatorDao().update(operator);
        } catch (DaoException dE) {
            callback.onUpdateFailed();
            return;
        }
        callback.onUpdateSuccessful();
    }

    @Override
    public void saveCompany(@NotNull ExecutingCompany toStore, @NotNull SaveCompanyCallback callback) {
        // Same insert-or-update rule as saveOwner. Unlike the private saveCompany, this never
        // matches an existing row by label.
        if(toStore.getDatabaseId() == null) {
            Long mId = null;
            try {
                mId = mDaoSession.getCompanyDao().insert(new Company(toStore));
            } catch(DaoException dE) {
                callback.onSaveFailed();
            }
            if(mId != null)
                callback.onSaveSuccessful(mId);
        } else {
            try {
                mDaoSession.getCompanyDao().update(new Company(toStore));
            } catch(DaoException dE) {
                callback.onSaveFailed();
                return;
            }
            callback.onUpdateSuccessful(toStore.getDatabaseId());
        }
    }

    @Override
    public void deleteCompany(@NotNull ExecutingCompany toDelete, @NotNull DeleteCallback callback) {
        if(toDelete.getDatabaseId() != null) {
            try {
                // Deletes by key only; a company without an id reports failure.
                mDaoSession.getCompanyDao().deleteByKey(toDelete.getDatabaseId());
            } catch(DaoException dE) {
                callback.onDeleteFailed();
                return;
            }
            callback.onDeleteSuccess();
        } else {
            callback.onDeleteFailed();
        }
    }

    @Override
    public void loadCompanies(@NotNull LoadCompaniesCallback callback) {
        // Wraps every company row as an ExecutingCompany; an empty table gives an empty list.
        List<Company> companies = mDaoSession.getCompanyDao().loadAll();
        List<ExecutingCompany> model = new ArrayList<>(companies.size());
        for(Company company : companies) {
            model.add(new ExecutingCompany(company));
        }
        callback.onCompaniesLoaded(model);
    }
}
