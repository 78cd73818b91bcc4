/*
 * Looks up a unit under test by a scanned code and, while the session still allows it, replaces
 * the active measurement sequence with a new one built for that unit. The data source lookup calls
 * back into an anonymous callback. There the sequence cache, device cache and singleton preference
 * cache supply the location, device config, block number and operator. A guideline chosen from the
 * inspection's guideline type builds the sequence when one is available; otherwise an
 * ActiveSequence is created directly. Preferences must be loaded before this runs, or the use case
 * reports an error.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Loads the unit under test for a scan code and builds a new active sequence for it.
 */
public class LoadUutFromScan extends UseCase<LoadUutFromScan.RequestValues, LoadUutFromScan.ResponseValue> {

    private static final String TAG = "LoadUutFromScanUC";

    /**
     * Shared session state: it holds the active sequence, finished locations, current location and
     * inspection that both the guard and the new sequence depend on.
     */
    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final DeviceDataCache mDeviceDataCache;
    private final ForceMeterDataSource mMeasurementDataSource;

    public LoadUutFromScan(final MeasurementSequenceCache measurementSequenceCache,
                           final DeviceDataCache deviceDataCache,
                           final ForceMeterDataSource measurementDataSource) {

        mMeasurementSequenceCache = measurementSequenceCache;
        mDeviceDataCache = deviceDataCache;
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // The scanned string goes to the data source unchanged, and an unknown code arrives in
        // onDataNotAvailable and ends as an error.
        mMeasurementDataSource.getMeasurementObjectByScanCode(requestValues.getScanResult(), new ForceMeterDataSource.GetMeasurementObjectCallback() {
            @Override
            public void onGetMeasurementObjectLoaded(UnitUnderTest measObject) {
                // A new sequence is built only when one already exists; with no active sequence
                // this callback skips straight to reporting success without changing anything.
                if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null) {

                    // Only possible while no single measurements and no finished locations exist
                    if (mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size() == 0 &&
                        mMeasurementSequenceCache.getFinishedMeasurementLocations().size() == 0) {
                        // measurement start should no longer be possible once one measurement was started
                        if (MeasurementPreferenceCache.getInstance().getPreferences() == null) {
                            // Block number and operator both come from the preferences, so without
                            // them no sequence can be built and the callback stops here.
                            getUseCaseCallback().onError();
                            return;
                        }
                        // If a guideline is available yet
                        if (getCurrentGuideline() != null) {
                            // The guideline builds the sequence, so its own rules shape it. The
                            // preferences are loaded at this point.
                            mMeasurementSequenceCache.setActiveMeasurementSequence(
                                getCurrentGuideline().constructSequence(
                                    measObject,
                                    mMeasurementSequenceCache.getCurrentLocation(),
                                    mDeviceDataCache.getDevice().getConfig(),
                                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(),
                                    getCurrentOperator()));
                        } else {
                            // Without a guideline the sequence is built directly from the same
                            // unit, location, device config, block number and operator as the
                            // guideline path.
                            mMeasurementSequenceCache.setActiveMeasurementSequence(
                                    new ActiveSequence(measObject,
                                        mMeasurementSequenceCache.getCurrentLocation(),
                                        mDeviceDataCache.getDevice().getConfig(),
                                        MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(),
                                        getCurrentOperator(),
                                        getCurrentGuideline()));                        }

                    } else {
                        // Once a single measurement or finished location exists, the unit may not
                        // change here; the attempt is only logged and the flow still falls through
                        // to onSuccess.
                        CLog.e(TAG, new Throwable("Could not change measurement object for currently running" + "sequence/"));
                    }
                }

                // Success carries no payload, and callers read the resulting sequence from the
                // sequence cache.
                getUseCaseCallback().onSuccess(null);
            }

            @Override
            public void onDataNotAvailable() {
                getUseCaseCallback().onError();
            }
        });
    }


    /**
     * UserDefined inspections get a new UserDefinedMeasurement built from the current preferences
     * on every call, and every other type is resolved through GuidelineFactory. executeUseCase
     * checks the result for null. getInspection() must be non-null, because its guideline type is
     * read without a check.
     */
    private AbstractGuideline getCurrentGuideline() {
        if (mMeasurementSequenceCache.getInspection().getMeasurementGuideline().equals(GuidelineType.UserDefined)) {
            return new UserDefinedMeasurement(MeasurementPreferenceCache.getInstance().getPreferences());
        } else {
            return GuidelineFactory.getGuideline(mMeasurementSequenceCache.getInspection().getMeasurementGuideline());
        }
    }

    /**
     * Resolves the operator from the user id stored in the preferences, or logs and returns null
     * when the preferences are missing; executeUseCase has already checked for that before
     * calling.
     */
    private User getCurrentOperator() {
        if (MeasurementPreferenceCache.getInstance().getPreferences() == null) {
            CLog.e(TAG, new Throwable("Tried to get User/Operator property from preferences, but they were not " +
                "loaded"));
            return null;
        } else {
            return mMeasurementDataSource.getOperator(MeasurementPreferenceCache.getInstance().getPreferences().getUserId());
        }
    }


    public static class RequestValues implements UseCase.RequestValues {

        /**
         * Raw scanned code, passed unchanged to getMeasurementObjectByScanCode.
         */
        private final String mScanResult;

        public RequestValues(final String scanResult) {
            mScanResult = scanResult;
        }

        String getScanResult() {
            return mScanResult;
        }
    }

    /**
     * Empty; success is reported with null instead of an instance.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
    }

}
