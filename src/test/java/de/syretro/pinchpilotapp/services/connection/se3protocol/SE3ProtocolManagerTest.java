/*
 * Drives an SE3ProtocolManager over a terminalIO connection with no radio. The gauge side is
 * played by calling the manager's onConnected and onDataReceived callbacks directly, with frames
 * built by SE3ProtocolTest.gaugeTelegram. A dynamic proxy records each ConnectionEventsListener
 * call by name in mCalls and keeps the config, status and values those calls carry, so tests check
 * both the order of events and their content. connected() must run before handshake(), because
 * handshake sends on the mConnection that connected() stores.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol;

import static de.syretro.pinchpilotapp.services.connection.se3protocol.SE3ProtocolTest.gaugeTelegram;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelin.terminalio.TIOConnection;
import com.norlelin.terminalio.TIOPeripheral;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.services.connection.ConnectionEventsListener;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.StatusTelegram;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Job 18: the SE3 protocol manager over a terminalIO connection. The stand-in has no radio, so a
 * connect fails; the gauge's side of a connection is played through the library's callbacks
 * (onConnected, onDataReceived) as the library would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class SE3ProtocolManagerTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Gauge answer types as ASCII letters, written by gaugeTelegram as the type byte; the app's
     * own requests use the uppercase letters 'S' and 'T' (see SE3ProtocolTest).
     */
    private static final int VERSION = 'b';
    private static final int TASK = 'i';
    private static final int STATUS = 's';
    private static final int CONFIG = 't';
    private static final int STREAM = 'v';

    /**
     * Listener method names in call order; tests clear it so later asserts see only the events
     * after that point.
     */
    private final List<String> mCalls = new ArrayList<>();
    /**
     * Accumulates the values of every newMeasurementData call, so the final list spans all
     * accepted stream blocks.
     */
    private final List<MeasurementValue> mValues = new ArrayList<>();
    private DTDeviceConfig mConfig;
    private StatusTelegram mStatus;

    /**
     * The proxy answers every listener method: each call is recorded by name, and only the three
     * matched methods also keep their first argument.
     */
    private final ConnectionEventsListener mListener = (ConnectionEventsListener) Proxy.newProxyInstance(
            ConnectionEventsListener.class.getClassLoader(),
            new Class<?>[]{ConnectionEventsListener.class},
            (proxy, method, args) -> {
                mCalls.add(method.getName());
                if (method.getName().equals("connectingFinished")) {
                    // Each connectingFinished overwrites the kept config, so the asserts see the
                    // last one reported.
                    mConfig = (DTDeviceConfig) args[0];
                } else if (method.getName().equals("statusUpdate")) {
                    mStatus = (StatusTelegram) args[0];
                } else if (method.getName().equals("newMeasurementData")) {
                    @SuppressWarnings("unchecked")
                    List<MeasurementValue> values = (List<MeasurementValue>) args[0];
                    mValues.addAll(values);
                }
                return null;
            });

    /**
     * Replaced on each connected() call, so the version loop sends each telegram to the connection
     * of the manager it just made.
     */
    private TIOConnection mConnection;

    /** A manager whose connection the library reports as connected (the looper is not run). */
    private SE3ProtocolManager connected() {
        TIOPeripheral peripheral = new TIOPeripheral("00:11:22:33:44:55", "FM 200 Lin");
        SE3ProtocolManager manager = new SE3ProtocolManager(peripheral, mListener);
        mConnection = peripheral.getConnection();
        // The main looper is never idled here, so the failed connect seen in
        // failedConnectIsReportedAsDisconnected is not delivered in these tests.
        manager.onConnected(mConnection);
        return manager;
    }

    private static int[] configAnswer() {
        // Multi-byte fields are low byte first: 0x16, 0x02 is 2*256+22 = 534, and 0xD2, 0x04 is
        // 4*256+210 = 1234.
        int[] payload = {
                9, 0, 0,                                 // operation All, parameter, index
                0xE8, 0x07, 3, 15,                       // calibrated 2024-03-15
                0xE4, 0x07, 1, 2,                        // made 2020-01-02
                0x00, 0x11, 0x22, 0x33, 0x44, 0x55,      // Bluetooth address
                'F', 'M', ' ', '2', '0', '0', ' ', 'L', 'i', 'n',
                0x16, 0x02,                              // sensor group 534 (FM-200)
                0xD2, 0x04,                              // serial number 1234
                7, 0,                                    // electronics serial number
                40, 0,                                   // stiffness 40/16
                1,                                       // gain
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // five nodes
                32, 0};                                  // preload
        return payload;
    }

    /**
     * Version, config and status answers with rising sentence numbers 1 to 3; the manager reports
     * connectingFinished only after this sequence.
     */
    private void handshake(SE3ProtocolManager manager) {
        // Telegram protocol 3.1 with firmware build 78 (the last two bytes, low first), which the
        // manager accepts, unlike the 3.0 and build-77 cases tested below.
        manager.onDataReceived(mConnection, gaugeTelegram(1, VERSION, 3, 1, 2, 0, 0, 78, 0));
        manager.onDataReceived(mConnection, gaugeTelegram(2, CONFIG, configAnswer()));
        // Payload is flags, mode, battery 80 and a 16-bit configuration of 0, as decoded in
        // SE3ProtocolTest.
        manager.onDataReceived(mConnection, gaugeTelegram(3, STATUS, 0x00, 3, 80, 0, 0));
    }

    @Test
    public void failedConnectIsReportedAsDisconnected() {
        // As BLEService does through DTDeviceConnectionListener; the stand-in has no radio.
        new SE3ProtocolManager(new TIOPeripheral("00:11:22:33:44:55", "FM200"), mListener);
        // Idling lets the failed connect reach the listener.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("disconnected"), mCalls);
    }

    @Test
    public void handshakeReportsTheGaugeAndAWrongProtocolIsRefused() {
        SE3ProtocolManager manager = connected();
        handshake(manager);

        assertEquals(List.of("connectingFinished", "statusUpdate"), mCalls);
        assertEquals("FM 200 Lin", mConfig.getBLEName());
        assertEquals("001122334455", mConfig.getBLEAddress());
        assertEquals(534, mConfig.getSensorGroup());
        assertEquals(1234, mConfig.getSerialNumSys());
        // The config's stiffness bytes 40, 0 give 40 / 16 = 2.5.
        assertEquals(2.5f, mConfig.getStiffness(), 0f);
        Calendar calibrated = Calendar.getInstance();
        // clear() zeroes the time-of-day fields, so the expected value is midnight of that date in
        // the default time zone.
        calibrated.clear();
        calibrated.set(2024, Calendar.MARCH, 15);
        assertEquals(calibrated.getTimeInMillis(), mConfig.getCalibDate());
        assertEquals(80, mStatus.getBatteryLevel());

        // after the first status a button press is passed on
        manager.onDataReceived(mConnection, gaugeTelegram(4, STATUS, 0x20, 3, 80, 0, 0));
        // Flag byte 0x20 produces buttonPressDetected followed by a second statusUpdate.
        assertEquals(List.of("connectingFinished", "statusUpdate", "buttonPressDetected", "statusUpdate"), mCalls);

        // telegram protocol 3.0, or firmware build 77: no config is asked for
        for (int[] version : new int[][]{{3, 0, 2, 0, 0, 78, 0}, {3, 1, 2, 0, 0, 77, 0}}) {
            mCalls.clear();
            // A fresh manager on each pass, so the refusal depends on this first version answer
            // alone.
            connected().onDataReceived(mConnection, gaugeTelegram(1, VERSION, version));
            assertEquals(List.of("wrongProtocolDetected"), mCalls);
        }
    }

    @Test
    public void streamValuesAreTakenOnlyAtTheExpectedIndex() {
        SE3ProtocolManager manager = connected();
        handshake(manager);
        mCalls.clear();

        manager.startMeasuring((byte) 0x05);
        // By the end, offsetCorrectionStarted and onStartedMeasurement are both recorded before
        // any data event.
        manager.onDataReceived(mConnection, gaugeTelegram(4, TASK, 2));
        // stream blocks: first value number, buffered count, then signed 16-bit raw values
        manager.onDataReceived(mConnection, gaugeTelegram(5, STREAM, 10, 0, 0, 0, 16, 0, 0xF0, 0xFF));
        manager.onDataReceived(mConnection, gaugeTelegram(6, STREAM, 12, 0, 0, 0, 48, 0));
        // Numbered 20 where 13 is due, so the block is dropped and raises no data event; the block
        // numbered 21 is still taken, as index 3.
        manager.onDataReceived(mConnection, gaugeTelegram(7, STREAM, 20, 0, 0, 0, 99, 0)); // 13 expected
        manager.onDataReceived(mConnection, gaugeTelegram(8, STREAM, 21, 0, 0, 0, 64, 0));

        assertEquals(List.of("offsetCorrectionStarted", "onStartedMeasurement", "newMeasurementData",
                "newMeasurementData", "newMeasurementData"), mCalls);
        List<String> values = new ArrayList<>();
        for (MeasurementValue value : mValues) {
            values.add(value.getIndexNumber() + ":" + value.getValue());
        }
        // Three data events for three accepted blocks; raw 48 and 64 give 3.0 and 4.0.
        assertEquals(Arrays.asList("0:1.0", "1:-1.0", "2:3.0", "3:4.0"), values);
    }
}
