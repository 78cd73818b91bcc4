/*
 * Shows a preview of the rendered report and runs the photo and signature capture flows for a
 * result. onCreateView restores any pending request ids, builds a ReportPresenter and a
 * ReportControlPresenter, and wires the latter to the activity's control view. The main presenter
 * runs between onResume and onPause, while the control presenter is started only once a page is
 * shown and stopped when no report or the live view is shown. A photo or signature request stores
 * the result id before starting another activity, and onActivityResult reads it back to hand the
 * file to the presenter. The hosting activity must implement ReportCreator and ReportSharer, since
 * it is cast to both.
 */
package de.syretro.pinchpilotapp.report.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.report.LoadReportToBitmapTask;
import de.syretro.pinchpilotapp.report.ReportCreator;
import de.syretro.pinchpilotapp.report.ReportSharer;
import de.syretro.pinchpilotapp.report.domain.usecase.AddPictureToReport;
import de.syretro.pinchpilotapp.report.domain.usecase.CreatePDF;
import de.syretro.pinchpilotapp.report.domain.usecase.GetCommentString;
import de.syretro.pinchpilotapp.report.domain.usecase.GetMeasurementIsRunning;
import de.syretro.pinchpilotapp.report.domain.usecase.GetPictureCount;
import de.syretro.pinchpilotapp.report.domain.usecase.GetShowCustomerSignature;
import de.syretro.pinchpilotapp.report.domain.usecase.LoadRenderedReport;
import de.syretro.pinchpilotapp.report.domain.usecase.SaveCommentString;
import de.syretro.pinchpilotapp.report.domain.usecase.ShareReport;
import de.syretro.pinchpilotapp.report.preferences.ReportPreferenceCache;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.services.signature.SignatureActivity;
import de.syretro.pinchpilotapp.settings.domain.SignaturePathProvider;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.DTReferenceWatcher;
import de.syretro.pinchpilotapp.utilities.DateFormatter;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.utilities.IntentChecker;
import de.syretro.pinchpilotapp.utilities.permissions.FilePermissionHandler;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Fragment Class for the using a Bitmap Compressed PDF Document
 */

public class ReportFragment extends Fragment implements ReportContract.View,
                                                        View.OnClickListener{

    public static final String TAG = "ReportFragment";

    // For state saving
    private static final String REQUESTED_PHOTO_RESULT_ID_KEY = "req_photo_result_id";
    /**
     * Bundle keys for the pending photo and signature requests, so a fragment recreated while the
     * camera or signature screen is open can still match the returned result.
     */
    private static final String REQUESTED_PHOTO_FILENAME_KEY = "req_photo_filename_id";
    private static final String REQUESTED_SIGNATURE_RESULT_ID_KEY = "req_sig_filename_id";

    // Technical constants
    private static final int REQUEST_IMAGE_CAPTURE = 5;
    /**
     * Request codes that onActivityResult uses to tell the camera result from the signature
     * result.
     */
    private static final int REQUEST_CUSTOMER_SIGNATURE = 6;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    // Access stateful data presenter or view data
    private ReportControlContract.Presenter mReportControlPresenter;
    private ReportContract.Presenter mPresenter;
    /**
     * Null means no signature request is pending; a value is the result id the returned signature
     * belongs to.
     */
    private Long mResultIdForSignature = null;
    private Long mResultIdRequestedPhoto = null;
    /**
     * Absolute path of the temporary file the camera writes into; set only while a capture is
     * pending.
     */
    private String mImageFile = null;

    // Views
    private ExtendedPhotoView mPreviewView;
    private TextView mNoPreviewView;
    private MaterialButton mRefreshButton;
    /**
     * The render task is kept so a newer refresh can cancel one still running, leaving only the
     * latest request to deliver a page.
     */
    private ProgressBar mLoadingIndicator = null;

    private LoadReportToBitmapTask mRenderTask;

    // Animation Constants
    private static final int POPUP_ANIMATION_DURATION = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(de.syretro.pinchpilotapp.R.layout.fragment_report_page, container, false);

        mNoPreviewView = view.findViewById(R.id.no_report_textview);

        mRefreshButton = view.findViewById(R.id.refreshButton);

        mPreviewView = view.findViewById(R.id.preview_view);
        mPreviewView.setScaleLevels(1, 1.75f, 3);

        mLoadingIndicator = view.findViewById(R.id.loadReportIndicator);

        // containsKey is checked because getLong returns 0 for a missing key, which would turn "no
        // pending request" into a request for result id 0.
        if(savedInstanceState!=  null) {
            if(savedInstanceState.containsKey(REQUESTED_PHOTO_RESULT_ID_KEY)) {
                mResultIdRequestedPhoto = savedInstanceState.getLong(REQUESTED_PHOTO_RESULT_ID_KEY);
            }
            // getString gives null when the key is absent, which keeps the "no pending file"
            // meaning.
            mImageFile = savedInstanceState.getString(REQUESTED_PHOTO_FILENAME_KEY);
            if(savedInstanceState.containsKey(REQUESTED_SIGNATURE_RESULT_ID_KEY)) {
                mResultIdForSignature = savedInstanceState.getLong(REQUESTED_SIGNATURE_RESULT_ID_KEY);
            }
        }

        mRefreshButton.setOnClickListener(this);

        // Without an activity neither presenter can be built, so the view is returned unwired and
        // mPresenter stays unset.
        if(getActivity() == null){
            CLog.e(TAG, new Throwable("Fragment, not part of activity"));
            return view;
        }

        // Create the presenter
        DAODataSource dataSource = DAODataSource.getInstance(getContext());
        // Throws ClassCastException if the hosting activity does not implement ReportCreator.
        ReportCreator reportCreator = (ReportCreator) getActivity();
        ResultCache resultCache = ResultCache.getInstance();
        MeasurementValueCache valueCache = MeasurementValueCache.getInstance();
        MeasurementSequenceCache sequenceCache = MeasurementSequenceCache.getInstance();
        // The new presenter is not stored here; mPresenter is only assigned through setPresenter.
        new ReportPresenter(ExtendedUseCaseHandler.getInstance(),
                new LoadRenderedReport(dataSource, reportCreator),
                new GetMeasurementIsRunning(valueCache, sequenceCache),
                new AddPictureToReport(dataSource),
                new CreatePDF(reportCreator, dataSource, resultCache),
                this);

        // Called after the activity null check, because setupReportControl reads views and the
        // casts from getActivity().
        setupReportControl();

        return view;
    }

    @Override
    public void onStart() {

        if(getActivity() != null) {
            // Reports this fragment's TAG as the current screen name to Firebase Analytics each
            // time it becomes visible.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getBaseContext());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), TAG, null);
        }

        super.onStart();
    }

    /**
     * The main presenter starts on each resume and is stopped again in onPause, so its work runs
     * only while the fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Start the stateful part
        mPresenter.start();
    }

    @Override
    public void onPause() {
        // Stop the stateful part
        mPresenter.stop();
        // The control presenter may be null when the control view was not found in
        // setupReportControl.
        if(mReportControlPresenter != null) {
            mReportControlPresenter.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity and this fragment are handed to DTReferenceWatcher after destruction.
        DTReferenceWatcher.watchReference(getActivity(), this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.refreshButton){
            refreshButtonHit();
        }
    }

    // Button Functions //

    /**
     * Take care of the Refresh Button hit.
     * Checks if there are external storage and file access permission
     */
    private void refreshButtonHit(){
        // Same gate order as the control buttons: writable storage first, then file permission,
        // then the presenter is asked to recreate the report.
        if(!FileOperationHelper.isExternalStorageWritable()){
            if(getView() != null) {
                FeedbackMessage.post(getView(), getString(R.string.storage_not_mounted));
            } else {
                CLog.e(TAG,new Throwable(getString(R.string.storage_not_mounted)));
            }
        } else if(!FilePermissionHandler.checkFilePermission(getContext())){
            FilePermissionHandler.requestFilePermission(getActivity(),
                    getString(R.string.permission_storage_rationale_title),
                    getString(R.string.permission_storage_rationale),
                    56575);
        } else {
            mPresenter.recreateButtonHit();
        }
    }

    // Photo and Signature //

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes other than the two handled here fall through to the superclass unchanged.
        switch (requestCode){
            case(REQUEST_IMAGE_CAPTURE):
                if(resultCode == Activity.RESULT_OK) {
                    CLog.d(TAG, "onActivityResult: Photo-Intent returned");
                    // The id can be null if this fragment did not start the capture or the state
                    // was not restored, in which case the photo is not attached.
                    if(mResultIdRequestedPhoto != null) {
                        mPresenter.savePictureForReport(mImageFile, mResultIdRequestedPhoto);
                    } else {
                        CLog.e(TAG, new Throwable("Result Id not set"));
                    }
                }
                // Cleared on every outcome, including a cancelled capture, so a later result
                // cannot be matched to a stale request.
                mResultIdRequestedPhoto = null;
                mImageFile = null;
                break;
            case (REQUEST_CUSTOMER_SIGNATURE):
                if(resultCode != Activity.RESULT_OK) {
                    CLog.d(TAG, "onActivityResult: Signature-Intent returned without result");
                } else if(mResultIdForSignature != null) {
                    CLog.d(TAG, "Now call presenter to signature to result");
                    // The signature is read from the same temporary path that addSignature passed
                    // to SignatureActivity.
                    mPresenter.saveSignedReport(SignaturePathProvider.getTemporaryPath(), mResultIdForSignature);
                } else {
                    CLog.e(TAG, new Throwable("Result Id not set"));
                }
                mResultIdForSignature = null;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-null values are written, so the containsKey checks in onCreateView see exactly
        // which requests were pending.
        if(mResultIdRequestedPhoto != null) outState.putLong(REQUESTED_PHOTO_RESULT_ID_KEY,mResultIdRequestedPhoto);
        if(mImageFile != null) outState.putString(REQUESTED_PHOTO_FILENAME_KEY, mImageFile);
        if(mResultIdForSignature != null) outState.putLong(REQUESTED_SIGNATURE_RESULT_ID_KEY,
                mResultIdForSignature);
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the {@link FileOperationHelper} to receive the ContentUri for a File.
     *
     * @param imageFile the File which Uri is requested
     * @return the ContentUri of the imageFile
     */
    @Nullable
    private Uri receiveContentUri(File imageFile) {
        // The content URI needs a context; a detached fragment yields null and an error log.
        if (getContext() != null) {
            return FileOperationHelper.getUriForFile(getContext(), imageFile);
        } else {
            CLog.e(TAG, new Throwable("receiveContentUri: no context returning null"));
        }
        return null;
    }

    /**
     * Look for the images folder in the app's files directory, if the external storage is
     * mounted. If it does not exist yet, create the folder.
     * @return The images folder or null.
     */
    @Nullable
    private File getImagePath() {
        File imagePath = null;
        if(getContext() == null){
            return null;
        }

        // The images folder under getFilesDir is used only when external storage reports mounted;
        // otherwise null is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imagePath = new File(getContext().getFilesDir(), "images");
            // mkdirs returns false when the folder already exists, so exists() tells an existing
            // folder apart from a failed creation.
            if (!imagePath.mkdirs() && !imagePath.exists()) {
                CLog.e(TAG, new Throwable("getImagePath: failed to create photo directory"));
                imagePath = null;
            }

        } else {
            CLog.v(TAG, "getImagePath: External storage is not mounted READ/WRITE.");
        }
        return imagePath;
    }

    // Functions needed for View Implementation //

    @Override
    public void setPresenter(ReportContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshReportView(String filePath){
        // cancel(false) does not interrupt a running task but marks it cancelled before the new
        // task starts.
        if(mRenderTask != null) {
            mRenderTask.cancel(false);
        }
        mRenderTask = new LoadReportToBitmapTask(this);
        mRenderTask.execute(filePath);
    }

    /**
     * Receives a rendered page and the page count, hides the loading, empty and refresh views,
     * then shows the page and starts the control presenter.
     */
    public void refreshReport(Bitmap pdfPage, int pageCount) {
        CLog.d(TAG, "Refresh Bitmap called");
        mLoadingIndicator.setVisibility(View.INVISIBLE);
        mNoPreviewView.setVisibility(View.INVISIBLE);
        mRefreshButton.setVisibility(View.INVISIBLE);

        mPreviewView.setPageCount(pageCount);
        // The zoom is reset to the minimum scale so a new page is not shown at the previous page's
        // zoom.
        mPreviewView.setScale(mPreviewView.getMinimumScale(),0,0,false);
        mPreviewView.setImageBitmap(pdfPage);
        mPreviewView.setVisibility(View.VISIBLE);
        
        ScaleAnimation showAnimationShowImage;
        // Grows the preview from zero to full size around its own centre over
        // POPUP_ANIMATION_DURATION milliseconds.
        showAnimationShowImage = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimationShowImage.setDuration(POPUP_ANIMATION_DURATION);

        AnimationSet setShowImage = new AnimationSet(true); // Set true, so the interpolator is shared
        setShowImage.setFillEnabled(true);
        setShowImage.addAnimation(showAnimationShowImage);

        // Start the animation
        mPreviewView.startAnimation(setShowImage);

        // start the control View
        if(mReportControlPresenter != null) {
            // The report controls become active only after a page is actually displayed.
            mReportControlPresenter.start();
        }
    }

    @Override
    public void showNoReportAvailable() {
        // The controls are stopped before the context check, so they are stopped even when the
        // fragment is already detached.
        if(mReportControlPresenter != null) {
            mReportControlPresenter.stop();
        }
        // requireContext throws IllegalStateException when the fragment is not attached, so the
        // method returns before touching views or resources.
        try {
            requireContext();
        } catch (IllegalStateException e){
            CLog.e(TAG, new Throwable("Tried to access context, when already destroyed."));
            return;
        }
        mLoadingIndicator.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);

        mNoPreviewView.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.VISIBLE);
        // The empty message is shown both in the placeholder text and as a feedback message when
        // the root view exists.
        mNoPreviewView.setText(getText(R.string.no_report));

        if(getView() != null) {
            FeedbackMessage.post(getView(), getString(R.string.no_report));
        } else {
            CLog.i(TAG, getString(R.string.no_report));
        }
    }

    @Override
    public void showLiveView() {
        if(mReportControlPresenter != null) {
            mReportControlPresenter.stop();
        }
        try {
            requireContext();
        } catch (IllegalStateException e){
            CLog.e(TAG, new Throwable("Tried to access context, when already destroyed."));
            return;
        }
        mLoadingIndicator.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);

        mNoPreviewView.setVisibility(View.VISIBLE);
        // In live view the refresh button stays hidden, unlike the no-report state, and no
        // feedback message is posted.
        mRefreshButton.setVisibility(View.INVISIBLE);
        mNoPreviewView.setText(getText(R.string.no_report_live));
    }

    @Override
    public void showReportLoading() {
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);
        mNoPreviewView.setVisibility(View.INVISIBLE);
        mRefreshButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void takePicture(long resultId) {
        // Only file permission is checked here; without it the permission is requested and the
        // capture does not start.
        if(!FilePermissionHandler.checkFilePermission(getContext())){
            FilePermissionHandler.requestFilePermission(getActivity(),
                    getString(R.string.permission_storage_rationale_title),
                    getString(R.string.permission_storage_rationale),
                    56575);
        } else {
            dispatchTakePictureIntent(resultId);
        }
    }

    @Override
    public void addSignature(long resultId) {
        Intent intent = new Intent(getActivity(), SignatureActivity.class);
        // The id is stored before the signature activity starts, so onActivityResult knows which
        // result to attach the signature to.
        mResultIdForSignature = resultId;
        intent.putExtra("filePathKey", SignaturePathProvider.getTemporaryPath());
        startActivityForResult(intent, REQUEST_CUSTOMER_SIGNATURE);
    }

    /**
     * Starts an Intent to open a Camera using an already installed Camera App on the device.
     * The taken Image is saved to a temporary file in the images folder.
     */
    private void dispatchTakePictureIntent(long resultId) {
        // Without a context or an app that handles image capture, the user gets a message, or an
        // error is logged when there is no root view.
        if(getContext() == null || !IntentChecker.isIntentAvailable(getContext(),
                MediaStore.ACTION_IMAGE_CAPTURE, null)){
            if(getView() != null) {
                FeedbackMessage.post(getView(), getString(R.string.photo_intent_unavailable));
            }else {
                CLog.e(TAG, new Throwable("dispatchTakePictureIntent: Intent not available."));
            }
        } else{
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            Uri photoURI;

            // The id is stored before the file is created, so it stays set even if creating the
            // file fails and no camera starts.
            mResultIdRequestedPhoto = resultId;
            // The name is only a prefix such as IMG_<timestamp>_; createTempFile adds a unique
            // part and the .jpg suffix.
            String imageFileName = JPEG_FILE_PREFIX +
                    DateFormatter.formatToFileTimestamp(new Date().getTime()) + "_";

            try {
                // If getImagePath returns null, createTempFile uses the default temporary-file
                // directory.
                photoFile = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
                        getImagePath());
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // Continue only if the File was successfully created
                mImageFile = photoFile.getAbsolutePath();
                // The camera app writes into the file through this content URI; receiveContentUri
                // returns null when the fragment is detached.
                photoURI = receiveContentUri(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void setupReportControl(){
        // The control view is looked up in the activity's layout, not in this fragment's view, so
        // it exists only if the activity provides it.
        ReportControlView controlView = getActivity().findViewById(R.id.report_control_view);
        if(controlView == null){
            CLog.e(TAG, new Throwable("setupReportControl: No report control View Available"));
            return;
        }

        ReportControlViewWrapper controlWrapper =
                new ReportControlViewWrapper(getActivity(), controlView);
        DAODataSource dataSource = DAODataSource.getInstance(getActivity());
        // Preferences are loaded before GetShowCustomerSignature is built from the same
        // ReportPreferenceCache instance.
        ReportPreferenceCache.getInstance().loadPreferences(getContext());

        // The control presenter is kept as a field because this fragment starts and stops it on
        // preview changes and lifecycle events.
        mReportControlPresenter = new ReportControlPresenter(UseCaseHandler.getInstance(),
                new ShareReport(dataSource, (ReportSharer) getActivity()),
                new GetCommentString(ResultCache.getInstance()),
                new SaveCommentString(dataSource),
                new GetPictureCount(dataSource, ResultCache.getInstance()),
                new GetShowCustomerSignature(ReportPreferenceCache.getInstance()),
                new CreatePDF((ReportCreator) getActivity(), dataSource, ResultCache.getInstance()),
                ResultCache.getInstance(), controlWrapper);
    }
}
