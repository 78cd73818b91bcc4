/*
 * Connects the signature view to three file use cases run through a shared use case handler. start
 * loads the startup file and shows it if it decodes, and otherwise only logs. Saving renders the
 * drawn paths into the file and always ends the screen through the navigator, with success or
 * failure. Dismissing deletes the file and, on success, clears the view and then shows a message.
 * The constructor must run before start, because it registers this presenter with the view.
 */
package de.syretro.pinchpilotapp.services.signature.view;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.services.signature.SignatureNavigator;
import de.syretro.pinchpilotapp.services.signature.domain.DismissSignature;
import de.syretro.pinchpilotapp.services.signature.domain.LoadBitmapFromFile;
import de.syretro.pinchpilotapp.services.signature.domain.SaveSignatureToBitmap;

import java.util.List;

/**
 * Presenter to load, save and dismiss signatures.
 */

public class SignaturePresenter implements SignatureContract.Presenter {

    private static final String TAG = "SignPresenter";
    /**
     * May be null when no file was passed in; loading then ends in a logged error.
     */
    private final String mStartUpFile;
    private final SignatureContract.View mView;
    private final SignatureNavigator mNavigator;
    private final DismissSignature mDismissSignatureUC;
    private final LoadBitmapFromFile mLoadSignatureUC;
    private final SaveSignatureToBitmap mSaveSignatureToBitmapUC;
    private final ExtendedUseCaseHandler mUseCaseHandler;


    SignaturePresenter(final ExtendedUseCaseHandler useCaseHandler, final SignatureContract.View view,
                       DismissSignature dismissUc, LoadBitmapFromFile loadSignatureUc, SaveSignatureToBitmap saveSignatureToBitmapUc,
                       String startUpFile, SignatureNavigator navigator) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mDismissSignatureUC = dismissUc;
        mLoadSignatureUC = loadSignatureUc;
        mSaveSignatureToBitmapUC = saveSignatureToBitmapUc;
        mStartUpFile = startUpFile;
        mNavigator = navigator;
        // Gives the view its presenter at construction time, so the view can call start in
        // onStart.
        mView.setPresenter(this);

    }

    @Override
    public void start() {
        // Only loading happens at start; nothing is saved or deleted here.
        loadSignature(mStartUpFile);


    }

    /**
     * Load a stored signature from the given file and show it.
     */
    private void loadSignature(String fileUri) {
        // The path is wrapped unchanged, so the use case handles null and missing-file cases
        // itself.
        mUseCaseHandler.execute(mLoadSignatureUC, new LoadBitmapFromFile.RequestValues(fileUri),
                new UseCase.UseCaseCallback<LoadBitmapFromFile.ResponseValue>() {
                    @Override
                    public void onSuccess(LoadBitmapFromFile.ResponseValue responseValue) {
                        mView.showStoredData(responseValue.getBitmap());
                    }

                    @Override
                    public void onError() {
                        // A missing or unreadable file leaves the drawing empty and is only
                        // logged.
                        Log.d(TAG, "No signature stored");
                    }
                });
    }

    /**
     * Save signature to bitmap
     *
     * @param addedPaths the new paths to be drawn
     * @param filename   the filename where the bitmap should be saved
     */
    @Override
    public void saveSignature(List<Path> addedPaths, String filename, RectF pictureRect, Paint paint) {
        // The paths, rectangle and paint are passed through as the view supplied them.
        mUseCaseHandler.execute(mSaveSignatureToBitmapUC, new SaveSignatureToBitmap.RequestValues(
                        filename, addedPaths, pictureRect, paint),
                new UseCase.UseCaseCallback<SaveSignatureToBitmap.ResponseValue>() {
                    @Override
                    public void onSuccess(SaveSignatureToBitmap.ResponseValue response) {
                        // Success always finishes the activity with an OK result.
                        mNavigator.returnWithResult(response.getFilePath(), true);
                    }

                    @Override
                    public void onError() {
                        // Failure finishes the activity as cancelled, with no path.
                        mNavigator.returnWithResult(null, false);
                    }
                });
    }

    /**
     * Delete the signature file and clear the signature view.
     */
    @Override
    public void dismissData(String name) {
        // The view is cleared only after the file is gone or was absent, so the drawing and the
        // file stay in step.
        mUseCaseHandler.execute(mDismissSignatureUC, new DismissSignature.RequestValues(name),
                new UseCase.UseCaseCallback<DismissSignature.ResponseValue>() {
                    @Override
                    public void onSuccess(final DismissSignature.ResponseValue responseValue) {
                        // The view is cleared before the confirmation is shown.
                        mView.dismissAllOnSignatureView();
                        mView.showDismissedData();
                    }

                    // A failed delete is ignored: the drawing stays and no message appears.
                    @Override
                    public void onError() {

                    }
                });
    }

}
