/*
 * Drives the report control bar. start shows the controls and asks a use case whether the
 * signature button should be visible. Each button press either runs a use case through the
 * handler, turning its result into a view call or an EventBus event, or posts an event directly.
 * Commenting takes two steps: addCommentButtonHit fetches the current comment and id for the
 * dialog, then addedComment saves the edited text, updates the cached sequence, rebuilds the PDF
 * and posts ReportUpdatedEvent. mIsRunning makes repeated start or stop calls log and do nothing.
 */
package de.syretro.pinchpilotapp.report.view;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.report.domain.AddSignatureEvent;
import de.syretro.pinchpilotapp.report.domain.ReportUpdatedEvent;
import de.syretro.pinchpilotapp.report.domain.TakePictureEvent;
import de.syretro.pinchpilotapp.report.domain.usecase.CreatePDF;
import de.syretro.pinchpilotapp.report.domain.usecase.GetCommentString;
import de.syretro.pinchpilotapp.report.domain.usecase.GetPictureCount;
import de.syretro.pinchpilotapp.report.domain.usecase.GetShowCustomerSignature;
import de.syretro.pinchpilotapp.report.domain.usecase.SaveCommentString;
import de.syretro.pinchpilotapp.report.domain.usecase.ShareReport;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.utilities.CLog;

import org.greenrobot.eventbus.EventBus;

public class ReportControlPresenter implements ReportControlContract.Presenter {

    private static final String TAG = "ReportControlPres";
    private final UseCaseHandler mUseCaseHandler;
    private final ReportControlContract.View mView;
    private final ShareReport mShareReportUC;
    private final GetPictureCount mPictureCountUC;
    private final GetCommentString mGetCommentStringUC;
    private final SaveCommentString mSaveCommentStringUC;
    private final CreatePDF mCreatePDFUC;
    private final GetShowCustomerSignature mGetShowCustomerSignatureUC;
    private final ResultCache mResultCache;
    private boolean mIsRunning = false;

    public ReportControlPresenter(UseCaseHandler useCaseHandler, ShareReport
            shareReportUC, GetCommentString getCommentStringUC,
            SaveCommentString saveCommentStringUC, GetPictureCount pictureCountUC,
            GetShowCustomerSignature getShowCustomerSignatureUC, CreatePDF createPDFUC,
            ResultCache resultCache, ReportControlContract.View view) {

        mUseCaseHandler = useCaseHandler;
        mShareReportUC = shareReportUC;
        mPictureCountUC = pictureCountUC;
        mGetCommentStringUC = getCommentStringUC;
        mSaveCommentStringUC = saveCommentStringUC;
        mCreatePDFUC = createPDFUC;
        mGetShowCustomerSignatureUC = getShowCustomerSignatureUC;
        mResultCache = resultCache;
        mView = view;
        // The presenter registers itself with the view during construction, so the view already
        // holds it before start is called.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The guard stops a second start, made without a stop in between, from showing the
        // controls again and re-querying the signature setting.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            mView.showControl();
            getShowCustomerSignatureUC();
            // The flag is set right after the signature query is handed to the handler, without
            // waiting for its callback.
            setRunning(true);
        }
    }


    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
        } else {
            CLog.d(TAG, "stop: ");
            mView.hideControl();
            setRunning(false);
        }
    }

    @Override
    public void shareButtonHit() {
        mUseCaseHandler.execute(
                mShareReportUC,
                new ShareReport.RequestValues(mResultCache.getSelectedId()),
                new UseCase.UseCaseCallback<ShareReport.ResponseValue>() {
                    @Override
                    public void onSuccess(ShareReport.ResponseValue response) {
                    }

                    @Override
                    public void onError() {
                        CLog.e(TAG, new Throwable("onError: Failed to share report"));
                    }
                });
    }

    @Override
    public void addPhotoButtonHit() {
        mUseCaseHandler.execute(
                mPictureCountUC,
                null,
                new UseCase.UseCaseCallback<GetPictureCount.ResponseValue>() {
                    @Override
                    public void onSuccess(GetPictureCount.ResponseValue response) {
                        Log.d(TAG, "Count of picture is: " + response.getCount());
                        // Allows at most four pictures: a count of 3 posts TakePictureEvent for
                        // the fourth picture, while a count of 4 shows the too-many message
                        // instead.
                        if (response.getCount() < 4) {
                            EventBus.getDefault().post(new TakePictureEvent());
                        } else {
                            mView.informTooMuchPictures();
                        }

                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "No measurement available, therefore not attachments. Ignore " +
                                "user input");
                    }
                });
    }

    @Override
    public void addSignatureButtonHit() {
        // Posts the event straight away, without running a use case or checking that a measurement
        // is selected.
        EventBus.getDefault().post(new AddSignatureEvent());
    }

    @Override
    public void addCommentButtonHit() {
        mUseCaseHandler.execute(
                mGetCommentStringUC,
                null,
                new UseCase.UseCaseCallback<GetCommentString.ResponseValue>() {
                    @Override
                    public void onSuccess(GetCommentString.ResponseValue response) {
                        // The dialog receives the id together with the comment and hands it back
                        // on confirm, so the save targets that measurement even if the selection
                        // changes while the dialog is open.
                        mView.showAddCommentDialog(response.getComment(), response.getId());
                    }

                    @Override
                    public void onError() {
                        CLog.e(TAG, new Throwable("No valid measurement set, adding a comment " +
                                "won't work"));
                    }
                });
    }

    @Override
    public void addedComment(final String commentToSave, long measurementId) {
        Log.d(TAG, "Comment to write in Database:" + commentToSave);

        mUseCaseHandler.execute(
                mSaveCommentStringUC,
                new SaveCommentString.RequestValues(commentToSave, measurementId),
                new UseCase.UseCaseCallback<SaveCommentString.ResponseValue>() {
                    @Override
                    public void onSuccess(SaveCommentString.ResponseValue response) {
                        // Keep the cached sequence in sync with the saved comment
                        if ((ResultCache.getInstance().getSequence() != null) && ResultCache
                                .getInstance().getSequence().getDatabaseId()
                                .equals(measurementId)) {
                            ResultCache.getInstance().getSequence().setComment(commentToSave);
                        }

                        // The PDF is rebuilt only after a successful save, so a failed save keeps
                        // the old report and shows the failure message instead.
                        recreatePDFForMeasurement(measurementId);
                    }

                    @Override
                    public void onError() {
                        mView.informSaveCommentFailed();
                    }
                });
    }

    private void getShowCustomerSignatureUC() {
        mUseCaseHandler.execute(
                mGetShowCustomerSignatureUC,
                null,
                new UseCase.UseCaseCallback<GetShowCustomerSignature.ResponseValue>() {
                    @Override
                    public void onSuccess(GetShowCustomerSignature.ResponseValue response) {
                        mView.showUserSignature(response.isShowSignatureButton());
                    }

                    @Override
                    public void onError() {
                        // Only logged, so the signature button keeps whatever visibility it had
                        // before.
                        CLog.e(TAG, new Throwable("Tried to access not loaded preferences for " +
                                "report"));
                    }
                });
    }

    private void recreatePDFForMeasurement(long measurementId) {
        mUseCaseHandler.execute(
                mCreatePDFUC,
                new CreatePDF.RequestValues(measurementId, null),
                new UseCase.UseCaseCallback<CreatePDF.ResponseValue>() {
                    @Override
                    public void onSuccess(CreatePDF.ResponseValue response) {
                        CLog.d(TAG, "Successfully started recreating PDF");
                        EventBus.getDefault().post(new ReportUpdatedEvent());
                    }

                    @Override
                    public void onError() {
                        CLog.d(TAG, "Failed to recreate PDF");
                    }
                });
    }

    /**
     * Public so that callers can check the state that start and stop guard on.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }
}
