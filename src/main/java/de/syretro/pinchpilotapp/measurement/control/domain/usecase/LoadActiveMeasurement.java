/*
 * Prepares the active measurement sequence in MeasurementSequenceCache when none exists, either
 * resuming an open inspection or falling back to a quick measurement. executeUseCase asks
 * ForceMeterDataSource for the locations measured under the current block number. If locations
 * arrive with an active inspection, the cache switches to Inspection mode, records finished
 * locations and gets a sequence at the next unfinished location; otherwise it switches to Single
 * mode and getQuickMeasurementObject builds the sequence. Every sequence is built by
 * getCurrentGuideline().constructSequence with the device config, block number and
 * getCurrentOperator, so the cache's inspection must be set before each such call.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

public class LoadActiveMeasurement extends UseCase<LoadActiveMeasurement.RequestValues, LoadActiveMeasurement.ResponseValue> {

    private static final String TAG = "LoadLocationsUC";

    /**
     * The sequence cache is the shared state this use case writes: mode, inspection, finished
     * locations and the active sequence.
     */
    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final DeviceDataCache mDeviceDataCache;
    private final MeasurementPreferenceCache mPrefCache;
    private final ForceMeterDataSource mMeasurementDataSource;

    public LoadActiveMeasurement(MeasurementSequenceCache measurementSequenceCache,
                                 DeviceDataCache deviceDataCache,
                                 ForceMeterDataSource measurementDataSource,
                                 MeasurementPreferenceCache prefCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
        mDeviceDataCache = deviceDataCache;
        mPrefCache = prefCache;
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // Loading only happens when no sequence is active, so an existing sequence is never
        // replaced by running this use case again.
        if (mMeasurementSequenceCache.getActiveMeasurementSequence() == null) {

            // The block number from the preferences selects which previously measured locations
            // and which inspection the data source returns.
            mMeasurementDataSource.getMeasuredLocations(MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(),
                    new ForceMeterDataSource.LoadMeasuredLocationsCallback() {

                        @Override
                        public void onLocationsLoaded(List<MeasurementLocation> locations, Inspection inspection, UnitUnderTest uut) {
                            Log.d(TAG, "Mode inspection");
                            mMeasurementSequenceCache.setMode(MeasurementMode.Inspection);

                            // An inactive inspection is not stored in the cache; the quick
                            // measurement path then builds the sequence from whatever inspection
                            // getQuickMeasurementObject sets.
                            if (!inspection.getActive()) {
                                //inspection is closed

                                CLog.e(TAG, new Throwable("Tried to load inactive inspection"));
                                // A closed inspection moves on to the next block number and falls
                                // back to a quick measurement.
                                MeasurementPreferenceCache.getInstance().getPreferences().increaseBlockNumber();
                                mMeasurementSequenceCache.setMode(MeasurementMode.Single);
                                getQuickMeasurementObject();
                                // onSuccess follows right after getQuickMeasurementObject returns,
                                // so whether the new sequence is already in the cache depends on
                                // when the data source runs its callbacks.
                                getUseCaseCallback().onSuccess(new ResponseValue());
                                return;
                            }
                            // The inspection has to be in the cache before getCurrentGuideline
                            // runs below, because that method reads its guideline type.
                            mMeasurementSequenceCache.setInspection(inspection);

                            //add all previously saved and completed measurements to the completed list
                            for (MeasurementLocation l : locations) {
                                // Optional locations are left out of the finished list, so
                                // determineNextUnsaved can still pick them.
                                if (!l.isOptional()) //optional measurements will be repeated
                                {
                                    mMeasurementSequenceCache.addFinishedLocation(l);
                                }
                            }

                            //initial sequence at the first location
                            mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(uut,
                                    locations.get(0),
                                    mDeviceDataCache.getDevice().getConfig(),
                                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));

                            //set current location
                            MeasurementLocation currentLoc = determineNextUnsaved(inspection.getAllMeasurementLocations());

                            // A null result means every location of the inspection is already
                            // finished, so the sequence restarts at the first loaded location.
                            if (currentLoc == null) {
                                currentLoc = locations.get(0);
                            }

                            // The sequence is rebuilt at the chosen location, replacing the
                            // temporary one built at the first location.
                            mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(uut, currentLoc, mDeviceDataCache.getDevice().getConfig(),
                                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));

                            getUseCaseCallback().onSuccess(new ResponseValue());
                        }

                        @Override
                        public void onNoLocationsAvailable() {
                            Log.d(TAG, "Mode Guideline");
                            mMeasurementSequenceCache.setMode(MeasurementMode.Single);
                            getQuickMeasurementObject();
                            getUseCaseCallback().onSuccess(new ResponseValue());
                        }
                    });

        } else {
            Log.d(TAG, "Do nothing, active sequence already available");

            // Callers get a null response in this branch, not an empty ResponseValue, and must
            // handle both.
            getUseCaseCallback().onSuccess(null);
        }
    }

    /**
     * Searches the inspection's locations in a circle, starting just after the cache's current
     * location, and returns the first one not in the finished list, or null when all are finished.
     */
    private MeasurementLocation determineNextUnsaved(List<MeasurementLocation> locations) {
        int cur;

        //set current pos
        for (cur = 0; cur < locations.size(); cur++) {
            // Matching uses equals, so the position found is the first location equal to the
            // current one.
            if (mMeasurementSequenceCache.getCurrentLocation().equals(locations.get(cur))) {
                break;
            }
        }

        //current location not in the list: start at the beginning
        if (cur >= locations.size()) {
            // When the current location is not in the list, the search starts after index 0 and
            // checks index 0 last.
            cur = 0;
        }

        for (int i = 0; i < locations.size(); i++) {

            //repeat from start of the list if necessary
            cur = cur + 1 + i >= locations.size() ? -1 - i : cur;

            MeasurementLocation loc = locations.get(cur + 1 + i);

            boolean erg = false;
            // Finished locations are compared with equals, one linear pass for each candidate.
            for (MeasurementLocation m : mMeasurementSequenceCache.getFinishedMeasurementLocations()) {
                if (m.equals(loc)) {
                    erg = true;
                    break;
                }
            }

            if (!erg) {
                return loc;
            }
        }
        return null;
    }

    /**
     * Builds a quick-measurement sequence: the data source supplies the unit under test, then the
     * inspection is loaded by id 1 when there are no preferences, or by matching the last
     * inspection stored in the preferences.
     */
    private void getQuickMeasurementObject() {
        mMeasurementDataSource.getQuickMeasurement(new ForceMeterDataSource.GetMeasurementObjectCallback() {
            @Override
            public void onGetMeasurementObjectLoaded(final UnitUnderTest uut) {
                if (mPrefCache.getPreferences() == null) {

                    mMeasurementDataSource.getInspection(1L, new ForceMeterDataSource.LoadInspectionCallback() {
                        @Override
                        public void onInspectionLoaded(Inspection inspection) {
                            mMeasurementSequenceCache.setInspection(inspection);
                            mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(
                                    uut, inspection.getAllMeasurementLocations().get(0),
                                    mDeviceDataCache.getDevice().getConfig(),
                                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));
                        }

                        @Override
                        public void onLoadingFailed() {
                            CLog.e(TAG, new Throwable("Quick Measurement not available"));
                            mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(
                                    mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest(), new MeasurementLocation("", "", null, null, Double.NaN, true),
                                    mDeviceDataCache.getDevice().getConfig(),
                                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));
                        }
                    });
                } else {
                    Log.d(TAG, "Loaded inspection from preference:" + mPrefCache.getPreferences().getLastInspection().toPreference());
                    mMeasurementDataSource.getInspections(new ForceMeterDataSource.LoadInspectionsCallback() {
                        @Override
                        public void onInspectionLoaded(List<Inspection> inspectionList) {
                            // There is no break, so when several inspections equal the stored one
                            // the last match wins, and when none match neither the inspection nor
                            // the sequence is changed.
                            for (Inspection i : inspectionList) {
                                if (i.equals(mPrefCache.getPreferences().getLastInspection())) {
                                    mMeasurementSequenceCache.setInspection(i);
                                    mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(
                                            uut, i.getAllMeasurementLocations().get(0),
                                            mDeviceDataCache.getDevice().getConfig(),
                                            MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));
                                }
                            }
                        }

                        @Override
                        public void onLoadingFailed() {
                            CLog.e(TAG, new Throwable("Quick Measurement not available"));

                            // The unit under test from the current sequence is reused when there
                            // is one; otherwise a new unit with the default closure is used. The
                            // placeholder location has empty strings, NaN and a true flag.
                            UnitUnderTest u = mMeasurementSequenceCache.getActiveMeasurementSequence() != null ? mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest() : new UnitUnderTest(Closure.DEFAULT_CLOSURE);

                            mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(
                                    u, new MeasurementLocation("", "", null, null, Double.NaN, true),
                                    mDeviceDataCache.getDevice().getConfig(),
                                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));
                        }
                    });
                }
            }

            @Override
            public void onDataNotAvailable() {
                // The same fallback applies when no quick-measurement unit is available: keep the
                // existing unit or create a default-closure unit and build at a placeholder
                // location.
                UnitUnderTest u = mMeasurementSequenceCache.getActiveMeasurementSequence() != null ? mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest() : new UnitUnderTest(Closure.DEFAULT_CLOSURE);

                mMeasurementSequenceCache.setActiveMeasurementSequence(getCurrentGuideline().constructSequence(
                        u, new MeasurementLocation("", "", null, null, Double.NaN, true),
                        mDeviceDataCache.getDevice().getConfig(),
                        MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(), getCurrentOperator()));
            }
        });
    }

    /**
     * Requires the cache's inspection to be set. User-defined guidelines are built from the
     * current preferences, and every other type comes from GuidelineFactory.
     */
    private AbstractGuideline getCurrentGuideline() {

        if (mMeasurementSequenceCache.getInspection().getMeasurementGuideline().equals(GuidelineType.UserDefined))
            return new UserDefinedMeasurement(MeasurementPreferenceCache.getInstance().getPreferences());
        else
            return GuidelineFactory.getGuideline(mMeasurementSequenceCache.getInspection().getMeasurementGuideline());
    }

    /**
     * Returns null and logs an error when the preferences are not loaded, so constructSequence may
     * receive a null operator. Otherwise the operator is looked up by the user id stored in the
     * preferences.
     */
    private User getCurrentOperator() {
        if (MeasurementPreferenceCache.getInstance().getPreferences() == null) {
            CLog.e(TAG, new Throwable("Tried to get User/Operator property from preferences, but they were not loaded"));
            return null;
        }

        return mMeasurementDataSource.getOperator(MeasurementPreferenceCache.getInstance().getPreferences().getUserId());
    }

    static class RequestValues implements UseCase.RequestValues {
    }

    /**
     * Carries no data; success itself is the result, and the sequence is read from the cache.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
