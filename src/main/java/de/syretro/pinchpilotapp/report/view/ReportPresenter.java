/*
 * Drives the report screen: it decides between a live view and a rendered PDF report, and it turns
 * picture, signature and recreate requests into use-case runs. start registers the presenter with
 * the default EventBus and the MeasurementValueCache, then calls refresh; stop undoes both
 * registrations, and the mIsRunning flag turns a repeated start or stop into a logged no-op.
 * refresh asks GetMeasurementIsRunning whether any measurement is active, and it loads the report
 * for ResultCache's selected id only when none is. While a picture, signature or recreate request
 * is in flight, mProcessingInput holds loadPDFReport in the loading state instead of fetching a
 * report. Every use case runs through the shared ExtendedUseCaseHandler and reports back through
 * callbacks.
 */
package de.syretro.pinchpilotapp.report.view;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCacheObserver;
import de.syretro.pinchpilotapp.report.domain.AddSignatureEvent;
import de.syretro.pinchpilotapp.report.domain.ReportUpdatedEvent;
import de.syretro.pinchpilotapp.report.domain.TakePictureEvent;
import de.syretro.pinchpilotapp.report.domain.usecase.AddPictureToReport;
import de.syretro.pinchpilotapp.report.domain.usecase.CreatePDF;
import de.syretro.pinchpilotapp.report.domain.usecase.GetMeasurementIsRunning;
import de.syretro.pinchpilotapp.report.domain.usecase.LoadRenderedReport;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.domain.event.ChosenResultChangedEvent;
import de.syretro.pinchpilotapp.utilities.CLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportPresenter implements ReportContract.Presenter, MeasurementValueCacheObserver {
    private static final String TAG = "ReportPresenter";
    private final ReportContract.View mView;
    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final LoadRenderedReport mLoadReportUC;
    private final AddPictureToReport mAddPictureUC;
    private final CreatePDF mCreatePDFUC;
    private final GetMeasurementIsRunning mMeasurementIsRunningUC;
    /**
     * Set while a picture, signature or recreate request is in flight; each callback on those
     * paths clears it, on success and on error alike.
     */
    private boolean mProcessingInput = false;
    /**
     * Guards start and stop against being applied twice, so the EventBus and cache registrations
     * happen at most once per start/stop pair.
     */
    private boolean mIsRunning = false;


    public ReportPresenter(ExtendedUseCaseHandler useCaseHandler,
                    LoadRenderedReport loadReportUC,
                    GetMeasurementIsRunning measurementIsRunningUC,
                    AddPictureToReport addPictureToReport,
                    CreatePDF createPDF,
                    ReportContract.View view) {
        mUseCaseHandler = useCaseHandler;
        mLoadReportUC = loadReportUC;
        mAddPictureUC = addPictureToReport;
        mCreatePDFUC = createPDF;
        mMeasurementIsRunningUC = measurementIsRunningUC;
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        if (isRunning()) {
            CLog.i(TAG,
                    "start: presenter already running; not started");
            return;
        }
        CLog.d(TAG,
                "start: ");
        EventBus.getDefault().register(this);
        MeasurementValueCache.getInstance().register(this);
        // refresh runs before mIsRunning turns true, so a running-state callback that arrives in
        // this window is skipped by onRunningStateChanged; refresh itself does not check the flag.
        refresh();
        setRunning(true);
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG,
                    "stop: presenter not running; cannot stop");
            return;
        }
        CLog.d(TAG,
                "stop: ");
        EventBus.getDefault().unregister(this);
        MeasurementValueCache.getInstance().unregister(this);
        setRunning(false);
    }

    private void refresh() {
        // Passes null request values; the report loads only when neither a single nor a serial
        // measurement is running, so isRunning=false with isSerialMeasurementRunning=true still
        // shows the live view.
        mUseCaseHandler.execute(
                mMeasurementIsRunningUC,
                null,
                new UseCase.UseCaseCallback<GetMeasurementIsRunning.ResponseValue>() {
                    @Override
                    public void onSuccess(GetMeasurementIsRunning.ResponseValue response) {
                        if (!response.isRunning() && !response.isSerialMeasurementRunning()) {
                            CLog.d(TAG,
                                    "Refresh, success: Load PDF-Report");
                            loadPDFReport();
                        } else {
                            mView.showLiveView();
                        }
                    }

                    @Override
                    public void onError() {
                        mView.showNoReportAvailable();
                    }
                });
    }

    private void loadPDFReport() {
        // Loading is shown before the processing check, so a call made during input processing
        // still switches the view to loading and leaves it there until a later call loads the
        // report.
        mView.showReportLoading();
        if (mProcessingInput) {
            CLog.d(TAG,
                    "loadPDFReport: Already processing input, so continue show loading.");
            return;
        }
        // The id is null while ResultCache has no inspection groups, and it is passed to
        // LoadRenderedReport unchanged.
        Long id = ResultCache.getInstance().getSelectedId();

        mUseCaseHandler.execute(mLoadReportUC,
                new LoadRenderedReport.RequestValues(id),
                new ExtendedUseCase.UseCaseCallback<LoadRenderedReport.ResponseValue, LoadRenderedReport.Error>() {
                    @Override
                    public void onSuccess(LoadRenderedReport.ResponseValue response) {
                        CLog.d(TAG,
                                "onSuccess: Report available at: " + response.getPath());
                        mView.refreshReportView(response.getPath());
                    }

                    @Override
                    public void onError(LoadRenderedReport.Error error) {
                        CLog.d(TAG,
                                "Report not available because:" + error.getErrorType().toString());
                        // The working error type keeps the loading state; every other error type
                        // shows that no report is available.
                        switch (error.getErrorType()) {
                            case working:
                                mView.showReportLoading();
                                break;
                            default:
                                mView.showNoReportAvailable();
                                break;
                        }
                    }
                });
    }

    @Override
    public void savePictureForReport(String pictureInformation, long id) {
        // Raised before the use case runs, so a ReportUpdatedEvent that arrives meanwhile only
        // shows loading instead of starting a report load.
        mProcessingInput = true;
        mUseCaseHandler.execute(mAddPictureUC,
                new AddPictureToReport.RequestValues(id, pictureInformation),
                new ExtendedUseCase.UseCaseCallback<AddPictureToReport.ResponseValue, AddPictureToReport.Error>() {
                    @Override
                    public void onSuccess(AddPictureToReport.ResponseValue response) {
                        // The flag is cleared before the PDF is recreated, so report loads
                        // triggered during creation go ahead; creation uses the same id and no
                        // signature path.
                        mProcessingInput = false;
                        mView.showReportLoading();
                        recreatePDFForMeasurement(id, null);
                    }

                    @Override
                    public void onError(AddPictureToReport.Error error) {
                        CLog.e(TAG,
                                new Throwable("Failed to add pictures"));
                        mProcessingInput = false;
                        // After a failed picture add, refresh decides again between the live view
                        // and the report, based on the measurement state.
                        refresh();
                    }
                });
    }

    @Override
    public void saveSignedReport(String signaturePath, long id) {
        mProcessingInput = true;
        // Unlike savePictureForReport, the signature path goes straight into PDF creation, with no
        // separate add step.
        recreatePDFForMeasurement(id, signaturePath);
    }

    @Override
    public void recreateButtonHit() {
        mProcessingInput = true;
        // Both arguments are null, so CreatePDF receives neither a measurement id nor a signature
        // path.
        recreatePDFForMeasurement(null, null);
    }

    /**
     * Success only means creation was started: the view stays in the loading state, and a finished
     * report appears only when loadPDFReport runs again, for example from onReportUpdatedEvent.
     * Either outcome clears mProcessingInput.
     */
    private void recreatePDFForMeasurement(Long measurementId, String signaturePath) {
        mUseCaseHandler.execute(mCreatePDFUC,
                new CreatePDF.RequestValues(measurementId, signaturePath),
                new UseCase.UseCaseCallback<CreatePDF.ResponseValue>() {
                    @Override
                    public void onSuccess(CreatePDF.ResponseValue response) {
                        CLog.d(TAG,
                                "recreatePDFForMeasurement: started pdf creation");
                        mProcessingInput = false;
                        mView.showReportLoading();
                    }

                    @Override
                    public void onError() {
                        mProcessingInput = false;
                        mView.showNoReportAvailable();
                    }
                });
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean running) {
        mIsRunning = running;
    }

    @Override
    public void onQueueFull() {

    }

    @Override
    public void onValueChanged() {

    }

    @Override
    public void onRunningStateChanged() {
        CLog.d(TAG,
                "Live measurement changed");
        // Refreshes only while the presenter counts as running, which also skips callbacks that
        // arrive during start before setRunning(true).
        if (isRunning())
            refresh();
    }

    /**
     * EventBus delivers these subscribers on the main thread, so the view calls made in them
     * happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChosenResultChangedEvent(ChosenResultChangedEvent event) {
        android.util.Log.d(TAG, "Chosen Result Changed");
        // A new selection re-runs refresh, so the report for the new id is loaded unless a
        // measurement is running.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakePictureEvent(TakePictureEvent event) {
        // The selected id may be null when ResultCache has no inspection groups; it is handed to
        // the view as is.
        mView.takePicture(ResultCache.getInstance().getSelectedId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSignatureEvent(AddSignatureEvent event) {
        mView.addSignature(ResultCache.getInstance().getSelectedId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportUpdatedEvent(ReportUpdatedEvent event) {
        // Calls loadPDFReport directly, which skips refresh's running-measurement check; while
        // input is being processed, it still only shows loading.
        loadPDFReport();
    }
}
