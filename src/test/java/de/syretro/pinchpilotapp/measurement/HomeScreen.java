package de.syretro.pinchpilotapp.measurement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.services.audio.SoundPlayer;
import de.syretro.pinchpilotapp.services.connection.FakeBLEService;
import de.syretro.pinchpilotapp.testutil.AppIdle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The home screen as the measurement tests drive it: started from the manifest, a simulated gauge
 * connected through the device card, clicks, dropdown picks and the sounds the app asked for.
 */
final class HomeScreen {

    final ActivityController<HomeActivity> controller;
    final HomeActivity activity;

    private HomeScreen(ActivityController<HomeActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The host's part (location permission, Bluetooth on), then the launcher screen. */
    static HomeScreen start() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HomeScreen screen = new HomeScreen(Robolectric.buildActivity(HomeActivity.class).setup());
        AppIdle.settle();
        return screen;
    }

    /**
     * The device card opens the gauge list; the gauge with this address is returned to the home
     * screen, which binds the simulated gauge service (Robolectric creates no bound service, so it
     * is handed out as Android would) and connects.
     */
    void connect(String address) throws InterruptedException {
        click(R.id.device_icon_button);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        FakeBLEService service = Robolectric.setupService(FakeBLEService.class);
        Intent bind = new Intent(activity, FakeBLEService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(activity, FakeBLEService.class), service.onBind(bind));
        shadowOf(activity).receiveResult(scan, BLEDeviceListActivity.RESULT_DEVICE,
                new Intent().putExtra("sel_dev", address));
        waitFor(() -> DeviceDataCache.getInstance().getDevice().getState() == DeviceState.Idle);
        AppIdle.settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        AppIdle.settle();
    }

    boolean isShown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Position of the inspection with this name in the inspection dropdown. */
    int inspectionPosition(String name) {
        Adapter inspections = ((AutoCompleteTextView) activity
                .findViewById(R.id.inspection_guideline_dropdown)).getAdapter();
        for (int i = 0; i < inspections.getCount(); i++) {
            if (((Inspection) inspections.getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** A tap on the entry at this position of a dropdown's list. */
    void pick(int dropdownId, int position) {
        AutoCompleteTextView dropdown = activity.findViewById(dropdownId);
        dropdown.getOnItemClickListener().onItemClick(null, null, position, position);
        AppIdle.settle();
    }

    /** Lets the gauge stream for this long, in the 30 ms steps it sends its values in. */
    void measureFor(Duration duration) {
        for (long t = 0; t < duration.toMillis(); t += 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            AppIdle.settle();
        }
    }

    /** Runs the app's clock on until the condition holds or the limit has passed. */
    void runUntil(BooleanSupplier condition, Duration limit) {
        for (long t = 0; t < limit.toMillis() && !condition.getAsBoolean(); t += 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            AppIdle.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Whether the app asked its sound player for this sound: the pool loads it first and plays it
     * when loading completes, which Robolectric's pool leaves to the test.
     */
    boolean soundPlayed(int rawResource) throws ReflectiveOperationException {
        ShadowSoundPool pool = shadowOf(soundPool());
        try {
            pool.notifyResourceLoaded(rawResource, true);
        } catch (IllegalArgumentException neverLoaded) {
            return false;
        }
        return pool.wasResourcePlayed(rawResource);
    }

    private SoundPool soundPool() throws ReflectiveOperationException {
        Field playerField = HomeActivity.class.getDeclaredField("mPlayer");
        playerField.setAccessible(true);
        Field poolField = SoundPlayer.class.getDeclaredField("mPlayer");
        poolField.setAccessible(true);
        return (SoundPool) poolField.get(playerField.get(activity));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppIdle.waitFor(condition, Duration.ofSeconds(5));
    }
}
