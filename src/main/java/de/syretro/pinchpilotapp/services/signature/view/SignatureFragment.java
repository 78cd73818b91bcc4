/*
 * Screen that records a signature. It wires three buttons to the presenter and the drawing view,
 * and builds its presenter in onCreateView with the path from its arguments. The presenter
 * registers itself back here through setPresenter. onStart then has it load any stored signature.
 * The fragment also acts as the navigator: a save result sets the activity result and finishes it.
 * Dismissing only clears the drawing and keeps the screen open.
 */
package de.syretro.pinchpilotapp.services.signature.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.services.signature.SignatureNavigator;
import de.syretro.pinchpilotapp.services.signature.domain.DismissSignature;
import de.syretro.pinchpilotapp.services.signature.domain.LoadBitmapFromFile;
import de.syretro.pinchpilotapp.services.signature.domain.SaveSignatureToBitmap;
import de.syretro.pinchpilotapp.settings.domain.SignaturePathProvider;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;

/**
 * UI to record a signature.
 */

public class SignatureFragment extends Fragment implements View.OnClickListener, SignatureContract.View, SignatureNavigator {
    /**
     * Result intent extra that carries the saved file's path back to the caller.
     */
    public static final String FILENAME_KEY = "filename";
    /**
     * Argument key; it holds the same string as the activity's intent key but is a separate
     * constant.
     */
    private static final String FILE_PATH_KEY = "filePathKey";
    private static final String TAG = "SignatureFrag";
    private SignatureContract.Presenter mPresenter;
    private SignatureView mSignatureView;
    /**
     * Target file for save and dismiss; it starts null and is replaced by a new signature file
     * path when no argument is given.
     */
    private String mFilePath = null;

    public SignatureFragment() {
        super();
    }

    public static SignatureFragment newInstance(String filePath) {
        SignatureFragment fragment = new SignatureFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH_KEY, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_signature, container, false);
        view.findViewById(R.id.saveButton).setOnClickListener(this);
        view.findViewById(R.id.dismissButton).setOnClickListener(this);
        view.findViewById(R.id.undoButton).setOnClickListener(this);

        mSignatureView = view.findViewById(R.id.signatureView);


        // Read before the presenter is built, because the presenter keeps this value as its
        // startup file.
        if (getArguments() != null)
            mFilePath = getArguments().getString(FILE_PATH_KEY);

        //Create the presenter
        new SignaturePresenter(
                ExtendedUseCaseHandler.getInstance(),
                this,
                new DismissSignature(),
                new LoadBitmapFromFile(),
                new SaveSignatureToBitmap(),
                mFilePath,
                this);

        // This fallback runs after the presenter is built. For a new signature, the startup load
        // gets null and only logs, while save and dismiss use the new path.
        if (mFilePath == null)
            mFilePath = SignaturePathProvider.getNewSignatureFile();
        return view;
    }

    @Override
    public void setPresenter(SignatureContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning to the screen reloads the stored signature.
        mPresenter.start();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                // Only the view's current paths, rectangle and paint are sent; the presenter's
                // callbacks finish the activity.
                mPresenter.saveSignature(mSignatureView.getPaths(), mFilePath, mSignatureView.getPictureRect(), mSignatureView.getPaint());
                break;
            case R.id.dismissButton:
                mPresenter.dismissData(mFilePath);
                break;
            case R.id.undoButton:
                // Undo stays local to the drawing view and touches no file.
                mSignatureView.dismissLast();
                break;
        }
    }

    @Override
    public void returnWithResult(String filePath, boolean successful) {
        // The extra holds this fragment's mFilePath, which is the same path given to the save
        // request.
        if (successful) {
            Intent data = new Intent();
            data.putExtra(FILENAME_KEY, mFilePath);
            getActivity().setResult(Activity.RESULT_OK, data);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);

        }
        getActivity().finish();
    }

    @Override
    public void showDismissedData() {
        // Without a view the message cannot be posted on screen, so it is written to the log
        // instead.
        if (getView() != null) {
            FeedbackMessage.post(mSignatureView, getString(R.string.signature_deleted));
        } else {
            CLog.i(TAG, getString(R.string.signature_deleted));
        }
    }

    @Override
    public void showStoredData(Bitmap bitmap) {
        mSignatureView.showStoredSignature(bitmap);
    }

    @Override
    public void dismissAllOnSignatureView() {
        mSignatureView.dismissAll();
    }
}
