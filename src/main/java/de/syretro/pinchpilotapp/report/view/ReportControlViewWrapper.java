/*
 * Connects the report control buttons to a report-control presenter and handles the Android-side
 * checks. Every button click passes through the same gates in order: the activity must still
 * exist, external storage must be writable, and file permission must be granted. Only then is the
 * click sent to the presenter by button id, and the photo button also needs camera permission. The
 * presenter calls back to toggle visibility, post feedback messages or open the comment dialog,
 * whose result this class passes back to it. setPresenter must run before any click gets through
 * the gates, because mPresenter is used without a null check.
 */
package de.syretro.pinchpilotapp.report.view;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.utilities.permissions.CameraPermissionHandler;
import de.syretro.pinchpilotapp.utilities.permissions.FilePermissionHandler;

import java.lang.ref.WeakReference;

/**
 * A Wrapper for the ReportControlView to take care of android specific behaviour.
 * Checks Access Permissions {@link CameraPermissionHandler},
 * {@link FilePermissionHandler}, Storage availability {@link FileOperationHelper} and creates
 * {@link FeedbackMessage}
 */

public class ReportControlViewWrapper implements ReportControlContract.View,
        View.OnClickListener,
        AddCommentDialogFragment.CommentListener{
    public static final String TAG = "ReportControlView";
    private ReportControlContract.Presenter mPresenter;
    private ReportControlView mControlView;
    /**
     * Held weakly so the wrapper does not keep a finished activity alive; each method that needs
     * it checks get() for null first and returns quietly when it is gone.
     */
    private WeakReference<FragmentActivity> mActivityRef;
    /**
     * Kept as a field so showUserSignature can hide or show this one button on its own.
     */
    private ImageButton mSignatureButton;

    /**
     * Create a Wrapper around the ReportControlView {@link ReportControlContract.View}
     * @param activity The Activity housing this View
     * @param view The ReportControlView this Wrapper is connected to
     */
    public ReportControlViewWrapper(FragmentActivity activity, ReportControlView view){
        mActivityRef = new WeakReference<>(activity);
        mControlView = view;
        // All four buttons share this object as listener, so onClick tells them apart by view id.
        view.findViewById(R.id.shareButton).setOnClickListener(this);
        view.findViewById(R.id.addPhotoButton).setOnClickListener(this);
        view.findViewById(R.id.addCommentButton).setOnClickListener(this);
        mSignatureButton = view.findViewById(R.id.addSignatureButton);
        mSignatureButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A destroyed activity means no strings or permission dialogs are available, so the click
        // is dropped without feedback.
        if(mActivityRef.get() == null){
            return;
        }
        // Storage is checked before permission, so an unmounted storage gives only a message and
        // no permission prompt.
        if(!FileOperationHelper.isExternalStorageWritable()){
            FeedbackMessage.post(mControlView,
                    mActivityRef.get().getString(R.string.storage_not_mounted));
        } else if(!FilePermissionHandler.checkFilePermission(mActivityRef.get())){
            // The click itself is dropped after the request; nothing in this class acts on the
            // permission result, so the user taps again once it is granted.
            FilePermissionHandler.requestFilePermission(mActivityRef.get(),
                    mActivityRef.get().getString(R.string.permission_storage_rationale_title),
                    mActivityRef.get().getString(R.string.permission_storage_rationale),
                    56575);
        } else {

            // There is no default branch, so an id outside these four is ignored.
            switch (v.getId()) {
                case R.id.addCommentButton:
                    mPresenter.addCommentButtonHit();
                    break;
                case R.id.addPhotoButton:
                    // Photo clicks go through a further camera permission check before reaching
                    // the presenter.
                    addPhoto();
                    break;
                case R.id.addSignatureButton:
                    mPresenter.addSignatureButtonHit();
                    break;
                case R.id.shareButton:
                    mPresenter.shareButtonHit();
                    break;
            }
        }
    }

    private void addPhoto(){
        // With camera permission the presenter is told directly; without it, the permission is
        // requested and the click is dropped.
        if(CameraPermissionHandler.checkCameraPermission(mActivityRef.get())){
            mPresenter.addPhotoButtonHit();
        } else {
            CameraPermissionHandler.requestCameraPermission(mActivityRef.get(),
                    mActivityRef.get().getString(R.string.permission_camera_rationale_title),
                    mActivityRef.get().getString(R.string.permission_camera_add_photo_rationale),
                    6969);
        }
    }

    @Override
    public void hideControl() {
        // GONE rather than INVISIBLE, so the control view stops taking layout space while hidden.
        mControlView.setVisibility(View.GONE);
    }

    @Override
    public void showControl() {
        mControlView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUserSignature(boolean show) {
        if(show){
            mSignatureButton.setVisibility(View.VISIBLE);
        } else {
            mSignatureButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void informTooMuchPictures() {
        FragmentActivity activity = mActivityRef.get();
        if(activity == null){
            return;
        }
        FeedbackMessage.post(mControlView, activity
                                    .getString(R.string.report_picture_not_possible));
    }

    @Override
    public void informSaveCommentFailed() {
        if(mActivityRef.get() == null){
            return;
        }
        FeedbackMessage.post(mControlView, mActivityRef.get()
                .getString(R.string.add_comment_failed));
    }

    @Override
    public void showAddCommentDialog(@Nullable String comment, long resultId) {
        FragmentActivity activity = mActivityRef.get();
        if(activity == null){
            return;
        }
        // The comment may be null for a new comment; the result id goes into the dialog so it
        // comes back with the outcome and the answer reaches the right result.
        AddCommentDialogFragment commentDialog = AddCommentDialogFragment.newInstance(comment, resultId);
        // Registering this wrapper routes the dialog's confirm and dismiss outcomes to
        // onCommentChosen and onCommentDismissed.
        commentDialog.setListener(this);
        commentDialog.show(activity.getSupportFragmentManager(),
                "Add Comment Dialog");
    }

    @Override
    public void setPresenter(ReportControlContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCommentDismissed(long resultId) {
        // A dismissed dialog is still reported through addedComment, using an empty comment text,
        // so the presenter handles cancel and confirm through one call.
        mPresenter.addedComment("", resultId);
    }

    @Override
    public void onCommentChosen(String comment, long resultId) {
        mPresenter.addedComment(comment, resultId);
    }
}
