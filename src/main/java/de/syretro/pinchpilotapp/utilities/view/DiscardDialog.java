package de.syretro.pinchpilotapp.utilities.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.syretro.pinchpilotapp.R;

/**
 * View utility for showing a Discard changes Dialog.
 */
public class DiscardDialog {

    /**
     * Builds a discard changes dialog
     *
     * @param context  context of the calling activity
     * @param callback callback to be processed when an option is selected
     */
    public static void showDiscardChangesDialog(Context context, final DiscardDialogCallback callback) {
        // No cancel listener is set. Closing the dialog with back or an outside tap calls neither
        // callback method.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.discard_changes_title))
                .setMessage(context.getString(R.string.discard_changes_message))
                .setPositiveButton(context.getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onPositiveAnswer();
                    }
                })
                .setNegativeButton(context.getString(R.string.dialog_back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onNegativeAnswer();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * callback to be processed when an option is selected
     */
    public interface DiscardDialogCallback {
        /**
         * Called when the user confirms discarding the changes.
         */
        void onPositiveAnswer();

        /**
         * Called only from the back button, not when the dialog is cancelled.
         */
        void onNegativeAnswer();
    }
}
