/*
 * Drives the result screen: start registers this presenter with the sequence, value and result
 * caches, loads the result list and the active measurement, and begins a repeating handler tick
 * that polls for live values. Cache callbacks then trigger use cases through mUseCaseHandler, and
 * the use case callbacks push data to the view. mCurrentlyLoadedSequence, set after a successful
 * load, is what info, export and share actions act on, and they show feedback while it is null.
 * mIsUpdating and mHasNewLiveMeasurementValues together keep the tick from issuing a live update
 * while one is outstanding. start and stop must be paired, and the running flag makes repeated
 * calls of either one do nothing.
 */
package de.syretro.pinchpilotapp.result.base.view;

import android.os.Handler;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.report.domain.usecase.BulkLoadRenderedReports;
import de.syretro.pinchpilotapp.report.domain.usecase.ShareReport;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.data.ResultObserver;
import de.syretro.pinchpilotapp.result.base.domain.usecase.LoadActiveMeasurement;
import de.syretro.pinchpilotapp.result.base.domain.usecase.LoadMeasurement;
import de.syretro.pinchpilotapp.result.base.domain.usecase.SharePPDXForResult;
import de.syretro.pinchpilotapp.result.base.domain.usecase.UpdateLiveMeasurement;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.result.base.view.list.domain.DeleteMeasurementPoint;
import de.syretro.pinchpilotapp.result.base.view.list.domain.LoadResultList;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Presenter for the result respectively results fragment.
 */
public class ResultPresenter implements ResultContract.Presenter, MeasurementSequenceCacheObserver,
        MeasurementValueCacheObserver, ResultObserver {

    private static final String TAG = "ResultPresenter";
    /**
     * Delay in milliseconds, as Handler.postDelayed expects, so the tick checks for new live
     * values about every 30 ms, roughly 33 checks a second.
     */
    private static final long UPDATE_VALUE_INTERVAL = 30L;

    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final ResultContract.View mView;

    private final LoadMeasurement mLoadMeasurementUC;
    private final LoadActiveMeasurement mLoadActiveMeasurementUC;
    private final UpdateLiveMeasurement mUpdateLiveMeasurementUC;
    private final LoadResultList mLoadResultListUC;
    private final DeleteMeasurementPoint mDeletePointUC;
    private final SharePPDXForResult mSharePPDXUC;
    private final ShareReport mShareReportUC;
    private final BulkLoadRenderedReports mBulkLoadRenderedReports;

    /**
     * Holds the inspection groups, the list data and the selected id; the presenter both reads it
     * and observes it through ResultObserver.
     */
    private ResultCache mResultCache;
    /**
     * Created in start; a Handler built without arguments binds to the calling thread's Looper, so
     * start must run on a thread that has one, and the tick then runs on that thread.
     */
    private Handler mExecutionScheduleHandler;
    private Runnable mUpdateMeasurementSchedule;
    /**
     * True while an UpdateLiveMeasurement request is outstanding; cleared by both of its
     * callbacks, and also reset in start and in onSequenceChanged.
     */
    private boolean mIsUpdating = false;
    /**
     * Set by onValueChanged and consumed by the tick, which turns any number of value changes
     * between two ticks into a single update request.
     */
    private boolean mHasNewLiveMeasurementValues = false;
    /**
     * Last sequence handed to the view; null until the first successful load, and not cleared by a
     * later load error.
     */
    private StoredSequence mCurrentlyLoadedSequence = null;
    /**
     * Also read by the loadMeasurement callback, so results that arrive after stop are dropped
     * instead of reaching the view.
     */
    private boolean mIsRunning = false;

    public ResultPresenter(ExtendedUseCaseHandler useCaseHandler,
                           LoadMeasurement loadMeasurement,
                           LoadActiveMeasurement loadActiveMeasurement,
                           UpdateLiveMeasurement updateLiveMeasurement,
                           LoadResultList loadResultList,
                           DeleteMeasurementPoint deleteMeasurementPoint,
                           SharePPDXForResult sharePPDXForResult,
                           ShareReport shareReport,
                           BulkLoadRenderedReports bulkLoadRenderedReports,
                           ResultCache resultCache,
                           ResultContract.View view) {

        mUseCaseHandler = useCaseHandler;
        mLoadMeasurementUC = loadMeasurement;
        mLoadActiveMeasurementUC = loadActiveMeasurement;
        mUpdateLiveMeasurementUC = updateLiveMeasurement;
        mLoadResultListUC = loadResultList;
        mDeletePointUC = deleteMeasurementPoint;
        mSharePPDXUC = sharePPDXForResult;
        mShareReportUC = shareReport;
        mBulkLoadRenderedReports = bulkLoadRenderedReports;
        mResultCache = resultCache;
        mView = view;
        // The view gets this presenter back during construction, before start has run.
        mView.setPresenter(this);
    }

    //region Base Class

    @Override
    public void start() {

        // Without this guard a second start would register with the caches again and create a
        // second tick chain whose runnable stop could no longer remove.
        if (isRunning()) {
            CLog.i(TAG, "start: Start blocked because presenter already started.");
            return;
        }

        CLog.d(TAG, "start: ");

        // Registration happens before the loads so that change events fired while they run are
        // received.
        MeasurementSequenceCache.getInstance().register(this);
        MeasurementValueCache.getInstance().register(this);
        mResultCache.register(this);

        mExecutionScheduleHandler = new Handler();
        mUpdateMeasurementSchedule = new Runnable() {
            @Override
            public void run() {
                if(mHasNewLiveMeasurementValues && !mIsUpdating){
                    updateLiveMeasurement();
                    // The flag is cleared only once a request is issued. While a request is still
                    // in flight it stays set, so the values are fetched on a later tick.
                    mHasNewLiveMeasurementValues = false;
                }
                // The runnable reposts itself, so the chain only ends when stop removes the
                // pending post.
                mExecutionScheduleHandler.postDelayed(this, UPDATE_VALUE_INTERVAL);
            }
        };

        loadResultList(false);

        // start updating the active measurement
        mExecutionScheduleHandler.postDelayed(
                mUpdateMeasurementSchedule, UPDATE_VALUE_INTERVAL);
        // Clears a flag that may still be set from a request left in flight at the last stop,
        // which would otherwise block every tick.
        mIsUpdating = false;

        // Either shows the unfinished active sequence or falls back to loading the result list a
        // second time.
        loadActiveMeasurement();

        // The flag is set last, so a load callback that runs before this line sees mIsRunning
        // false and drops its result.
        setRunning(true);
        
    }

    @Override
    public void stop() {

        if (!isRunning()) {
            CLog.i(TAG, "stop: Stop blocked because presenter not started.");
            return;
        }

        CLog.d(TAG, "stop: ");

        MeasurementSequenceCache.getInstance().unregister(this);
        MeasurementValueCache.getInstance().unregister(this);
        mResultCache.unregister(this);

        // Only the tick is stopped; callbacks of requests already issued still arrive, and only
        // the loadMeasurement callback checks mIsRunning.
        mExecutionScheduleHandler.removeCallbacks(mUpdateMeasurementSchedule);

        setRunning(false);
    }

    //endregion

    //region Load measurements

    private void loadResultList(boolean userInitiated) {

        // The flag is true only when reloading after onFilterChanged; start and
        // loadActiveMeasurement pass false.
        LoadResultList.RequestValues requestValues =
                new LoadResultList.RequestValues(userInitiated);

        mUseCaseHandler.execute(mLoadResultListUC, requestValues,
                new ExtendedUseCase.UseCaseCallback<LoadResultList.ResponseValue, LoadResultList.Error>() {

                    @Override
                    public void onSuccess(LoadResultList.ResponseValue response) {
                        // When the response is not cached, nothing is shown from here.
                        if (response.isCached()) {
                            // Database id of the sequence now on screen, or -1 when none is
                            // loaded, for example right after start.
                            long selected;
                            if(mCurrentlyLoadedSequence != null){
                                selected = mCurrentlyLoadedSequence.getDatabaseId();
                            }else {
                                selected = -1L;
                            }

                            mView.updateResultList(
                                    mResultCache.getInspectionGroups(), mResultCache.getResultListData(),
                                            selected);
                            // Loads the cache's selected id, which can differ from the highlighted
                            // id above and may be null.
                            loadMeasurement(mResultCache.getSelectedId());
                        }
                    }

                    @Override
                    public void onError(LoadResultList.Error error) {
                        // Any list load error is shown as an empty list, with no distinction
                        // between causes.
                        mView.showEmptyResultList();
                    }
                });

    }

    private void loadActiveMeasurement() {

        mUseCaseHandler.execute(mLoadActiveMeasurementUC, null,
                new UseCase.UseCaseCallback<LoadActiveMeasurement.ResponseValue>() {

                    @Override
                    public void onSuccess(LoadActiveMeasurement.ResponseValue response) {

                        // Both conditions are needed; for example an unfinished sequence with zero
                        // single measurements falls through to the result list.
                        if (response.isNotFinished() &&
                                response.getSequence().getSingleMeasurements().size() > 0) {
                            mView.showActiveMeasurement(
                                    response.getSequence(), response.isLiveMeasurementRunning());
                        } else {
                            loadResultList(false);
                        }
                    }

                    @Override
                    public void onError() {
                        CLog.d(TAG, "onError loading active");
                        // Unlike the success branch, the failure path skips the result list and
                        // requests a measurement directly with no id.
                        loadMeasurement(null);
                    }
        });
    }

    private void loadMeasurement(Long id) {

        LoadMeasurement.RequestValues requestValues =
                new LoadMeasurement.RequestValues(id);

        mUseCaseHandler.execute(mLoadMeasurementUC, requestValues,
                new ExtendedUseCase.UseCaseCallback<LoadMeasurement.ResponseValue, LoadMeasurement.Error>() {

                    @Override
                    public void onSuccess(LoadMeasurement.ResponseValue response) {
                        if(mIsRunning) {
                            // Sequences of the UserDefined guideline type go to the quick result
                            // view, all other types to the normal result view.
                            if(response.getMeasurementSequence().getDirective().getType() == GuidelineType.UserDefined){
                                // for user defined guidelines a special view should be used
                                mView.showQuickMeasurementResult(response.getMeasurementSequence());
                            } else {
                                mView.showMeasurementResult(response.getMeasurementSequence());
                            }
                            // Stored only after the view got the sequence and only while running;
                            // from here on info, export and share use it.
                            mCurrentlyLoadedSequence = response.getMeasurementSequence();
                        } else {
                            CLog.d(TAG, "loading measurement finished but view is gone");
                        }
                    }

                    @Override
                    public void onError(LoadMeasurement.Error error) {
                        CLog.d(TAG, "load Measurement error: " + error.getError());

                        // The error is a string code: no_data and load_error show a placeholder,
                        // live stays silent, and anything else is logged as an error without a
                        // view change.
                        switch (error.getError()){
                            case "no_data":
                            case "load_error":
                                mView.showNoDataAvailable();
                                break;
                            case "live":
                                // a live measurement is running, so no result is shown
                                break;
                            default:
                                CLog.e(TAG, new Throwable("Unhandled Error:" + error.getError()));
                                break;
                        }
                    }
                });

    }

    //endregion

    //region Share & Export Measurement

    @Override
    public void sharePpdxForSelectedMeasurement(File saveFolder) {
        // This requires a loaded sequence. Without one, feedback is shown instead.
        if(mCurrentlyLoadedSequence == null){
            mView.showNotAvailableFeedback();
            return;
        }
        // The use case gets the database id of the loaded sequence plus the target folder; the
        // result is only logged.
        mUseCaseHandler.execute(mSharePPDXUC, new SharePPDXForResult.RequestValues(mCurrentlyLoadedSequence.getDatabaseId(), saveFolder), new ExtendedUseCase.UseCaseCallback<SharePPDXForResult.ResponseValue, SharePPDXForResult.Error>() {
            @Override
            public void onSuccess(SharePPDXForResult.ResponseValue response) {
                CLog.d(TAG, "Shared ppdx file successfully");
            }

            @Override
            public void onError(SharePPDXForResult.Error error) {
                // A failure is only logged and the user gets no feedback, unlike the bulk share
                // below.
                CLog.e(TAG, new Throwable("Error occured during ppdx sharing"));
            }
        });
    }

    @Override
    public void sharePdfForSelectedMeasurement(File saveFolder) {
        // This requires a loaded sequence. Without one, feedback is shown instead.
        if(mCurrentlyLoadedSequence == null){
            mView.showNotAvailableFeedback();
            return;
        }
        // Only the database id is passed to the report use case; success and failure are only
        // logged.
        mUseCaseHandler.execute(mShareReportUC, new ShareReport.RequestValues(mCurrentlyLoadedSequence.getDatabaseId()), new UseCase.UseCaseCallback<ShareReport.ResponseValue>() {
            @Override
            public void onSuccess(ShareReport.ResponseValue response) {
                CLog.d(TAG, "Shared pdf file successfully");
            }

            @Override
            public void onError() {
                CLog.e(TAG, new Throwable("onError: Failed to share report"));
            }
        });
    }

    @Override
    public void shareMultipleMeasurements(InspectionGroup inspectionGroup) {
        // Collects the id of each point in the group in order; an empty group yields an empty
        // list, which is still passed on.
        ArrayList<Long> pointsToShare = new ArrayList<>();
        for(MeasurementPoint p: inspectionGroup.getPoints()){
            pointsToShare.add(p.getId());
        }

        mUseCaseHandler.execute(mBulkLoadRenderedReports, new BulkLoadRenderedReports.RequestValues(pointsToShare), new UseCase.UseCaseCallback<BulkLoadRenderedReports.ResponseValue>() {
            @Override
            public void onSuccess(BulkLoadRenderedReports.ResponseValue response) {
                // The rendered report files go to the view, which performs the actual multi-file
                // share.
                mView.shareMultipleFiles(response.getReportFileList());
            }

            @Override
            public void onError() {
                CLog.e(TAG, new Throwable("onError: Failed to load rendered reports"));
                mView.showNotAvailableFeedback();
            }
        });

    }

    //endregion

    //region Live Measurements

    private void updateLiveMeasurement() {

        // Second guard besides the tick's own check, since the tick only skips when the flag is
        // set at that moment.
        if (mIsUpdating) {
            CLog.d(TAG, "updateLiveMeasurement: update omitted because still updating.");
            return;
        }

        // Set before the request is issued so that ticks during the request do not start another
        // one.
        mIsUpdating = true;

        mUseCaseHandler.execute(mUpdateLiveMeasurementUC, null,
                new UseCase.UseCaseCallback<UpdateLiveMeasurement.ResponseValue>() {

                    @Override
                    public void onSuccess(UpdateLiveMeasurement.ResponseValue response) {
                        mView.updateActiveMeasurement(
                                response.getDataRate(),
                                response.getCurrentMeasurementIndex(),
                                response.getDataPoints());

                        // Cleared in both callbacks; if neither ran, live updates would stall
                        // until start or onSequenceChanged resets the flag.
                        mIsUpdating = false;
                    }

                    @Override
                    public void onError() {

                        CLog.d(TAG, "onError: onValueChanged");
                        mIsUpdating = false;
                    }
                });

    }

    //endregion

    //region Result Selection & Deletion

    @Override
    public void setSelectedMeasurement(long newId) {
        // No load is started here; onSelectedItemChanged is where the presenter loads the cache's
        // selected id.
        mResultCache.setSelectedId(newId);
    }

    @Override
    public void processInfoButtonHit(ResourceProvider resourceProvider) {
        if(mCurrentlyLoadedSequence != null){
            // A new ResultInfo is built from the loaded sequence on each hit, so it reflects the
            // sequence shown at that moment.
            mView.showAdditionalInfo(new ResultInfo(mCurrentlyLoadedSequence, resourceProvider));
        }else{
            mView.showNotAvailableFeedback();
        }
    }

    @Override
    public void processPpdxExport() {
        if(mCurrentlyLoadedSequence != null){
            // Export goes through the view with the whole sequence, while sharing uses only its
            // database id.
            mView.exportPPDX(mCurrentlyLoadedSequence);
        }else{
            mView.showNotAvailableFeedback();
        }
    }

    @Override
    public void processPdfExport() {
        if(mCurrentlyLoadedSequence != null){
            mView.exportPDF(mCurrentlyLoadedSequence);
        }else{
            mView.showNotAvailableFeedback();
        }
    }

    @Override
    public void deleteMeasurement(long id) {

        DeleteMeasurementPoint.RequestValues requestValues =
                new DeleteMeasurementPoint.RequestValues(id);

        // The outcome is only logged; the view is not updated here in either case.
        mUseCaseHandler.execute(mDeletePointUC, requestValues,
                new ExtendedUseCase.UseCaseCallback<DeleteMeasurementPoint.ResponseValue, DeleteMeasurementPoint.Error>() {

                    @Override
                    public void onSuccess(DeleteMeasurementPoint.ResponseValue response) {
                        CLog.d(TAG, "Successfully deleted point");
                    }

                    @Override
                    public void onError(DeleteMeasurementPoint.Error error) {
                        CLog.d(TAG, "Failed to delete point");
                    }
                });

    }

    //endregion

    //region Listener events

    @Override
    public void onMeasurementModeChanged() {
        // Rechecks whether an unfinished measurement exists and shows it, or else reloads the
        // result list.
        loadActiveMeasurement();
    }

    @Override
    public void onSequenceChanged() {
        CLog.d(TAG, "onRunningStateChanged");
        // Resets the in-flight flag so live updates for the new sequence can start even if a
        // request for the old one never reported back.
        mIsUpdating = false;
        loadActiveMeasurement();
    }

    @Override
    public void onInspectionChanged() {

    }

    @Override
    public void onQueueFull() {

    }

    @Override
    public void onResultChanged() {

    }

    @Override
    public void onFilterChanged() {
        CLog.d(TAG, "onFilterChange");
        // Passes true because a filter change counts as user initiated for the list load.
        loadResultList(true);
    }

    @Override
    public void onListChanged() {
        CLog.d(TAG, "onListChanged: ");
        // A null selection becomes -1 for the view, while loadMeasurement below still receives the
        // raw null.
        long selectedId = mResultCache.getSelectedId() == null ? -1L : mResultCache.getSelectedId() ;
        mView.updateResultList(
                mResultCache.getInspectionGroups(),
                mResultCache.getResultListData(),
                selectedId);
        loadMeasurement(mResultCache.getSelectedId());
    }

    @Override
    public void onSelectedItemChanged() {
        CLog.d(TAG, "onSelectedItemChanged: ");
        // Each selection change starts a load; the result replaces mCurrentlyLoadedSequence only
        // if it succeeds while running.
        loadMeasurement(mResultCache.getSelectedId());
    }

    @Override
    public void onValueChanged() {
        // Only sets the flag; for example five value changes within one 30 ms interval lead to a
        // single update request on the next tick.
        mHasNewLiveMeasurementValues = true;
    }

    //endregion

    //region Ignored events

    @Override
    public void onRunningStateChanged() {
        // IGNORED
    }

    //endregion

    //region Other

    private boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    //endregion
}
