/*
 * Connects the instruction view to the shared MeasurementSequenceCache singleton. start registers
 * as a cache observer and pulls the point list, the selection-enabled state, the current point and
 * the instruction; each cache callback repeats some or all of these refreshes. stop unregisters
 * again, and the running flag turns repeated start or stop calls into logged no-ops. Instructions
 * come from GetInstruction run on the use-case handler, while the user's point picks are written
 * back into the cache.
 */
package de.syretro.pinchpilotapp.measurement.instruction.view;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.instruction.domain.MeasurementInstruction;
import de.syretro.pinchpilotapp.measurement.instruction.domain.usecase.GetInstruction;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

public class MeasurementInstructionPresenter implements MeasurementInstructionContract.Presenter, MeasurementSequenceCacheObserver {

    private final String TAG = "MeasInstructPresenter";
    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final MeasurementInstructionContract.View mView;
    private final GetInstruction mGetInstructionUC;
    private MeasurementSequenceCache mMeasurementSequenceCache;
    /**
     * Guards start and stop so the presenter is registered with the cache at most once between
     * them.
     */
    private boolean mIsRunning;
    /**
     * Last location shown as selected, set by selectPoint or read from the active sequence;
     * infoRequested can only show details while it is non-null.
     */
    private MeasurementLocation mCurrentLocation;
    private List<MeasurementLocation> mLocationsList;

    public MeasurementInstructionPresenter(ExtendedUseCaseHandler useCaseHandler,
                                           MeasurementInstructionContract.View view,
                                           GetInstruction getInstructionUC) {
        mMeasurementSequenceCache = MeasurementSequenceCache.getInstance();
        mIsRunning = false;
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetInstructionUC = getInstructionUC;
        // The view's click listeners call the presenter directly, so it must have this reference
        // before any user action.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            // Registering before the reads lets cache changes from here on trigger the change
            // callbacks below.
            mMeasurementSequenceCache.register(this);
            getPointList();
            checkPointSelectionActive();
            getSelectedPoint();
            getInstructionInfo();
            setRunning(true);
        }
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
        } else {
            CLog.d(TAG, "stop: ");
            mMeasurementSequenceCache.unregister(this);
            setRunning(false);
        }
    }

    @Override
    public void infoRequested() {
        if (mCurrentLocation != null) {
            mView.showLocationDescription(mCurrentLocation);
        } else {
            CLog.i(TAG, "infoRequested: could not show location info because not set");
        }
    }

    @Override
    public void selectPoint(MeasurementLocation measurementLocation) {
        // Update cache
        mMeasurementSequenceCache.setMeasurementLocation(measurementLocation);
        mCurrentLocation = measurementLocation;

        mView.showSelectedPoint(mCurrentLocation);
    }

    @Override
    public void onMeasurementModeChanged() {
        // A mode change refreshes everything except the point list, which depends only on the
        // inspection.
        checkPointSelectionActive();
        getInstructionInfo();
        getSelectedPoint();
    }

    @Override
    public void onInspectionChanged() {
        // The point list is reloaded first so that the points selected afterwards can be found in
        // the view's adapter.
        getPointList();
        getInstructionInfo();
        checkPointSelectionActive();
        getSelectedPoint();
    }

    @Override
    public void onSequenceChanged() {
        getPointList();
        getInstructionInfo();
        checkPointSelectionActive();
        getSelectedPoint();
    }

    /**
     * Selection is enabled only before the first measurement, e.g. 0 single measurements enables
     * it and 1 disables it, so the location cannot change mid-sequence; with no active sequence it
     * stays enabled.
     */
    private void checkPointSelectionActive() {
        ActiveSequence activeSequence = mMeasurementSequenceCache.getActiveMeasurementSequence();
        if (activeSequence != null) {
            boolean enable = (mMeasurementSequenceCache.getActiveMeasurementSequence()
                    .getSingleMeasurements().size() == 0);
            mView.enablePointSelection(enable);
        }else {
            mView.enablePointSelection(true);
        }
    }

    private void getInstructionInfo() {

        // Null request values suffice because GetInstruction reads everything from the caches.
        mUseCaseHandler.execute(mGetInstructionUC, null, new UseCase.UseCaseCallback<GetInstruction.ResponseValue>() {
            @Override
            public void onSuccess(GetInstruction.ResponseValue value) {

                MeasurementInstruction currentInstructions = value.getInfo();

                // User-defined instructions hide the point dropdown, so only guideline
                // instructions also push the instruction's location as the selected point.
                if (value.getInfo().isUserDefinedInstruction()) {

                    mView.showUserDefinedInstruction(currentInstructions);

                } else {

                    mView.showGuidelineInstruction(value.getInfo());
                    mView.showSelectedPoint(value.getInfo().getLocation());

                }
            }

            @Override
            public void onError() {
                // Reached when the inspection, active sequence or unit is missing.
                mView.showNoData();
            }
        });
    }

    private void getPointList() {
        if (mMeasurementSequenceCache.getInspection() != null) {
            // The list holds all of the inspection's measurement locations, not only the required
            // ones.
            mLocationsList = mMeasurementSequenceCache.getInspection().getAllMeasurementLocations();
            mView.updatePointList(mLocationsList);
        } else {
            CLog.e(TAG, new Throwable("getPointList: No inspection set yet."));
        }
    }

    private void getSelectedPoint() {
        if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null) {
            // The selection follows the active sequence's location, replacing any earlier pick
            // held in the field.
            mCurrentLocation = mMeasurementSequenceCache.getActiveMeasurementSequence().getLocation();
            mView.showSelectedPoint(mCurrentLocation);
        } else {
            CLog.e(TAG, new Throwable("getSelectedPoint: No active measurement set yet."));
        }
    }

    private boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean isRunning) {
        this.mIsRunning = isRunning;
    }
}
