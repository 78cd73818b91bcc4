/*
 * Disconnects Bluetooth automatically while the home screen is stopped, and cancels this when it
 * starts again. stop marks the presenter as not running and posts a delayed task using the auto
 * power-off time from the measurement preferences. start removes any pending task and marks it
 * running. The delayed task calls the view's disconnectBluetooth. Each call is ignored when the
 * presenter is already in that state, and start clears the handler, so at most one shutdown is
 * pending.
 */
package de.syretro.pinchpilotapp;

import android.os.Handler;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.utilities.CLog;

public class HomePresenter implements HomeContract.Presenter {

    private final String TAG = "HomePresenter";

    private final MeasurementPreferenceCache mMeasurementPreferenceCache;
    private final DeviceDataCache mDeviceDataCache;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, so the delayed
     * disconnect runs on that thread.
     */
    private final Handler mAutoShutDownHandler = new Handler();

    private boolean mIsRunning;

    private final HomeContract.View mView;

    HomePresenter(MeasurementPreferenceCache measurementPreferenceCache,
                  DeviceDataCache deviceDataCache,
                  HomeContract.View view) {
        mMeasurementPreferenceCache = measurementPreferenceCache;
        mDeviceDataCache = deviceDataCache;
        mView = view;
        // Registers with the view so the view can call start and stop.
        mView.setPresenter(this);
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean running) {
        mIsRunning = running;
    }

    @Override
    public void start() {
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
            return;
        }
        CLog.d(TAG, "start: ");

        dismissPowerOffHandler();
        setRunning(true);
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
            return;
        }
        CLog.d(TAG, "stop: ");
        setRunning(false);

        initPowerOffHandler();
    }

    private void initPowerOffHandler() {
        int autoPowerOffTime;
        if (mMeasurementPreferenceCache != null) {
            autoPowerOffTime = mMeasurementPreferenceCache.getPreferences().getAutoPowerOffTime();
        } else {
            autoPowerOffTime = 0;
        }
        // The preference is in seconds, and 0 disables the shutdown; for example 300 is posted
        // with a 300000 ms delay.
        if (autoPowerOffTime != 0) {
            final int shutdownTime = autoPowerOffTime;
            mAutoShutDownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CLog.d(TAG, "auto power-off shutdown initiated after " + shutdownTime + " seconds");
                    mView.disconnectBluetooth();
                }
            }, autoPowerOffTime * 1000);
        }
    }

    private void dismissPowerOffHandler() {
        // Removes every pending callback on this handler, including a shutdown posted by stop.
        mAutoShutDownHandler.removeCallbacksAndMessages(null);
        CLog.d(TAG, "auto power-off shutdown canceled");
    }
}
