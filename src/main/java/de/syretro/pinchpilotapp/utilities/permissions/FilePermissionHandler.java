package de.syretro.pinchpilotapp.utilities.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Util class for file/folder access checks and permissions on the device.
 * Automatically creates correct dialogs to request permission.
 *
 */
public class FilePermissionHandler {
    public static final String TAG = "FilePermissionHandler";
    /**
     * The two codes are distinct so a result handler can tell the two kinds of request apart.
     */
    public static final int GENERIC_PERMISSION = 0xDCFE; // decimal value: 56574
    public static final int FUNCTION_PERMISSION = 0xDCFF; // decimal value: 56575

    /**
     * Checks whether the storage permission is set
     *
     * @param context application context
     * @return permission available
     */
    public static boolean checkFilePermission(Context context) {
        // Only write access is checked. Read access is not tested separately.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests a file access permission for a given operation
     * @param activity application context
     * @param title request description title
     * @param message request description
     * @param requestCode code identifying the requested permission on return of the request result
     */
    public static void requestFilePermission(final Activity activity, String title, String message, final int requestCode) {
        // The rationale appears only after an earlier denial. Title and message are used only in
        // that case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            CLog.d(TAG, "Should show request permission rationale");
            showRequestPermissionRationale(activity, title, message, requestCode);
        } else {
            showRequestDialog(activity, requestCode);
        }
    }

    // Show an explanation to the user *asynchronously*
    private static void showRequestPermissionRationale(final Activity activity, String title, String message, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRequestDialog(activity, requestCode);
            }
        });
        // Dismissing the explanation still opens the system prompt, so the user is always asked.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showRequestDialog(activity, requestCode);
            }
        });
        builder.show();
    }

    private static void showRequestDialog(final Activity activity, int requestCode) {
        CLog.d(TAG, "Should show request dialog");
        // The result arrives asynchronously in the activity's onRequestPermissionsResult, tagged
        // with requestCode.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

}
