package de.syretro.pinchpilotapp.utilities.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;

/**
 *
 * Util class for camera access checks and permissions on the device.
 * Automatically creates correct dialogs to request permission.
 *
 */
public class CameraPermissionHandler {
    public static final String TAG = "FilePermissionHandler";
    /**
     * This code is not read inside this class. Whatever code the caller passes to
     * requestCameraPermission is what comes back with the result.
     */
    public static final int CAMERA_PERMISSION = 6969;

    /**
     * Checks whether the camera permission is set
     *
     * @param context application context
     * @return permission available
     */
    public static boolean checkCameraPermission(Context context) {
        // Any Context works here, because only the check needs no activity.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests a camera permission for a given operation
     * @param activity application context
     * @param title request description title
     * @param message request description
     * @param requestCode code identifying the requested permission on return of the request result
     */
    public static void requestCameraPermission(final Activity activity, String title, String message, final int requestCode) {
        // The rationale appears only after an earlier denial. Title and message are used only in
        // that case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {

            Log.d(TAG, "Should show request permission rationale");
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
        Log.d(TAG, "Should show request dialog");
        // The result arrives asynchronously in the activity's onRequestPermissionsResult, tagged
        // with requestCode.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                requestCode);
    }

}
