/*
 * Shows a dialog with one text field for a search string tied to a FilterType, and reports the
 * outcome to a StringFilterListener. newInstance stores the type and an earlier search string in
 * the arguments. onCreateDialog prefills the field, picks the title from the type, and wires up
 * confirm, dismiss and the keyboard Done action. Confirm and Done both go through confirmAction,
 * so the listener gets the same call either way. When no type is known, confirm, Done and dismiss
 * all fall back to onUnknownType.
 */
package de.syretro.pinchpilotapp.result.filter.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.services.localization.stringproviders.FilterStringProvider;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * A dialog which allows adding custom values to the filtering.
 */
public class StringFilterDialogFragment extends DialogFragment {

    private static final String TAG = "StringFilterDialog";

    public static final String FRAG_TAG = "StringFilterFrag";
    private static final String ARG_SEARCH_STRING_KEY = "search_string_key";
    private static final String ARG_TYPE_KEY = "filter_type_key";

    private TextInputEditText mSearchStringET;
    private FilterType mType;
    /**
     * Set only through setListener. While it is null, the buttons and the Done action report
     * nothing.
     */
    private StringFilterListener mListener;

    /**
     * Create a new Instance of the StringFilterDialogFragment
     */
    public static StringFilterDialogFragment newInstance(FilterType type, String searchString) {
        StringFilterDialogFragment f = new StringFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_STRING_KEY, searchString);
        args.putSerializable(ARG_TYPE_KEY, type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle instances) {
        super.onActivityCreated(instances);
        // Runs after onCreateDialog, so the dialog already exists. It asks for the soft keyboard
        // to be visible so typing can start at once.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Build the dialog UI elements.
     *
     * @param savedInstanceState Last known instance state of the dialog.
     * @return The dialog that is created with the setup this function provides.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CLog.d(TAG, "onCreateDialog");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View mStringFilterView = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_string, null);
        mSearchStringET = mStringFilterView.findViewById(R.id.object_filter_search_text_input);

        String dialogTitle;
        if (getArguments() != null) {
            String searchString = getArguments().getString(ARG_SEARCH_STRING_KEY);
            // The field stays empty for a null value, an empty string or the placeholder
            // search-term text, so the placeholder is never shown as if the user had typed it.
            if (searchString != null && !searchString.isEmpty() && !searchString.equals(getString(R.string.filterDialogSearchTerm))) {
                mSearchStringET.setText(searchString);
            }
            // A missing type key gives null here, which later sends every result to onUnknownType.
            mType = (FilterType) getArguments().get(ARG_TYPE_KEY);
            if (mType != null) {
                dialogTitle = FilterStringProvider.getDialogTitleString(getActivity().getApplicationContext(), mType);
            } else {
                // Generic title used when there is no type to name the dialog.
                dialogTitle = getActivity().getApplicationContext().getString(R.string.nothing_to_write);
            }
        } else {
            mType = null;
            dialogTitle = getActivity().getApplicationContext().getString(R.string.nothing_to_write);
        }

        mSearchStringET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
                CLog.d(TAG, "Editor action=" + actionId);
                // Done confirms and then dismisses explicitly, because this path does not go
                // through the AlertDialog buttons, which close the dialog on their own. Returning
                // true consumes the action; any other action returns false and keeps its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmAction();
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        builder.setPositiveButton(getString(R.string.confirm_string), new DialogInterface.OnClickListener() {
            /**
             * Called when the positive button is clicked.
             * Triggers the listener of the parent fragment.
             *
             * @param dialogInterface The Dialog Interface this Dialog is created with.
             * @param i               Which Button of the dialog is clicked.
             */
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // No dismiss call is needed here, because AlertDialog buttons close the dialog
                // after their click handler runs.
                confirmAction();
            }
        });

        builder.setNegativeButton(getString(R.string.dismiss_button_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener == null) {
                    return;
                }
                // Without a type there is nothing to report as dismissed, so the listener is told
                // the type is unknown instead.
                if (mType != null) {
                    mListener.onStringFilterDismissed(mType);
                } else {
                    mListener.onUnknownType();
                }
            }
        });

        builder.setTitle(dialogTitle);
        builder.setView(mStringFilterView);

        return builder.create();
    }

    private void confirmAction() {
        if (mListener != null) {
            if (mType != null) {
                // Passes the field text exactly as typed, without trimming, so an empty field is
                // reported as an empty string.
                mListener.onStringFilterChosen(mType, mSearchStringET.getText().toString());
            } else {
                mListener.onUnknownType();
            }
        }
    }

    /**
     * Sets an dialog listener to this dialog.
     *
     * @param listener The listener that receives the reported result of the dialog.
     */
    public void setListener(StringFilterListener listener) {
        mListener = listener;
    }

    /**
     * Interface required to obtain the result of this dialog.
     */
    public interface StringFilterListener {
        /**
         * Called from both the confirm button and the Done key, only when the type is known.
         */
        void onStringFilterChosen(FilterType type, String searchString);


        /**
         * Called from the dismiss button with the type the dialog was opened for.
         */
        void onStringFilterDismissed(FilterType type);

        /**
         * Called in place of the other two whenever the arguments carried no type.
         */
        void onUnknownType();

    }
}
