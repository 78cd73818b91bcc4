/*
 * Gates a BLE scan behind a chain of checks: the fine-location permission, an enabled Bluetooth
 * adapter, and an enabled fine-accuracy location provider. checkPermissionsAndStartScan runs these
 * in that order and, at the first failing check, shows a dialog or a permission request instead of
 * scanning. Only when all three pass does it call the caller's ScanCallback.startBLEScan. Nothing
 * here resumes the chain after a dialog or request finishes, so the caller has to call
 * checkPermissionsAndStartScan again to continue.
 */
package de.syretro.pinchpilotapp.utilities.permissions;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;

/**
 * Util class for general checks on Bluetooth/Bluetooth Low Energy enable state and permissions on the device.
 * Automatically creates correct dialogs to request permission / and or enable Bluetooth.
 *
 */
public class BLEPermissionHandler {
    private static final String TAG = "BLEPermissionHandler";
    /**
     * Request code sent with the location permission request, so the activity's permission-result
     * callback can tell this request apart from others.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 8;

    /**
     * Checks whether the Bluetooth permission is set
     *
     * @param activity application context
     * @return permission available
     */
    public static boolean checkBluetoothPermission(Activity activity) {
        // Despite the name, this checks ACCESS_FINE_LOCATION, the permission this class requests
        // before a BLE scan.
        return ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestBluetoothPermission(final Activity activity) {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            showRequestPermissionRationale(activity);
        } else {
            showRequestDialog(activity);
        }
    }

    // Show an explanation to the user *asynchronously*
    private static void showRequestPermissionRationale(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.permission_location_title);
        builder.setMessage(R.string.permission_location_message);
        // Confirming the explanation leads to the system request.
        builder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRequestDialog(activity);
            }
        });
        // Cancelling the explanation also leads to the system request, so dismissing it never
        // skips the request.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showRequestDialog(activity);
            }
        });
        builder.show();
    }

    private static void showRequestDialog(final Activity activity) {
        CLog.d("BLEPermissionHandler", "Should show request dialog");
        // Returns at once; the user's answer arrives later in the activity's permission-result
        // callback with code 8, not here.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Checks whether the Location service is enables
     *
     * @param activity application context
     * @return location is enabled
     */
    private static boolean getLocationEnabled(Activity activity) {

        boolean gps_enabled;
        LocationManager lm = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider lookup runs only when the location permission is granted; without it, this
        // logs an error and reports location as off.
        if (checkBluetoothPermission(activity)) {
            final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            try {
                // Passing true asks only for enabled providers, so a null result means no enabled
                // fine-accuracy provider and location counts as off; a missing LocationManager
                // gives the same result.
                gps_enabled = lm != null && lm.getBestProvider(criteria, true) != null;
            } catch (NullPointerException e) {
                CLog.e(TAG, e);
                return false;
            }
        } else {
            CLog.e(TAG, new Throwable("Not allowed to check whether location is enabled or not"));
            return false;
        }
        return gps_enabled;
    }

    private static void turnOnLocation(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.request_enable_location_title);
        builder.setMessage(R.string.request_enable_location);
        builder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only opens the system location settings; no scan is started from here.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        // Cancelling does nothing, so no scan starts and no message is shown.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    private static boolean getBluetoothEnabled() {
        // A null default adapter means the device has no Bluetooth; that counts as disabled, so
        // the chain falls through to turnOnBluetooth.
        return BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    private static void turnOnBluetooth(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.request_enable_bluetooth_title);
        builder.setMessage(R.string.request_enable_bluetooth);
        builder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The adapter is fetched again on click, so this null check applies to the adapter
                // as it is at that moment.
                if (BluetoothAdapter.getDefaultAdapter() != null) {
                    // enable() only asks for Bluetooth to be switched on and returns before the
                    // adapter is on; no scan is started here.
                    BluetoothAdapter.getDefaultAdapter()
                            .enable();
                } else {
                    FeedbackMessage.postLong(activity.findViewById(android.R.id.content),activity.getApplicationContext().getString(R.string.permission_bluetooth_not_available));
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog shows the same message as a device without an adapter.
                FeedbackMessage.postLong(activity.findViewById(android.R.id.content),activity.getApplicationContext().getString(R.string.permission_bluetooth_not_available));
            }
        });
        builder.show();
    }

    /**
     * Checks all required permissions to scan for BLE devices and initiates the scan
     *
     * @param callback the BLE Scan callback
     * @param activity application context
     */
    public static void checkPermissionsAndStartScan(ScanCallback callback, Activity activity) {

        // Each branch takes exactly one action: either the scan callback runs or one dialog or
        // request for the first failing check is shown.
        if (activity != null) {
            if (BLEPermissionHandler.checkBluetoothPermission(activity)) {
                if (BLEPermissionHandler.getBluetoothEnabled()) {
                    if (BLEPermissionHandler.getLocationEnabled(activity)) {
                        callback.startBLEScan();
                    } else {
                        BLEPermissionHandler.turnOnLocation(activity);
                    }
                } else {
                    BLEPermissionHandler.turnOnBluetooth(activity);
                }
            } else {
                BLEPermissionHandler.requestBluetoothPermission(activity);
            }
        } else {
            // With a null activity nothing can be checked or shown, so this only logs an error and
            // the callback is never called.
            CLog.e(TAG, new Throwable("Could not get a activity, for checking permission status"));
        }
    }

    /**
     * Callback that is notified if the PeripheryScan can be executed
     */
    public interface ScanCallback {
        /**
         * Called if scanning for BLE devices can be executed
         */
        void startBLEScan();
    }
}
