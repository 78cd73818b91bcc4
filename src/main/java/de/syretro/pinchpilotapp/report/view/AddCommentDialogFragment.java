/*
 * Shows an alert dialog for editing the comment of one measurement. newInstance packs the current
 * comment and the measurement id into the fragment arguments, and onCreateDialog puts them back
 * into the text field and a field. Confirm sends the edited text and the id to onCommentChosen,
 * and dismiss sends the id to onCommentDismissed. setListener must be called before either button
 * is pressed, since both dereference mListener. Without arguments the dialog shows only a failure
 * message and has no buttons.
 */
package de.syretro.pinchpilotapp.report.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.CLog;

public class AddCommentDialogFragment extends DialogFragment {

    private static final String TAG = "ReportCommentDialog";

    private static final String ARG_COMMENT_STRING_KEY = "comment_string_key";
    private static final String ARG_MEASUREMENT_ID_KEY = "measurement_id_key";
    private TextInputEditText mCommentStringET;
    private long mId;
    private CommentListener mListener;


    /**
     * The values go into the arguments Bundle rather than fields, so the framework can hand them
     * back when it recreates the fragment.
     */
    public static AddCommentDialogFragment newInstance(String commentString, long id) {
        AddCommentDialogFragment fragment = new AddCommentDialogFragment();
        Bundle args = new Bundle();

        args.putString(ARG_COMMENT_STRING_KEY, commentString);
        args.putLong(ARG_MEASUREMENT_ID_KEY, id);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // getActivity returns null while the fragment is detached, and the builder cannot be made
        // without a context.
        if (activity == null) {
            throw new IllegalStateException();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflated with a null parent because the AlertDialog supplies its own container once the
        // view is set.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_comment, null);
        mCommentStringET = dialogView.findViewById(R.id.comment_edit_text);

        if (getArguments() != null) {
            String currentCommentString = getArguments().getString(ARG_COMMENT_STRING_KEY);
            // A null comment leaves the field empty, so a measurement without a comment opens with
            // a blank field.
            if (currentCommentString != null) {
                mCommentStringET.setText(currentCommentString);
            }
            // Bundle.getLong returns 0 if the key is missing.
            mId = getArguments().getLong(ARG_MEASUREMENT_ID_KEY);
            builder.setTitle(getString(R.string.add_comment_title));
            builder.setPositiveButton(getString(R.string.confirm_string), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAction();
                }
            });

            builder.setNegativeButton(getString(R.string.dismiss_button_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onCommentDismissed(mId);
                }
            });

            builder.setView(dialogView);

            return builder.create();
        } else {
            //No arguments at all
            CLog.e(TAG, new Throwable("No Arguments provided, could not initialize."));
            // No buttons are added here, so neither listener method can be called from this
            // dialog.
            builder.setMessage(R.string.dialog_failed);
            return builder.create();
        }

    }

    /**
     * Reads the field when the button is clicked, so it sends the text as edited, not the comment
     * passed to newInstance.
     */
    private void confirmAction() {
        mListener.onCommentChosen(mCommentStringET.getText()
                .toString(), mId);
    }

    public void setListener(CommentListener listener) {
        mListener = listener;
    }

    public interface CommentListener {
        void onCommentChosen(String comment, long id);

        void onCommentDismissed(long id);
    }
}
