package de.syretro.pinchpilotapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.device.domain.models.Device;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.services.connection.BLEServiceManager;
import de.syretro.pinchpilotapp.services.connection.FakeBLEService;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.services.connection.simulators.FM200DeviceSimulator;
import de.syretro.pinchpilotapp.services.scan.BLEScanManager;
import de.syretro.pinchpilotapp.services.scan.FakeDiscoverDeviceService;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Scan and connection through the managers reach the simulated gauges of this build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimulatedGaugeTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceScanCache.getInstance().getDevicesData().clear();
        DeviceDataCache.getInstance().setDevice(new Device());
    }

    @After
    public void tearDown() {
        MeasurementValueCache.getInstance().setLiveMeasurementRunning(false);
        MeasurementValueCache.getInstance().resetMeasurementValues();
    }

    /**
     * Robolectric creates no bound service: create the simulated one and hand out its binder, only
     * to a bind for that very class.
     */
    private void provideService(Class<? extends Service> serviceClass) {
        Service service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(mActivity, serviceClass);
        shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(mActivity, serviceClass), service.onBind(intent));
    }

    @Test
    public void scanListsTheSixSimulatedGauges() {
        provideService(FakeDiscoverDeviceService.class);

        new BLEScanManager(mActivity).start();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> addresses = new ArrayList<>();
        for (BLEDevice device : DeviceScanCache.getInstance().getDevicesData()) {
            addresses.add(device.getBleAddress());
        }
        Collections.sort(addresses);
        assertEquals(Arrays.asList("00:00:00:01", "00:00:00:02", "00:00:00:03",
                "00:00:00:04", "00:00:00:05", "00:00:00:06"), addresses);
    }

    @Test
    public void connectedGaugeFillsDeviceAndValueCachesUntilDisconnect() {
        provideService(FakeBLEService.class);
        MeasurementValueCache values = MeasurementValueCache.getInstance();
        values.setLiveMeasurementRunning(true);

        BLEServiceManager manager = new BLEServiceManager(mActivity);
        manager.doBindService();
        shadowOf(Looper.getMainLooper()).idle();
        manager.connect(FM200DeviceSimulator.UUID);
        manager.startMeasurement(SE3DataRate.ADC_EXT_RATE_125.getByte());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Device device = DeviceDataCache.getInstance().getDevice();
        assertEquals(FM200DeviceSimulator.NAME, device.getConfig().getBLEName());
        assertEquals(DeviceState.Measuring, device.getState());
        assertEquals(60, device.getBatteryLevel());
        assertFalse(values.getMeasurementValuesAsDoubleList().isEmpty());

        manager.stopMeasurement();
        manager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceState.Disconnected, DeviceDataCache.getInstance().getDevice().getState());
    }
}
