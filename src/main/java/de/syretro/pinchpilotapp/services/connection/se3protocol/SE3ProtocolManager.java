/*
 * Runs one SE3 telegram session over a TerminalIO connection and reports its events to a
 * ConnectionEventsListener. The constructor opens the connection, and the session is set up in a
 * fixed order: on connect the version is requested and checked, then the full config is requested
 * and reported, then a status request is sent, and its answer starts a 200 ms status poll.
 * Incoming bytes are buffered in an IncomingDataHandler, split into telegrams, matched against the
 * last request taken from the OutgoingDataHandler queue, and dispatched to an overloaded
 * handleTelegram. Measuring is tracked by the start-pending, measuring and stop-pending flags, and
 * a 500 ms continue-stream timer runs while measuring.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol;

import android.os.Handler;
import android.util.Log;

import com.norlelin.terminalio.TIOConnection;
import com.norlelin.terminalio.TIOConnectionCallback;
import com.norlelin.terminalio.TIOPeripheral;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.services.connection.ConnectionEventsListener;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.ConfigOperation;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Config;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Mode;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3State;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Task;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.BaseTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.ConfigTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.ContinueStreamTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.InvalidTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.MeasBlockTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.StatusTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.StreamTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.TaskTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.TelegramFactory;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.VersionTelegram;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.IOException;
import java.util.ArrayList;

public class SE3ProtocolManager implements TIOConnectionCallback, OutgoingDataHandler.DataOutCallback {
    /**
     * Compared with getConnectionState() in close to tell whether a failed disconnect happened on
     * a link that is already down.
     */
    private static final int TIO_DISCONNECTED = 0;

    /**
     * Added to the caller's option byte in startMeasuring, so an option of 0x01 is sent as 0x11.
     */
    private static final byte USE_TARA = 0x10;
    private static final String TAG = "SE3ProtocolManager";
    /**
     * Passed to readRemoteRssi to start periodic RSSI reads, and stopRssiListener passes 0 to end
     * them.
     */
    private static final int RSSI_INTERVAL = 1670;

    private TIOConnection mConnection;
    private final IncomingDataHandler mDataIn = new IncomingDataHandler();
    private OutgoingDataHandler mDataOut;
    private ConnectionEventsListener mProtocolListener;

    /**
     * Becomes true only when the start task is answered, not when it is sent, and becomes false
     * only when the stop task is answered.
     */
    private boolean mIsMeasuring = false;
    /**
     * Set when the start is answered and cleared by the first stream telegram that carries data;
     * while it is set, status polling sends no requests.
     */
    private boolean mOffsetCorrection = false;
    private int mLocalUARTMtuSize;
    private int mRemoteUARTMtuSize;
    private VersionTelegram mVersionTelegram;

    /**
     * True from a successful construction until the first status answer, and it selects the setup
     * branches in the version and status handlers.
     */
    private boolean mInit;
    private boolean mMeasStartPending = false;
    private boolean mMeasStopPending = false;

    private static final int CONTINUE_STREAM_TIME = 500;
    private Handler mConStreamHandler = null;
    private Runnable mContinueStream;
    /**
     * Sample position expected at the start of the next stream block, taken modulo 32768. A value
     * of 0 skips the check, which happens for the first block after a start.
     */
    private int mNextExpectedNumber = 0;
    /**
     * Running sample index given to each MeasurementValue; it is reset on every start.
     */
    private int mIndex = 0;

    private static final int STATUS_POLL_TIME = 200;
    private Handler mPollStatusHandler = null;
    private Runnable mPollStatus;
    private int TIO_DEFAULT_UART_DATA_SIZE = 20;


    /**
     * If connect or the OutgoingDataHandler throws, the constructor returns early, so both
     * Handlers stay null and mInit stays false; close checks for these nulls.
     */
    public SE3ProtocolManager(TIOPeripheral peripheral, ConnectionEventsListener protocolListener) {
        mProtocolListener = protocolListener;
        try {
            mConnection = peripheral.connect(this);
            mDataOut = new OutgoingDataHandler(mConnection, this);
        } catch (Exception e) {
            CLog.e(TAG, e);
            return;
        }

        // The no-argument Handler binds to the calling thread's Looper, so both timers run on the
        // thread that built this manager.
        mConStreamHandler = new Handler();
        mPollStatusHandler = new Handler();
        mInit = true;
    }

    /**
     * Teardown order: RSSI reads are stopped while mConnection is still set, and both timers are
     * removed so they queue no more telegrams. The outgoing handler is closed and only then is the
     * link disconnected. Clearing mConnection in finally makes a second close a no-op.
     */
    public void close() {
        stopRssiListener();
        CLog.d(TAG, "close: Close Device called");
        stopStatusPolling();
        if (mContinueStream != null && mConStreamHandler != null) {
            mConStreamHandler.removeCallbacks(mContinueStream);
            mContinueStream = null;
        }
        if (mDataOut != null) {
            mDataOut.close();
        }
        if (mConnection != null) { // if the connection is already freed don't disconnect again.
            try {
                CLog.d(TAG, "Connection State: " + mConnection.getConnectionState());
                mConnection.disconnect();
            } catch (IOException e) {
                // When the disconnect fails on an already-dropped link, the listener is cleared,
                // so later onDataReceived calls drop their data and onDisconnected only logs.
                if (mConnection.getConnectionState() == TIO_DISCONNECTED) {
                    mProtocolListener = null;
                }
                CLog.e(TAG, e);
            } finally {
                mConnection = null;
            }
        }
    }

    /**
     * Only an answer for ConfigOperation.All is acted on. It pairs with the version stored earlier
     * to build the device config, and the status request that follows triggers the first-status
     * branch below.
     */
    private void handleTelegram(ConfigTelegram telegramObj) {
        if (telegramObj.getOperation() == ConfigOperation.All) {
            DTDeviceConfig config = new DTDeviceConfig(telegramObj, mVersionTelegram);
            mProtocolListener.connectingFinished(config);
            getStatus();
        }
    }

    private void handleTelegram(StatusTelegram telegramObj) {
        // The first status after setup is reported whatever its contents, and it starts the poll.
        // It skips the button, error and mode checks.
        if (mInit) {
            mInit = false;
            mProtocolListener.statusUpdate(telegramObj);
            startStatusPolling();
            mDataOut.continueSending();
            return;
        } else {
            if (telegramObj.getState().contains(SE3State.ButtonEvent) || telegramObj.getState().contains(SE3State.LongButtonEvent)) {
                mProtocolListener.buttonPressDetected();
            }
            // Error statuses are logged but never passed to the listener, and the measuring-mode
            // check is skipped for them.
            if (telegramObj.getState().contains(SE3State.Error)) {
                switch (telegramObj.getError()) {
                    case Wrong_Checksum:
                    case Wrong_Length:
                    case Missed_Header:
                    case Data_Outside_Framing:
                    case Unexpected_Header:
                    case Unexpected_Trailer:
                    case Extra_Dataset:
                        CLog.e(TAG, new Throwable("handleTelegram: Protocol error at Sensor, telegram=" + telegramObj));
                        break;
                    default:
                        CLog.e(TAG, new Throwable("handleTelegram: Status Answer with error received " + telegramObj.getError()));
                        break;
                }
            } else {
                // The sensor reports its own mode. If the app thinks it is measuring but the
                // sensor reports another mode, a stop task is sent. Because mIsMeasuring is still
                // true, stopMeasuring passes its guard.
                if (mIsMeasuring && telegramObj.getMode() != SE3Mode.Measuring) {
                    // sensor is no longer measuring, so stop the local measurement as well
                    Log.d(TAG, "mIsMeasuring is set but is wrong");
                    stopMeasuring();
                }
                mProtocolListener.statusUpdate(telegramObj);
            }
        }
        // Status answers release the outgoing queue here rather than in onDataReceived. The first
        // status after init releases it above before returning.
        mDataOut.continueSending();
    }

    /**
     * A task answer is matched by the pending flags, and a pending start wins over a pending stop.
     * Answers to sendShutDown find neither flag set and are logged as unexpected.
     */
    private void handleTelegram(TaskTelegram telegramObj) {
        if (mMeasStartPending) {
            mMeasStartPending = false;
            mIsMeasuring = true;
            Log.d(TAG, "handleTelegram: Started ActiveMeasurement Received");
            startContinueStream();
            mProtocolListener.offsetCorrectionStarted();
            mOffsetCorrection = true;
        } else if (mMeasStopPending) {
            mMeasStopPending = false;
            mIsMeasuring = false;
            Log.d(TAG, "Stopped ActiveMeasurement Received");
            mProtocolListener.onStoppedMeasurement();
        } else {
            CLog.e(TAG, new Throwable("Task Response received without task pending:" + telegramObj));
        }

    }

    /**
     * Stream blocks with no samples are ignored. The first non-empty block after a start ends
     * offset correction and reports that measurement has started.
     */
    private void handleTelegram(StreamTelegram telegramObj) {
        if (mOffsetCorrection && (telegramObj.getMeasurementData().length > 0)) {
            mOffsetCorrection = false;
            mProtocolListener.onStartedMeasurement();
        }
        if (telegramObj.getMeasurementData().length > 0) {
            saveValidMeasurementData(telegramObj);

        }
    }

    private void handleTelegram(ContinueStreamTelegram telegramObj) {
        Log.d(TAG, "Continue Telegram: " + telegramObj.toString());
    }

    /**
     * The handler only logs the block contents or the invalid request, so nothing reaches the
     * listener.
     */
    private void handleTelegram(MeasBlockTelegram telegramObj) {
        if (telegramObj.wasValidRequest()) {
            Log.d(TAG, "MeasBlock Values at Position: " + telegramObj.getLastWritten());
            for (int i = 0; i < telegramObj.getMeasurementData().length; i++) {
                int curValue = telegramObj.getMeasurementData()[i];
                Log.d(TAG, "MeasBlock Value: " + curValue);
            }
        } else {
            Log.d(TAG, "MeasBlock Invalid Request at position " + telegramObj.getLastWritten());
        }

    }

    private void handleTelegram(VersionTelegram telegramObj) {
        // The telegram is stored before the check, so a rejected version is still kept.
        mVersionTelegram = telegramObj;
        if (mInit) {
            // During setup the firmware build must be at least 78 and the telegram version exactly
            // 3.1. Otherwise the listener is told about the wrong protocol and no config is
            // requested, so setup stops here.
            if (telegramObj.getFirmBuild() < 78 || telegramObj.getFirmBuild() > 2147483647 || telegramObj.getTelMajor() != 3 || telegramObj.getTelMinor() != 1) {
                CLog.e(TAG, new Throwable("handleTelegram: wrong protocol: " + telegramObj.toString()));
                mProtocolListener.wrongProtocolDetected(telegramObj.toString());
                return;
            } else {
                mDataOut.putTelegram(TelegramFactory.createConfigTelegram(ConfigOperation.All, SE3Config.Unknown, new Byte[0])); //Get Config after VersionTelegram
            }
        }
        Log.d(TAG, "Versions: " + telegramObj.toString());
    }

    /**
     * mContinueStream always holds the most recently posted runnable, which is the only one
     * pending, so stopMeasuring and close can remove it.
     */
    private void startContinueStream() {
        mConStreamHandler.postDelayed(mContinueStream = new Runnable() {
            @Override
            public void run() {
                continueStream();
            }
        }, CONTINUE_STREAM_TIME);
    }

    /**
     * The timer re-arms itself only while mIsMeasuring is true, so the chain ends after the stop
     * is answered even if the removal was missed.
     */
    private void continueStream() {
        if (mIsMeasuring) {
            mDataOut.putTelegram(TelegramFactory.createContinueStreamTelegram());
            startContinueStream();
        }
    }

    /**
     * The poll re-posts itself every 200 ms unconditionally. While a start is pending or offset
     * correction runs, it only skips queuing the status request.
     */
    private void startStatusPolling() {
        mPollStatusHandler.postDelayed(mPollStatus = new Runnable() {
            @Override
            public void run() {
                if (!mMeasStartPending && !mOffsetCorrection) {
                    getStatus();
                }
                startStatusPolling();
            }
        }, STATUS_POLL_TIME);
    }

    /**
     * Removing the latest runnable is enough because each run posts a fresh one before it ends.
     * mPollStatus is not cleared here.
     */
    private void stopStatusPolling() {
        if (mPollStatusHandler != null && mPollStatus != null) {
            mPollStatusHandler.removeCallbacks(mPollStatus);
        }
    }

    private void getStatus() {
        mDataOut.putTelegram(TelegramFactory.createStatusTelegram());
    }

    /**
     * Sends the start measurement task with the given options.
     *
     * @param measOption measurement options to send.
     */
    private void sendMeasurementStart(byte measOption) {
        sendTask(SE3Task.StartMeasurement, measOption);
    }

    private void sendMeasurementStop() {
        sendTask(SE3Task.StopMeasurement, (byte) 0);
    }

    public void sendShutDown() {
        sendTask(SE3Task.ShutDown, (byte) 0);
    }

    private void sendTask(SE3Task task, byte measOption) {
        mDataOut.putTelegram(TelegramFactory.createTaskTelegram(task, measOption));
    }

    private void getVersion() {
        mDataOut.putTelegram(TelegramFactory.createVersionTelegram());
    }

    /**
     * The sensor position runs modulo 32768. For example, a block at lastWritten 32760 with 10
     * samples sets mNextExpectedNumber to 32770, so the next block must report 32770 % 32768 = 2.
     * On a mismatch the whole block is dropped, mIndex does not advance, and the expected value
     * resyncs to the reported position, so only that block is lost.
     */
    private void saveValidMeasurementData(StreamTelegram telegramObj) {

        final int[] measurementData = telegramObj.getMeasurementData();
        if (mNextExpectedNumber != 0 && mNextExpectedNumber % 32768 != telegramObj.getLastWritten()) {
            CLog.e(TAG, new Throwable("Wrong Data index. Should be " + (mNextExpectedNumber % 32768) + " but is " + telegramObj.getLastWritten()));
        } else {
            ArrayList<MeasurementValue> newMeasurementValues = new ArrayList<>();
            for (int curRawMeasurementValue : measurementData) {
                double realValue = MeasurementValue.convertFromRawToNewton(curRawMeasurementValue);
                // mIndex counts delivered samples only, so it stays continuous across a dropped
                // block.
                newMeasurementValues.add(new MeasurementValue(realValue, mIndex++));
            }
            mProtocolListener.newMeasurementData(newMeasurementValues);
        }
        mNextExpectedNumber = (telegramObj.getLastWritten() + measurementData.length );
    }

    /**
     * A start is refused while measuring, while a start is pending or while a stop is pending. On
     * acceptance the sequence counters are reset and mIsMeasuring waits for the task answer.
     */
    public void startMeasuring(byte measOption) {
        if (mIsMeasuring || mMeasStartPending) {
            CLog.d(TAG, "startMeasuring: Tried to start, while measuring or starting Measuring or stopping Measuring");
            return;
        } else if (mMeasStopPending){
            CLog.d(TAG, "startMeasuring: Tried to start, while stopping");
            return;
        }
        measOption += USE_TARA;
        sendMeasurementStart(measOption);
        mNextExpectedNumber = 0;
        mIndex = 0;
        mMeasStartPending = true;
    }

    /**
     * A stop is refused unless measuring is confirmed and no stop is pending.
     */
    public void stopMeasuring() {

        if (!mIsMeasuring || mMeasStopPending) {
            Log.d(TAG, "stopMeasuring: Tried to stop, while not measuring or stopping Measuring");
            return;
        } else if (mMeasStartPending) {
            Log.d(TAG, "stopMeasuring: Tried to stop, while starting");
            return;
        }

        // The continue-stream timer is cancelled before the stop task is queued. mIsMeasuring
        // stays true until the answer arrives.
        if (mContinueStream != null && mConStreamHandler != null) {
            mConStreamHandler.removeCallbacks(mContinueStream);
            mContinueStream = null;
        }
        sendMeasurementStop();
        mMeasStopPending = true;
    }

    @Override
    public void onSendingTimedOut() {
        Log.d(TAG, "onSendingTimedOut: connection timed out");
        if (mProtocolListener != null)
            mProtocolListener.forceDisconnect();
    }

    @Override
    public void onConnected(TIOConnection connection) {
        CLog.d(TAG, "onConnected " + connection.toString());
        // A null mConnection here means close has already run or the constructor failed, so the
        // late connection is disconnected. Otherwise the version request starts the setup
        // sequence.
        if (mConnection != null) {
            startRssiListener();
            getVersion();
        } else {
            CLog.e(TAG, new Throwable("Connection not available -> disconnectin"));
            try {
                connection.disconnect();
            } catch (IOException e) {
                CLog.e(TAG, e);
            }
        }
    }

    @Override
    public void onConnectFailed(TIOConnection connection, String message) {
        CLog.d(TAG, "onConnectionFailed: " + message);
        mProtocolListener.disconnected(message);
    }

    @Override
    public void onDataTransmitted(TIOConnection connection, int sentBytes, int bytesLeft) {
    }

    @Override
    public void onDisconnected(TIOConnection connection, String message) {

        CLog.d(TAG, "onDisconnected: " + message);
        if (mProtocolListener != null) {
            mProtocolListener.disconnected(message);
            mProtocolListener = null;
            mConnection = null;
        } else {
            CLog.e(TAG, new Throwable("onDisconnected: no protocol listener"));
        }
    }

    @Override
    public void onDataReceived(TIOConnection connection, byte[] data) {
        if (mProtocolListener == null) {
            CLog.e(TAG, new Throwable("onDataReceived: protocol Listener not longer available. Ignore Data"));
            return;
        }

        mDataIn.putNewData(data);

        BaseTelegram telegramObj = mDataIn.pollTelegram();
        while (telegramObj != null) {
            // Invalid telegrams and telegrams that are not answers are logged and skipped without
            // touching the outgoing queue.
            if (!(telegramObj instanceof InvalidTelegram) && telegramObj.isAnswer()) {
                // Stream telegrams come unrequested, so they do not consume a queued request.
                // Every other answer pops the last sent telegram.
                if (telegramObj.getType() != TelegramType.StreamTelegram) {
                    BaseTelegram lastTelegram = mDataOut.pollLastTelegram();
                    // Non-status answers release the queue at once and are checked against the
                    // request type. Status answers release it inside their handler instead.
                    if (telegramObj.getType() != TelegramType.StatusTelegram) {
                        mDataOut.continueSending();

                        if (lastTelegram.getType() != telegramObj.getType()) {
                            CLog.e(TAG, new Throwable("onDataReceived: wrong answer received!"));
                        }
                    }
                }

                switch (telegramObj.getType()) {
                    case ConfigTelegram:
                        handleTelegram((ConfigTelegram) telegramObj);
                        break;
                    case MeasBlock:
                        handleTelegram((MeasBlockTelegram) telegramObj);
                        break;
                    case ContinueStreamTelegram:
                        handleTelegram((ContinueStreamTelegram) telegramObj);
                        break;
                    case StatusTelegram:
                        handleTelegram((StatusTelegram) telegramObj);
                        break;
                    case StreamTelegram:
                        handleTelegram((StreamTelegram) telegramObj);
                        break;
                    case VersionTelegram:
                        handleTelegram((VersionTelegram) telegramObj);
                        break;
                    case TaskTelegram:
                        handleTelegram((TaskTelegram) telegramObj);
                        break;
                    default:
                        CLog.e(TAG, new Throwable("onDataReceived: telegram not recognized:" + telegramObj));
                }
            } else {
                CLog.e(TAG, new Throwable("Unknown telegram received:" + telegramObj.toString()));
            }
            telegramObj = mDataIn.pollTelegram();
        }
    }

    @Override
    public void onReadRemoteRssi(TIOConnection connection, int status, int rssi) {
        mProtocolListener.updateRSSI(rssi);
    }

    /**
     * Failures are only logged, so the session continues without RSSI updates.
     */
    private void startRssiListener() {
        Log.d(TAG, "startRssiListener");
        try {
            mConnection.readRemoteRssi(RSSI_INTERVAL);
        } catch (Exception e) {
            Log.d(TAG, "readRemoteRSSi failed");
        }
    }

    /**
     * The null check lets close run it after a failed construction or after onDisconnected has
     * cleared the connection.
     */
    private void stopRssiListener() {
        if (mConnection != null) {
            Log.d(TAG, "stopRssiListener");
            try {
                mConnection.readRemoteRssi(0);
            } catch (Exception e) {
                Log.d(TAG, "Stopping readRemoteRSSi failed");
            }
        }
    }
}
