package de.syretro.pinchpilotapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.services.connection.BLEService;
import de.syretro.pinchpilotapp.services.connection.BLEServiceManager;
import de.syretro.pinchpilotapp.services.scan.BLEScanManager;
import de.syretro.pinchpilotapp.services.scan.DiscoverDevicesService;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Job 18: the real Bluetooth services over the terminalIO stand-in (no radio), bound where the
 * screens bind this build's simulated services: the gauge list's scan finds nothing, and a
 * connect from the device card fails and leaves the card disconnected; once the screen has left,
 * the service stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RealBleServicesTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /** Held as Android holds a running service (its message handler keeps it only weakly). */
    private Service mService;

    /** Android creates the real service for the bind the screen makes for this build's service. */
    private void bindRealService(Class<? extends Service> realService,
                                 Class<? extends Service> boundClass) {
        Service service = Robolectric.setupService(realService);
        mService = service;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), boundClass);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), realService),
                service.onBind(intent));
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void gaugeListScanWaitsForBluetoothFindsNothingAndRestartNeedsBluetooth() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        bindRealService(DiscoverDevicesService.class, BLEScanManager.SERVICE_CLASS);

        // Bluetooth off: the service asks to switch it on and waits.
        BLEDeviceListActivity list = Robolectric.buildActivity(BLEDeviceListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(visible(list, R.id.ble_scan_circle_bar));

        // Once it is on, the scan runs for 20 s and finds nothing.
        shadowOf(adapter).setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20100));
        assertTrue(visible(list, R.id.restart_scan_button));
        ListView devices = list.findViewById(R.id.deviceListView);
        assertEquals(0, devices.getAdapter().getCount());

        list.findViewById(R.id.restart_scan_button).performClick();
        AppIdle.waitForWithClock(() -> visible(list, R.id.ble_scan_circle_bar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        // With Bluetooth off a restart is refused.
        shadowOf(adapter).setEnabled(false);
        list.findViewById(R.id.restart_scan_button).performClick();
        AppIdle.waitForWithClock(() -> list.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        assertEquals(list.getString(R.string.restart_scan_failed), ((TextView) list.getWindow().getDecorView()
                .findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(visible(list, R.id.restart_scan_button));
    }

    @Test
    public void connectFromTheDeviceCardFailsAndTheCardShowsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bindRealService(BLEService.class, BLEServiceManager.SERVICE_CLASS);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();

        home.findViewById(R.id.device_icon_button).performClick();
        Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(list, BLEDeviceListActivity.RESULT_DEVICE,
                new Intent().putExtra(BLEDeviceListActivity.UUID_SELECTED_DEVICE, "00:11:22:33:44:55"));
        // The connect use case waits on its thread until the main looper has bound the service.
        CountDownLatch connectSent = new CountDownLatch(1);
        UseCaseHandler.getInstance().runInBackground(connectSent::countDown);
        AppIdle.waitForWithClock(() -> connectSent.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("00:11:22:33:44:55", DeviceDataCache.getInstance().getDevice().getUUID());
        assertEquals(DeviceState.Disconnected, DeviceDataCache.getInstance().getDevice().getState());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.connecting_circle_bar).getVisibility());
        assertEquals(home.getString(R.string.action_scan),
                ((TextView) home.findViewById(R.id.device_name_text_view)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.device_shutdown_button).getVisibility());

        // Leaving the screen unregisters its client; with none left the service stops after 30 s.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }
}
