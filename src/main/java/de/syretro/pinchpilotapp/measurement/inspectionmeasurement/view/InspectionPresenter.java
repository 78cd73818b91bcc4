/*
 * Drives the inspection screen by running use cases through the handler and turning their
 * callbacks into View calls, while also observing the measurement-sequence and device caches.
 * start registers with both cache singletons and then loads UUTs, inspections, inspection state
 * and mode; stop unregisters, and a running flag turns a repeated start or stop into a no-op. A
 * selection or scan request refused because an inspection is unfinished opens a finish dialog.
 * Confirming it runs FinishActiveSequence in Inspection mode and then repeats the original
 * request. Cache notifications refresh the mode, the selected inspection, the active sequence and
 * the cancel-button state.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCacheObserver;
import de.syretro.pinchpilotapp.device.domain.models.Device;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.usecase.SetMeasurementMode;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.CancelFinishRequest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.FinishActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.GetInspectionState;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.GetInspections;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.GetUUTs;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.OpenScan;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.SelectInspection;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.SelectUUT;
import de.syretro.pinchpilotapp.utilities.CLog;

public class InspectionPresenter implements InspectionContract.Presenter, MeasurementSequenceCacheObserver, DeviceDataCacheObserver {

    private final String TAG = "InspectionPresenter";
    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final GetInspections mGetInspectionsUC;
    private final GetUUTs mGetUUtsUC;
    private final SelectInspection mSelectInspection;
    private final SelectUUT mSelectUUTUC;
    private final GetInspectionState mInspectionStateUC;
    private final FinishActiveSequence mFinishActiveSequenceUC;
    private final CancelFinishRequest mCancelFinishReqUC;
    private final SetMeasurementMode mSetMeasurementModeUC;
    private final OpenScan mOpenScanUC;
    /**
     * Taken from the singleton in the constructor rather than injected; this presenter is
     * registered with it only between start and stop.
     */
    private MeasurementSequenceCache mMeasurementSequenceCache;
    private final InspectionContract.View mView;
    private DeviceDataCache mDeviceDataCache;
    /**
     * Replaced by the cache's device on every device-state change; the placeholder built in the
     * constructor is not read before that.
     */
    private Device mDevice;
    /**
     * Guards start and stop so cache registration happens at most once per start/stop pair.
     */
    private boolean mIsRunning;

    public InspectionPresenter(ExtendedUseCaseHandler useCaseHandler,
                               InspectionContract.View inspectionsView,
                               SetMeasurementMode setMeasurementModeUC,
                               GetUUTs getUUTsUC,
                               GetInspections getInspectionsUC,
                               SelectUUT selectUUTsUC,
                               SelectInspection selectInspectionUC,
                               OpenScan openScanUC,
                               GetInspectionState getInspectionStateUC,
                               FinishActiveSequence finishActiveSequenceUC,
                               CancelFinishRequest cancelFinishReqUC) {

        mMeasurementSequenceCache = MeasurementSequenceCache.getInstance();
        mDeviceDataCache = DeviceDataCache.getInstance();
        mDevice = new Device();

        mIsRunning = false;

        mUseCaseHandler = useCaseHandler;
        mGetInspectionsUC = getInspectionsUC;
        mGetUUtsUC = getUUTsUC;
        mSelectInspection = selectInspectionUC;
        mSelectUUTUC = selectUUTsUC;
        mInspectionStateUC = getInspectionStateUC;
        mFinishActiveSequenceUC = finishActiveSequenceUC;
        mCancelFinishReqUC = cancelFinishReqUC;
        mSetMeasurementModeUC = setMeasurementModeUC;
        mOpenScanUC = openScanUC;
        mView = inspectionsView;

        // All fields are assigned before this call, so the presenter is fully initialised if the
        // view calls back right away.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // A second start without a stop returns here, which avoids registering twice with the
        // caches and loading everything again.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
            return;
        }
        CLog.d(TAG, "start: ");
        mMeasurementSequenceCache.register(this);
        mDeviceDataCache.register(this);

        // Each load pushes its result to the view from its own callback; getMode is the exception
        // and reads the cache directly instead of running a use case.
        getUUTs();
        getAvailableInspections();
        getInspectionState();
        getMode();

        // The running flag is set last, after registration and the loads have been issued.
        setRunning(true);
    }

    @Override
    public void stop() {
        // Without a prior start nothing is registered, so there is nothing to unregister.
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
            return;
        }
        CLog.d(TAG, "Stop presenter");
        mMeasurementSequenceCache.unregister(this);
        mDeviceDataCache.unregister(this);

        setRunning(false);
    }

    @Override
    public void openScan() {
        // Runs with no request values, and success needs no view update. Any error is answered
        // with the finish-inspection dialog, whose confirmation goes through
        // finishInspectionOpenScan.
        mUseCaseHandler.execute(mOpenScanUC, null, new ExtendedUseCase.UseCaseCallback<OpenScan.ResponseValue, OpenScan.Error>() {
            @Override
            public void onSuccess(OpenScan.ResponseValue response) {
                /* empty */
            }

            @Override
            public void onError(OpenScan.Error error) {
                CLog.e(TAG, new Throwable("Failed to open add activity"));
                mView.showFinishInspectionDialogForOpenScan();
            }
        });
    }

    @Override
    public void setSelectedInspection(final Inspection inspection) {

        // Success updates nothing here; the displayed inspection changes only through
        // getAvailableInspections, loadActiveMeasurement or onInspectionChanged.
        mUseCaseHandler.execute(mSelectInspection, new SelectInspection.RequestValues(inspection), new ExtendedUseCase.UseCaseCallback<SelectInspection.ResponseValue, SelectInspection.Error>() {

            @Override
            public void onSuccess(SelectInspection.ResponseValue response) {
                /* empty */
            }

            @Override
            public void onError(SelectInspection.Error error) {
                // Only UNFINISHED_INSPECTION_ERROR reaches the user, and every other code is
                // dropped. The captured inspection goes to the dialog so that
                // finishInspectionSetInspection can retry the same one.
                switch (error.getErrorCode()) {
                    case UNFINISHED_INSPECTION_ERROR:
                        mView.showFinishInspectionDialogForSetInspection(inspection);
                        break;
                    default:
                        break;
                }
            }
        });


    }

    @Override
    public void setSelectedUUT(final UnitUnderTest unitUnderTest) {

        // This callback carries no error code, so any failure shows the finish-inspection dialog
        // for this UUT. Success shows the UUT returned by the use case rather than the argument.
        mUseCaseHandler.execute(mSelectUUTUC, new SelectUUT.RequestValues(unitUnderTest), new UseCase.UseCaseCallback<SelectUUT.ResponseValue>() {
            @Override
            public void onSuccess(SelectUUT.ResponseValue response) {
                mView.showSelectedUut(response.getUnitUnderTest());
            }

            @Override
            public void onError() {
                mView.showFinishInspectionDialogForSetUUT(unitUnderTest);
            }
        });
    }

    @Override
    public void finishCancelRequest() {
        requestCancelFinishInspection();
    }

    private void requestCancelFinishInspection() {
        // The answer decides the dialog: LiveNotCancelable shows the not-possible notice and
        // PermitDataLoss shows the cancel confirmation. Other answers and errors show nothing.
        mUseCaseHandler.execute(mCancelFinishReqUC, null, new UseCase.UseCaseCallback<CancelFinishRequest.ResponseValue>() {

            @Override
            public void onSuccess(CancelFinishRequest.ResponseValue response) {
                switch (response.getAnswer()) {
                    case LiveNotCancelable:
                        mView.showNotPossibleWhileRunning();
                        break;
                    case PermitDataLoss:
                        mView.showCancelDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError() {
                /* empty */
            }
        });
    }

    @Override
    public void finishInspectionOpenScan() {
        // Finishes the active sequence in Inspection mode and only then calls openScan again. If
        // openScan fails once more, its error path reopens the finish dialog; a failure of the
        // finish step shows nothing.
        mUseCaseHandler.execute(mFinishActiveSequenceUC,
                new FinishActiveSequence.RequestValues(MeasurementMode.Inspection),
                new UseCase.UseCaseCallback<FinishActiveSequence.ResponseValue>() {
                    @Override
                    public void onSuccess(FinishActiveSequence.ResponseValue response) {
                        openScan();
                    }

                    @Override
                    public void onError() {
                        /* empty */
                    }
                });
    }

    @Override
    public void finishInspectionSetUUt(final UnitUnderTest uut) {
        // After the sequence is finished, setSelectedUUT runs again with the captured UUT; if that
        // still fails, its error path shows the dialog for the same UUT.
        mUseCaseHandler.execute(mFinishActiveSequenceUC,
                new FinishActiveSequence.RequestValues(MeasurementMode.Inspection),
                new UseCase.UseCaseCallback<FinishActiveSequence.ResponseValue>() {
                    @Override
                    public void onSuccess(FinishActiveSequence.ResponseValue response) {
                        setSelectedUUT(uut);
                    }

                    @Override
                    public void onError() {
                        /* empty */
                    }
                });
    }

    @Override
    public void finishInspectionSetInspection(final Inspection inspection) {
        // Retries setSelectedInspection once finishing succeeds; if SelectInspection still reports
        // an unfinished inspection, the dialog appears again.
        mUseCaseHandler.execute(mFinishActiveSequenceUC,
                new FinishActiveSequence.RequestValues(MeasurementMode.Inspection),
                new UseCase.UseCaseCallback<FinishActiveSequence.ResponseValue>() {
                    @Override
                    public void onSuccess(FinishActiveSequence.ResponseValue response) {
                        setSelectedInspection(inspection);
                    }

                    @Override
                    public void onError() {
                        /* empty */
                    }
                });
    }

    private void getUUTs() {
        mUseCaseHandler.execute(mGetUUtsUC, null, new UseCase.UseCaseCallback<GetUUTs.ResponseValue>() {
            @Override
            public void onSuccess(GetUUTs.ResponseValue response) {
                // The list is always shown, but showSelectedUut is called only when the response
                // carries a UUT.
                mView.showAvailableUUTs(response.getObjects());
                if (response.getUut() != null) {
                    mView.showSelectedUut(response.getUut());
                }
            }

            @Override
            public void onError() {
                /* empty */
            }
        });
    }

    @Override
    public void finishInspectionDismissed() {
        // Re-shows the UUT and inspection of the active sequence, if both are known.
        loadActiveMeasurement();
    }

    @Override
    public void setModeSingle(boolean isChecked) {
        // The callbacks below do nothing, so the view's mode changes only through getMode, which
        // runs at start and on onMeasurementModeChanged.
        final MeasurementMode measurementMode = isChecked ?
                MeasurementMode.Single:
                MeasurementMode.Inspection;
        mUseCaseHandler.execute(mSetMeasurementModeUC, new SetMeasurementMode.RequestValues(measurementMode), new UseCase.UseCaseCallback<SetMeasurementMode.ResponseValue>() {
            @Override
            public void onSuccess(SetMeasurementMode.ResponseValue response) {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void dismissActive() {
        // Finishes the active sequence in Single mode, unlike the finish-dialog paths, which use
        // Inspection. Any error is reported as not possible while running.
        mUseCaseHandler.execute(mFinishActiveSequenceUC,
                new FinishActiveSequence.RequestValues(MeasurementMode.Single),
                new UseCase.UseCaseCallback<FinishActiveSequence.ResponseValue>() {
                    @Override
                    public void onSuccess(FinishActiveSequence.ResponseValue response) {
                        /* empty */
                    }

                    @Override
                    public void onError() {
                        mView.showNotPossibleWhileRunning();
                    }
                });
    }

    private void getAvailableInspections() {
        // The true flag is passed unchanged into the request. The selected inspection is shown
        // only when it is non-null.
        mUseCaseHandler.execute(mGetInspectionsUC, new GetInspections.RequestValues(true), new UseCase.UseCaseCallback<GetInspections.ResponseValue>() {
            @Override
            public void onSuccess(GetInspections.ResponseValue response) {
                mView.showAvailableInspections(response.getInspections());
                if (response.getSelected() != null) {
                    mView.showSelectedInspection(response.getSelected());
                }
            }

            @Override
            public void onError() {
                /* empty */
            }
        });
    }

    private void getInspectionState() {
        mUseCaseHandler.execute(mInspectionStateUC, null, new UseCase.UseCaseCallback<GetInspectionState.ResponseValue>() {
            @Override
            public void onSuccess(GetInspectionState.ResponseValue response) {
                // Three outcomes: no active inspection enables selection and passes false, true;
                // an active, complete inspection disables selection and passes true, true; an
                // active, incomplete inspection disables selection and passes true, false.
                if (response.isInspectionActive()) {
                    mView.setSelectionEnabled(false);
                    if (response.isInspectionComplete()) {
                        mView.updateCancelButton(true, true);
                    } else {
                        mView.updateCancelButton(true, false);
                    }
                } else {
                    mView.setSelectionEnabled(true);
                    mView.updateCancelButton(false, true);
                }
            }

            @Override
            public void onError() {
                /* empty */
            }
        });
    }

    private void getMode() {
        mView.updateMode(mMeasurementSequenceCache.getMode());
    }

    private void loadActiveMeasurement() {
        // The view is updated only when the active sequence, its UUT and the cache's inspection
        // are all non-null; in any other case nothing is shown.
        ActiveSequence ams = mMeasurementSequenceCache.getActiveMeasurementSequence();
        Inspection inspection = mMeasurementSequenceCache.getInspection();
        if ( ams != null) {
            UnitUnderTest uut = mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest();
            if (inspection != null && uut != null) {
                mView.showSelectedUut(uut);
                mView.showSelectedInspection(inspection);
            }
        }
    }

    @Override
    public void onMeasurementModeChanged() {
        getMode();
    }

    @Override
    public void onInspectionChanged() {
        // No null check is made here, unlike in getAvailableInspections and loadActiveMeasurement.
        mView.showSelectedInspection(mMeasurementSequenceCache.getInspection());
    }

    @Override
    public void onSequenceChanged() {
        // A sequence change can alter both the selected UUT and inspection and the selection and
        // cancel-button state, so both are refreshed.
        loadActiveMeasurement();
        getInspectionState();
    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void onDeviceStateChanged() {
        // Takes the device from the cache on every state change. With a config present and the
        // state Measuring, neither branch below runs and the inspection list is kept.
        mDevice = mDeviceDataCache.getDevice();
        if (mDevice.getConfig() == null) {
            // no device config yet: load the inspections anyway
            getAvailableInspections();
            return;
        }
        if (mDevice.getState() != DeviceState.Measuring) {
            // inspections are only reloaded while the device is not measuring
            getAvailableInspections();
            return;
        }
    }

    @Override
    public  boolean isRunning() {return mIsRunning;}

    private void setRunning(boolean running) {
        mIsRunning = running;
    }
}
