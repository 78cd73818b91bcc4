/*
 * Saves the active measurement sequence through the data source, then reloads the stored copy to
 * build a report and prepares the next sequence to measure. executeUseCase rejects the call if a
 * live measurement is running, no sequence is active or a save is already pending, then sets the
 * sequence's saving flag and hands it to saveMeasurement. On success it marks the single
 * measurements saved, adds the sequence to the result cache, reloads it to report success, and
 * calls determineNextMeasurement. In Inspection mode, the cache's finished-location list and
 * current location decide which location comes next, wrapping round the inspection's locations.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.report.domain.model.ReportSinglePoint;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

/**
 * UseCase to save one measurement
 */
public class SaveMeasurement extends ExtendedUseCase<SaveMeasurement.RequestValues, SaveMeasurement.ResponseValue, SaveMeasurement.Error> {
    private static final String TAG = "SaveMeasurementUC";
    /**
     * Error codes passed to onError; callers can compare getErrorMessage against these constants.
     */
    public static final String SAVE_NO_SEQ_ERR = "no_seq_err";
    public static final String SAVE_IS_SAVING_ERR = "is_saving_err";
    public static final String SAVE_LIVE_ERR = "live_err";
    public static final String SAVE_DATABASE_ERR = "database_err";
    public static final String SAVE_RESULT_FILTERED_ERR = "result_filtered_out_err";
    public static final String LOAD_DATABASE_ERR = "load_database_err";
    private final ResultCache mResultCache;

    /**
     * Written only by the addToResultList callbacks and copied into ResponseValue. It is never
     * reset per execution, so if that callback has not run when the stored sequence loads, the
     * response carries the value from an earlier run, or false on the first.
     */
    private boolean mResultWillBeShown;
    private final ForceMeterDataSource mMeasurementDataSource;

    private final MeasurementValueCache mMeasurementValueCache;
    private final DeviceDataCache mDeviceDataCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public SaveMeasurement(MeasurementValueCache measurementValueCache, MeasurementSequenceCache measurementSequenceCache, DeviceDataCache deviceDataCache, ResultCache resultCache, ForceMeterDataSource measurementDataSource) {
        mMeasurementValueCache = measurementValueCache;
        mMeasurementSequenceCache = measurementSequenceCache;
        mDeviceDataCache = deviceDataCache;
        mMeasurementDataSource = measurementDataSource;
        mResultCache = resultCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Log.d(TAG, "executeUseCase: Start");

        // Checks run in this order and each returns a distinct code without touching the sequence,
        // so a rejected call leaves the saving flag unchanged.
        if (mMeasurementValueCache.isLiveMeasurementRunning()) {
            Log.d(TAG, "executeUseCase: still measuring. stop first to save.");
            getUseCaseCallback().onError(new Error(SAVE_LIVE_ERR));
            return;
        }
        if (mMeasurementSequenceCache.getActiveMeasurementSequence() == null) {
            Log.d(TAG, "executeUseCase: no active measurement to save current values.");
            getUseCaseCallback().onError(new Error(SAVE_NO_SEQ_ERR));
            return;
        }
        // Rejects a second execution while the first save is still pending, so the same sequence
        // is not written twice.
        if (mMeasurementSequenceCache.getActiveMeasurementSequence().isSaving()) {
            Log.d(TAG, "executeUseCase: Already saving,returning");
            getUseCaseCallback().onError(new Error(SAVE_IS_SAVING_ERR));
            return;
        }

        // Set before the asynchronous save; both save callbacks clear it, so after a failure the
        // user can retry.
        mMeasurementSequenceCache.getActiveMeasurementSequence().setIsSaving(true);


        mMeasurementDataSource.saveMeasurement(mMeasurementSequenceCache.getActiveMeasurementSequence(), new ForceMeterDataSource.SaveMeasurementCallback() {


            @Override
            public void onMeasurementSaved(final Long databaseId) {
                // The database id is stored on the active sequence, and every single measurement
                // is marked saved and not disposable.
                mMeasurementSequenceCache.getActiveMeasurementSequence().setDatabaseID(databaseId);
                for (SingleMeasurement singleMeasurement : mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements()) {
                    singleMeasurement.setIsSaved(true);
                    singleMeasurement.setIsDisposable(false);
                }
                mMeasurementSequenceCache.getActiveMeasurementSequence().setIsSaving(false);

                // Requested before the reload so its callback can set mResultWillBeShown before
                // the success response reads it.
                addToResultList(mMeasurementSequenceCache.getActiveMeasurementSequence());
                Log.d(TAG, "onMeasurementSaved: measurement sucessfully saved in database with " + mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size() + " measurements.");

                // The boxed id is unboxed once and reused both for the lookup and as the
                // response's result id.
                long id = databaseId;
                mMeasurementDataSource.getMeasurement(id, new ForceMeterDataSource.GetMeasurementCallback() {
                    @Override
                    public void onGetMeasurementLoaded(StoredSequence sequence) {
                        // The report is built from the sequence read back from the database rather
                        // than from the in-memory active sequence.
                        final ReportSinglePoint sm = new ReportSinglePoint(sequence);
                        getUseCaseCallback().onSuccess(new ResponseValue(sm, sequence, mResultWillBeShown, id));
                    }

                    @Override
                    public void onDataNotAvailable() {
                        // The save itself succeeded; only the reload failed, which is why this
                        // reports LOAD_DATABASE_ERR rather than SAVE_DATABASE_ERR.
                        CLog.e(TAG, new Throwable("Failed to open,the saved mReport"));
                        getUseCaseCallback().onError(new Error(LOAD_DATABASE_ERR));
                    }
                });
                // Called after the reload is requested, not inside its callbacks, so the next
                // sequence is prepared whether or not the reload succeeds.
                determineNextMeasurement();

            }

            @Override
            public void onMeasurementSaveFailed() {
                Log.d(TAG, "onMeasurementSaveFailed: Saving measurement to database failed.");
                // Clears the flag so a retry is accepted; the single measurements keep their
                // unsaved state.
                mMeasurementSequenceCache.getActiveMeasurementSequence().setIsSaving(false);
                getUseCaseCallback().onError(new Error(SAVE_DATABASE_ERR));
            }
        });


    }


    /**
     * Advances only when the active sequence has enough measurements and they are all saved.
     * Single mode then increments the block number, Inspection mode picks the next location, and
     * every mode gets a fresh active sequence. Otherwise it only logs both conditions.
     */
    private void determineNextMeasurement() {
        CLog.i(TAG, "getNextSingleMeasurement");
        if (mMeasurementSequenceCache.getActiveMeasurementSequence().hasEnoughMeasurements() && mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved()) {
            switch (mMeasurementSequenceCache.getMode()) {
                case Single:
                    MeasurementPreferenceCache.getInstance().increaseBlockNumber();
                    break;
                case Inspection:
                    handleStructuredMeasurement();
                    break;
                default:
                    break;
            }

            // Reads the current location after handleStructuredMeasurement may have changed it, so
            // the new sequence uses the next location with the same unit under test, the device
            // config and the operator.
            mMeasurementSequenceCache.createNewMeasurementSequence(mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest(), mMeasurementSequenceCache.getCurrentLocation(), mDeviceDataCache.getDevice().getConfig(), getCurrentOperator());
        } else {
            CLog.d(TAG, "Next measurement, no change hasEnoughMeasurements: " + mMeasurementSequenceCache.getActiveMeasurementSequence().hasEnoughMeasurements() + " SingleMeasurementsAreSaved: " + mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved());
        }

    }

    /**
     * Returns null when preferences are not loaded; otherwise looks the operator up by the stored
     * user id.
     */
    private User getCurrentOperator() {
        if (MeasurementPreferenceCache.getInstance().getPreferences() == null) {
            CLog.e(TAG, new Throwable("Tried to get User/Operator property from preferences, but they were not loaded"));
            return null;
        }
        return mMeasurementDataSource.getOperator(MeasurementPreferenceCache.getInstance().getPreferences().getUserId());
    }

    /**
     * Records the current location as finished first, then compares counts. Example: with 3
     * locations and 2 finished, finishing the third non-optional one gives 3 <= 3, so the list is
     * reset, the first required location is chosen and the block number increases. Otherwise the
     * next unfinished location is chosen, or the location stays unchanged when none is found.
     */
    private void handleStructuredMeasurement() {
        List<MeasurementLocation> allLocations = mMeasurementSequenceCache.getInspection().getAllMeasurementLocations();
        addOldToFinishedMeasurements();

        if (mMeasurementSequenceCache.getInspection().getAllMeasurementLocations().size() <= mMeasurementSequenceCache.getFinishedMeasurementLocations().size()) {
            mMeasurementSequenceCache.resetFinishedMeasurementLocations();
            // get(0) requires the inspection to have at least one required location.
            mMeasurementSequenceCache.setMeasurementLocation(mMeasurementSequenceCache.getInspection().getRequiredMeasurementLocations().get(0));
            MeasurementPreferenceCache.getInstance().increaseBlockNumber();
        } else {
            MeasurementLocation next = determineNextUnsaved(allLocations);
            if (next != null) {
                mMeasurementSequenceCache.setMeasurementLocation(next);
            }
        }
    }

    /**
     * Adds the current location only if it is not already listed and not optional, keeping the
     * finished list free of duplicates.
     */
    private void addOldToFinishedMeasurements() {

        boolean contains = false;
        for (MeasurementLocation l : mMeasurementSequenceCache.getFinishedMeasurementLocations()) {
            if (l.equals(mMeasurementSequenceCache.getCurrentLocation())) {
                contains = true;
                break;
            }
        }
        if (!contains && !mMeasurementSequenceCache.getCurrentLocation().isOptional()) {
            mMeasurementSequenceCache.addFinishedLocation(mMeasurementSequenceCache.getCurrentLocation());
        }
    }

    /**
     * Loads the point group matching the result cache's filter. On load it adds the group and
     * selects its first point, which needs at least one point. When nothing is available, the
     * result is marked as not shown.
     */
    private void addToResultList(ActiveSequence activeMeasurementSequence) {
        mMeasurementDataSource.getMeasurementPointForSequence(activeMeasurementSequence, mResultCache.getFilter(), new ForceMeterDataSource.LoadMeasurementPointCallback() {
            @Override
            public void onMeasurementPointLoaded(final InspectionGroup group) {
                mResultWillBeShown = true;
                mResultCache.addMeasurementToResults(group);
                mResultCache.setSelectedId(group.getPoints().get(0).getId());
            }

            @Override
            public void onNotAvailable() {
                Log.d(TAG, "New sequence is not added to result list as it is filtered out" +
                        "or database mResultId is  NULL");
                mResultWillBeShown = false;
            }
        });
    }


    /**
     * Finds the current location's index, defaulting to 0 when it is absent, then scans forward
     * from the following index and wraps round. It returns the first location not in the finished
     * list, or null when all are finished.
     */
    private MeasurementLocation determineNextUnsaved(List<MeasurementLocation> allLocations) {

        int currentLocationIndex = 0;
        for (int i = 0; i < allLocations.size(); i++) {
            if (mMeasurementSequenceCache.getCurrentLocation().equals(allLocations.get(i))) {
                currentLocationIndex = i;
                break;
            }
        }

        // walk forward from the current location, wrapping around to the start
        for (int i = 0; i < allLocations.size(); i++) {
            if (currentLocationIndex + 1 + i >= allLocations.size()) {
                // Shifts the base so the index wraps to the start. Example with size 4 and current
                // index 2: i=0 checks 3; i=1 gives 4, so the base becomes -2 and 0 is checked; i=2
                // checks 1; i=3 checks 2, the current location itself.
                currentLocationIndex = -1 - i;
            }

            MeasurementLocation check = allLocations.get(currentLocationIndex + 1 + i);
            boolean contains = false;
            for (MeasurementLocation l : mMeasurementSequenceCache.getFinishedMeasurementLocations()) {
                if (l.equals(check)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return check;
            }
        }

        return null;
    }


    /**
     * Carries no input; the use case works entirely from the injected caches.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {

    }

    /**
     * Bundles the report, the reloaded stored sequence, whether the result appears in the result
     * list, and the database id used as the result id.
     */
    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        private final ReportSinglePoint mReport;
        private final boolean mWillBeShown;
        private final long mResultId;
        private final StoredSequence mStoredSequence;

        public ResponseValue(ReportSinglePoint report, StoredSequence storedSequence, boolean willBeShown, long resultId) {
            mReport = report;
            mStoredSequence = storedSequence;
            mWillBeShown = willBeShown;
            mResultId = resultId;
        }

        public ReportSinglePoint getReport() {
            return mReport;
        }

        public long getResultId() {
            return mResultId;
        }

        public boolean isWillBeShown() {
            return mWillBeShown;
        }

        public StoredSequence getStoredSequence() {
            return mStoredSequence;
        }
    }

    /**
     * Carries one of the error code constants defined at the top of the use case.
     */
    public static class Error implements ExtendedUseCase.Error {
        private final String errorMessage;

        public Error(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
