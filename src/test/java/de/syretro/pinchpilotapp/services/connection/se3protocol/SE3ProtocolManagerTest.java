package de.syretro.pinchpilotapp.services.connection.se3protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelin.terminalio.TIOPeripheral;

import de.syretro.pinchpilotapp.services.connection.ConnectionEventsListener;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SE3ProtocolManagerTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void failedConnectIsReportedAsDisconnected() {
        final List<String> calls = new ArrayList<>();
        ConnectionEventsListener listener = (ConnectionEventsListener) Proxy.newProxyInstance(
                ConnectionEventsListener.class.getClassLoader(),
                new Class<?>[]{ConnectionEventsListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        // As BLEService does through DTDeviceConnectionListener; the stand-in has no radio.
        new SE3ProtocolManager(new TIOPeripheral("00:11:22:33:44:55", "FM200"), listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("disconnected"), calls);
    }
}
