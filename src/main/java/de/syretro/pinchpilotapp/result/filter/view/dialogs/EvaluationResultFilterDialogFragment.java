package de.syretro.pinchpilotapp.result.filter.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.services.localization.stringproviders.FilterStringProvider;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * A dialog which allows choosing an evaluation result to filter by.
 */
public class EvaluationResultFilterDialogFragment extends DialogFragment {

    /**
     * Dialog for choosing one evaluation result (passed, failed or no result) to filter by.
     */
    private static final String TAG = "ResultFilterFrag";

    private RadioGroup mRadioGroup;
    public static final String EVAL_RESULT_FRAG_TAG = "EvaluationResultFilterFrag";
    /**
     * Written only when confirming, just before it is reported.
     */
    private MeasurementResultType mCurrentlySelected;
    private EvaluationResultListener mListener;

    /**
     * Create a new Instance of the EvaluationResultFilterDialogFragment
     *
     * @return The new instance
     */
    public static EvaluationResultFilterDialogFragment newInstance() {
        // No arguments are set here, so getArguments() is null for such instances and the dialog
        // gets no title.
        EvaluationResultFilterDialogFragment f = new EvaluationResultFilterDialogFragment();
        return f;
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

        View mEvalResultFilterView = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_evaluation_result, null);
        mRadioGroup = mEvalResultFilterView.findViewById(R.id.result_radio_group);


        // The title depends only on whether arguments exist. Their contents are not read.
        if (getArguments() != null) {
            String dialogTitle = FilterStringProvider.getDialogTitleString(getActivity().getApplicationContext(), FilterType.RESULT);
            builder.setTitle(dialogTitle);
        }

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
                if (mListener != null) {
                    // Returns -1 when no radio button is checked.
                    int buttonID = mRadioGroup.getCheckedRadioButtonId();
                    switch (buttonID) {
                        case R.id.failed_radio_button:
                            mCurrentlySelected = MeasurementResultType.NOT_OK;
                            break;
                        case R.id.no_result_radio_button:
                            mCurrentlySelected = MeasurementResultType.NOT_TESTED;
                            break;
                        case R.id.passed_radio_button:
                        // Both the passed button and any other id, including -1 for nothing
                        // checked, map to OK. Confirming therefore always reports a value.
                        default:
                            mCurrentlySelected = MeasurementResultType.OK;
                            break;
                    }
                    mListener.onEvaluationResultChosen(mCurrentlySelected);
                }
            }
        });

        // Dismissing reports no result type, only that the dialog was dismissed.
        builder.setNegativeButton(getString(R.string.dismiss_button_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onEvaluationResultDismissed();
                }
            }
        });

        builder.setView(mEvalResultFilterView);

        return builder.create();
    }

    /**
     * Sets an dialog listener to this dialog.
     *
     * @param listener The listener that receives the reported result of the dialog.
     */
    public void setListener(EvaluationResultListener listener) {
        mListener = listener;
    }

    /**
     * Interface required to obtain the result of the dialog.
     */
    public interface EvaluationResultListener {
        /**
         * Called with NOT_OK, NOT_TESTED or OK, never null.
         */
        void onEvaluationResultChosen(MeasurementResultType type);

        void onEvaluationResultDismissed();

    }
}
