/*
 * Shows a dialog with two buttons that display a start date and a stop date, and reports the pair
 * to a DateRangeListener. onCreateDialog reads the dates that newInstance stored in the arguments,
 * shows them with showDate, then calls initDateChooser. initDateChooser makes each button open a
 * platform date picker, which overwrites that button's field and relabels it. The confirm button
 * passes the current mStartDate and mStopDate to the listener, and the dismiss button notifies it
 * without dates. Neither button reaches anyone unless setListener has been called.
 */
package de.syretro.pinchpilotapp.result.filter.view.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.Calendar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class ChooseDateRangeDialogFragment extends DialogFragment {

    private static final String TAG = "DateChooserDialog";
    public static final String FRAG_TAG = "DateChooser";
    private static final String ARG_START_DATE = "chooser_start_date";
    private static final String ARG_STOP_DATE = "chooser_stop_date";

    /**
     * Kept only in this field and not in the arguments, so an instance reports nothing until
     * setListener is called on it.
     */
    private DateRangeListener mListener;
    private Button mStartDateButton;
    private Button mStopDateButton;
    /**
     * Both dates are set in onCreateDialog, replaced by the picker callbacks and read when confirm
     * is pressed. No order between them is enforced, so the listener may receive a stop date
     * earlier than the start date.
     */
    private LocalDate mStartDate;
    private LocalDate mStopDate;

    /**
     * Create a new Instance of the ChooseDateRangeDialogFragment
     *
     */
    public static ChooseDateRangeDialogFragment newInstance(LocalDate start, LocalDate stop) {
        ChooseDateRangeDialogFragment f = new ChooseDateRangeDialogFragment();
        Bundle args = new Bundle();
        // LocalDate is Serializable, so both values travel in the arguments bundle and are read
        // back in onCreateDialog.
        args.putSerializable(ARG_START_DATE, start);
        args.putSerializable(ARG_STOP_DATE, stop);
        f.setArguments(args);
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
        final Activity activity = getActivity();
        // The dialog builder and both date pickers need an activity context, so the dialog cannot
        // be built without one.
        if (activity == null) {
            throw new IllegalStateException();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(getString(R.string.confirm_string), new DialogInterface.OnClickListener() {
                    /**
                     * Called when the positive button is clicked.
                     * Triggers the listener of the parent fragment.
                     *
                     * @param dialogInterface The Dialog Interface this Dialog is created with.
                     * @param i Which Button of the dialog is clicked.
                     */
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends the dates as they are at click time, including any changes made
                        // through the pickers.
                        if (mListener != null) {
                            mListener.onDateRangeChosen(mStartDate, mStopDate);
                        }
                    }
        });

        builder.setNegativeButton(getString(R.string.dismiss_button_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDataRangeDismissed();
                }
            }
        });

        builder.setTitle(R.string.filter_choose_range_label);

        View rangeChooser = getActivity().getLayoutInflater().inflate(R.layout.dialog_daterange, null);
        mStartDateButton = rangeChooser.findViewById(R.id.startDateButton);
        mStopDateButton = rangeChooser.findViewById(R.id.stopDateButton);

        if (getArguments() != null) {
            mStartDate = (LocalDate) getArguments().getSerializable(ARG_START_DATE);
            mStopDate = (LocalDate) getArguments().getSerializable(ARG_STOP_DATE);
        } else {
            mStartDate = LocalDate.now();
            // Without arguments the start is today and the stop is six months earlier. minusMonths
            // clamps the day, so starting from the 31st and landing in a 30-day month gives the
            // 30th.
            mStopDate = mStartDate.minusMonths(6);
        }

        // The labels are set only after both dates are resolved, because showDate dereferences the
        // date.
        showDate(mStartDateButton, mStartDate);
        showDate(mStopDateButton, mStopDate);

        // Must run after both buttons are looked up, since it attaches click listeners to them.
        initDateChooser();

        builder.setView(rangeChooser);

        return builder.create();
    }
    /**
     * Sets an dialog listener to this dialog.
     *
     * @param listener The listener that receives the reported result of the dialog.
     */
    public void setListener(DateRangeListener listener) {
        mListener = listener;
    }


    private void showDate(Button dateButton, LocalDate date) {
        // Formats the date in the locale's short date style. Passing through the start of day in
        // the system zone keeps the calendar day, so the button shows the same day the LocalDate
        // holds.
        String dateString = date.atStartOfDay(ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
        dateButton.setText(dateString);
    }

    private void initDateChooser() {
        final Activity activity= getActivity();
        if (activity == null) {
            throw new IllegalStateException();
        }
        mStartDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // Seeds the picker with the current start date. The start-of-day instant in the
                // system zone, read back by a Calendar in the default time zone, gives the same
                // year, month and day.
                cal.setTimeInMillis(mStartDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());

                DatePickerDialog startDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based while LocalDate months run from 1 to
                        // 12, so a picked month of 0 becomes January (1). The zoned round trip
                        // returns the same LocalDate.
                        ZonedDateTime zonedDateTime = LocalDate.of(year, month + 1, dayOfMonth).atStartOfDay(ZoneId.systemDefault());
                        mStartDate = zonedDateTime.toLocalDate();
                        showDate(mStartDateButton, mStartDate);
                    }
                }, cal.get(cal.YEAR), cal.get(cal.MONTH), cal.get(cal.DAY_OF_MONTH));
                startDateDialog.show();
            }
        });

        mStopDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // Seeded the same way as the start picker but from mStopDate, so each picker opens
                // on the date its button shows.
                cal.setTimeInMillis(mStopDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());

                DatePickerDialog stopDateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        ZonedDateTime zonedDateTime = LocalDate.of(year, month + 1, dayOfMonth).atStartOfDay(ZoneId.systemDefault());
                        mStopDate = zonedDateTime.toLocalDate();
                        showDate(mStopDateButton, mStopDate);
                    }
                }, cal.get(cal.YEAR), cal.get(cal.MONTH), cal.get(cal.DAY_OF_MONTH));
                stopDateDialog.show();
            }
        });
    }

    /**
     * Interface required to obtain the result of this dialog.
     */
    public interface DateRangeListener {
        /**
         * Called from the confirm button with both dates as they stand, in whatever order the user
         * chose.
         */
        void onDateRangeChosen(LocalDate start, LocalDate stop);

        /**
         * Called from the dismiss button and carries no dates.
         */
        void onDataRangeDismissed();
    }

}
