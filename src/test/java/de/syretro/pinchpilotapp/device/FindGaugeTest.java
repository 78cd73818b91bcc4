/*
 * Drives the home screen and the gauge list under Robolectric with fake scan and connection
 * services. Robolectric neither launches started activities nor binds services, so the test reads
 * the intent the home screen started, builds the list activity from it, and hands the list's
 * result back with receiveResult. provideService registers each fake service's binder before the
 * activity that binds it is built or resumed. The second test walks the location permission and
 * Bluetooth checks that stand between a tap on the device card and the gauge list.
 */
package de.syretro.pinchpilotapp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.services.connection.FakeBLEService;
import de.syretro.pinchpilotapp.services.scan.FakeDiscoverDeviceService;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.utilities.permissions.BLEPermissionHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 2: the device card opens the gauge list, which lists the six simulated gauges; picking one
 * returns it to the home screen, which connects to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindGaugeTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Polls the condition through AppIdle, giving up after five seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppIdle.waitFor(condition, Duration.ofSeconds(5));
    }

    /** Robolectric creates no bound service: create it and hand out its binder, as Android would. */
    private static void provideService(Activity activity, Class<? extends Service> serviceClass) {
        // The service is created and its onBind binder registered for an intent naming this
        // activity and class, so a matching bindService call receives it; this must happen before
        // the activity binds.
        Service service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(activity, serviceClass);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(activity, serviceClass), service.onBind(intent));
    }

    @Test
    public void deviceCardListsGaugesAndConnectsToThePickedOne() throws Exception {
        // The host's part: location permission granted, Bluetooth switched on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both preconditions already met, the tap below opens the list directly.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs main-thread work the setup posted before the card is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.device_icon_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BLEDeviceListActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The home screen expects the list's answer under request code 321, and the same intent is
        // handed back with receiveResult below.
        assertEquals(321, scan.requestCode);

        // The scan service is provided before the list activity is built, because the list binds
        // it during setup.
        provideService(home, FakeDiscoverDeviceService.class);
        BLEDeviceListActivity list = Robolectric.buildActivity(BLEDeviceListActivity.class, scan.intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView listView = list.findViewById(R.id.deviceListView);
        List<String> names = new ArrayList<>();
        // Stays -1 if no "FM 200 Lin" is listed, which would make the getView call below fail.
        int fm200 = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            BLEDevice device = (BLEDevice) listView.getAdapter().getItem(i);
            names.add(device.getName());
            if (device.getName().equals("FM 200 Lin")) {
                fm200 = i;
            }
        }
        // Sorted because the order in which the fake gauges are found is not asserted.
        Collections.sort(names);
        assertEquals(Arrays.asList("BIA 1 BT", "BIA600 1", "FM 100 BT", "FM 200 Lin", "FM 205 Lin",
                "FM 300 Sin"), names);

        // Clicking the adapter's own view for that row triggers the list's item-click handling, as
        // a tap would.
        listView.performItemClick(listView.getAdapter().getView(fm200, null, listView), fm200, fm200);
        // The list closes itself after a pick, so finishing signals that the result is set.
        waitFor(list::isFinishing);
        assertEquals(BLEDeviceListActivity.RESULT_DEVICE, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        // The "sel_dev" extra carries the picked gauge's address.
        assertEquals("00:00:00:03", picked.getStringExtra("sel_dev"));

        provideService(home, FakeBLEService.class);
        // Hands the list's result to the home screen as Android would on return, which starts the
        // connection through FakeBLEService.
        shadowOf(home).receiveResult(scan.intent, shadowOf(list).getResultCode(), picked);
        // Waits until the cached device is connected and Idle before checking which device it is.
        waitFor(() -> DeviceDataCache.getInstance().getDevice().getState() == DeviceState.Idle);

        assertEquals("00:00:00:03", DeviceDataCache.getInstance().getDevice().getUUID());
        // The device name on the home screen updates asynchronously, so it is polled rather than
        // read once.
        waitFor(() -> "FM 200 Lin".equals(
                ((TextView) home.findViewById(R.id.device_name_text_view)).getText().toString()));
    }

    @Test
    public void searchWaitsForLocationPermissionAndBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off so the second check has something to ask for.
        shadowOf(adapter).setEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View search = home.findViewById(R.id.device_icon_button);

        // Without the location permission it is asked for (request 8); the answer resumes the checks.
        search.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(BLEPermissionHandler.REQUEST_LOCATION_PERMISSION, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // While the permission request is pending, no gauge list is started.
        assertFalse(openedGaugeList(home));

        // With Bluetooth off the user is asked to switch it on; the next tap opens the list.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before the answer is delivered so the resumed checks find it
        // in place.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission granted but Bluetooth off, a dialog appears instead of the list.
        assertFalse(openedGaugeList(home));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog switches the adapter on, as the assert below shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());

        search.performClick();
        assertTrue(openedGaugeList(home));
    }

    private static boolean openedGaugeList(Activity activity) {
        // Drains every activity started for a result, so each call empties the queue, and reports
        // whether any of them targeted the gauge list.
        boolean opened = false;
        for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
             started != null; started = shadowOf(activity).getNextStartedActivityForResult()) {
            // Intents without an explicit component are skipped before reading a class name.
            opened |= started.intent.getComponent() != null && started.intent.getComponent()
                    .getClassName().equals(BLEDeviceListActivity.class.getName());
        }
        return opened;
    }
}
