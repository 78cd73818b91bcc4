/*
 * Robolectric tests drive the home screen's device card against a simulated gauge service.
 * startHome grants location permission, turns the Bluetooth adapter on, builds the home activity
 * and registers a FakeBLEService binder, so that binding succeeds. pickFm200 then answers the
 * card's gauge list with an address and waits until the DeviceDataCache singleton reports an idle
 * gauge at 60 % battery. startHome must therefore run before pickFm200. Every assertion on the
 * gauge reads its state from that cache through state().
 */
package de.syretro.pinchpilotapp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.services.connection.FakeBLEService;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;
import de.syretro.pinchpilotapp.utilities.DeviceIconsUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 3: the device card of a connected gauge shows its state, type, battery and info dialog and
 * disconnects it; auto power-off disconnects it once the screen has been paused long enough.
 */
@RunWith(RobolectricTestRunner.class)
public class GaugeConnectionTest {

    /**
     * JUnit applies this rule around every test method. The tests assert on process-wide
     * singletons (DeviceDataCache, MeasurementValueCache) and on default shared preferences.
     */
    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Looks the state up in the cache on every call rather than holding it, so the polling lambdas
     * below see changes the service makes after a click.
     */
    private static DeviceState state() {
        return DeviceDataCache.getInstance().getDevice().getState();
    }

    /** Starts the home screen with the simulated gauge service at hand. */
    private static ActivityController<HomeActivity> startHome() {
        // Permission and adapter are set up before setup(), so the activity sees them from its
        // first lifecycle callbacks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Robolectric does not create bound services by itself, so the service is created here and
        // its binder is registered for the exact intent the activity binds with.
        Service service = Robolectric.setupService(FakeBLEService.class);
        Intent intent = new Intent(home, FakeBLEService.class);
        // This must be in place before pickFm200 delivers the chosen gauge, because connecting
        // goes through this binding.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(home, FakeBLEService.class), service.onBind(intent));
        return controller;
    }

    /** The card's search button opens the gauge list, whose answer (Job 2) is FM 200 Lin. */
    private static void pickFm200(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.device_icon_button).performClick();
        // Takes the started list request, so the result below can be delivered against the same
        // intent.
        Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra(BLEDeviceListActivity.UUID_SELECTED_DEVICE, "00:00:00:03");
        shadowOf(home).receiveResult(list, BLEDeviceListActivity.RESULT_DEVICE, picked);
        // The wait advances the app clock and needs both conditions. The test later asserts the 60
        // % battery icon and text, so connecting alone is not enough.
        AppIdle.waitForWithClock(() -> state() == DeviceState.Idle
                && DeviceDataCache.getInstance().getDevice().getBatteryLevel() == 60);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void cardShowsConnectedGaugeItsInfoAndDisconnectsIt() throws Exception {
        HomeActivity home = startHome().get();
        pickFm200(home);
        // Runs the posted main-looper work so the card's views reflect the cache before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("FM 200 Lin", text(home.findViewById(R.id.device_name_text_view)));
        ImageButton typeButton = home.findViewById(R.id.device_icon_button);
        // Compares the resource the drawable was created from with the one DeviceIconsUtility maps
        // FM200 to, so the test follows that mapping rather than a fixed resource.
        assertEquals(DeviceIconsUtility.getImageForDTDevice(DTDeviceTypes.FM200),
                shadowOf(typeButton.getDrawable()).getCreatedFromResId());
        View battery = home.findViewById(R.id.device_battery_button);
        assertEquals(View.VISIBLE, battery.getVisibility());
        // The card records the chosen battery image in the view's tag, which is what makes it
        // comparable here.
        assertEquals(DeviceIconsUtility.getBatteryImage(60), battery.getTag());
        assertEquals(View.VISIBLE, home.findViewById(R.id.device_shutdown_button).getVisibility());

        battery.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar text is battery_string formatted with the level, 60.
        assertEquals(home.getString(R.string.battery_string, 60), text(home.findViewById(R.id.snackbar_text)));

        home.findViewById(R.id.device_info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("FM 200 Lin", text(info.findViewById(R.id.nameLabelValue)));
        assertEquals("00:00:00:03", text(info.findViewById(R.id.uuidLabelValue)));
        assertEquals(DTDeviceTypes.FM200.getName(), text(info.findViewById(R.id.typeLabelValue)));
        // Dismissing the dialog makes the next getLatestDialog return the disconnect question
        // rather than this info dialog.
        info.dismiss();

        // While connected the search button asks to disconnect first instead of searching.
        typeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Declining the question must neither start the gauge list nor change the connection: no
        // activity is started and the state stays Idle.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(DeviceState.Idle, state());

        home.findViewById(R.id.device_shutdown_button).performClick();
        // Disconnecting is asynchronous, so the test waits for Disconnected before idling the
        // looper and checking the card's reset.
        AppIdle.waitForWithClock(() -> state() == DeviceState.Disconnected);
        shadowOf(Looper.getMainLooper()).idle();
        // Once disconnected, the card falls back to the scan label and hides the shutdown and
        // battery buttons.
        assertEquals(home.getString(R.string.action_scan), text(home.findViewById(R.id.device_name_text_view)));
        assertEquals(View.GONE, home.findViewById(R.id.device_shutdown_button).getVisibility());
        assertEquals(View.GONE, battery.getVisibility());
    }

    /**
     * While the gauge measures, the search button asks to disconnect as well, and switching the
     * gauge off ends its stream of values.
     */
    @Test
    public void measuringGaugeAsksBeforeSearchingAndStopsStreamingWhenSwitchedOff() throws Exception {
        HomeActivity home = startHome().get();
        pickFm200(home);
        home.findViewById(R.id.meas_control_FAB).performClick();
        // The measurement control button starts measuring; the wait lets the state reach Measuring
        // before the search button is tried.
        AppIdle.waitForWithClock(() -> state() == DeviceState.Measuring);

        home.findViewById(R.id.device_icon_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        home.findViewById(R.id.device_shutdown_button).performClick();
        AppIdle.waitForWithClock(() -> state() == DeviceState.Disconnected);

        // Connected again, only the new connection streams: a second brings at most a second's values.
        pickFm200(home);
        home.findViewById(R.id.meas_control_FAB).performClick();
        AppIdle.waitForWithClock(() -> state() == DeviceState.Measuring);
        MeasurementValueCache values = MeasurementValueCache.getInstance();
        // The count taken before the step is the baseline, so only values added during the
        // following second are counted.
        int before = values.getMeasurementValuesAsDoubleList().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At most getSamplingRate values may arrive in one second. A stream left over from the
        // first connection would add its own values on top and break this bound.
        assertTrue(values.getMeasurementValuesAsDoubleList().size() - before <= values.getSamplingRate());
    }

    @Test
    public void autoPowerOffDisconnectsAfterTheConfiguredTimeOncePaused() throws Exception {
        // Auto power-off is stored as the string "60". The timings below treat it as seconds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_auto_poweroff_key), "60")
                .commit();
        ActivityController<HomeActivity> controller = startHome();
        pickFm200(controller.get());

        // Paused and resumed before the time is up: the power-off is called off.
        controller.pause();
        // Trace: 50 s paused, then 30 s resumed, gives 80 s in all, beyond 60, yet the state stays
        // Idle. So resuming cancels the pending power-off instead of letting it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(DeviceState.Idle, state());

        controller.pause();
        // After a fresh pause, 59 s keeps the gauge connected and 2 s more (61 s) disconnects it,
        // pinning the timeout to 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(DeviceState.Idle, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DeviceState.Disconnected, state());
    }
}
