/*
 * Drives a simulated BLE device through a BLEDeviceUpdater, with all timing on one Android
 * Handler. Construction reports the device as connected and starts a status loop that resends one
 * fixed DTDeviceUpdate every STATUSUPDATETIME ms. start fills a list from the subclass's
 * getValueForIndex, reports Measuring and, after mTaringTime ms, runs a VALUEUPDATETIME ms loop
 * that forwards each batch of samples due by then. stop ends only the value loop; disconnect ends
 * both loops.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import android.os.Handler;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public abstract class DTDeviceSimulator {

    private static final int VALUEUPDATETIME = 30;
    private static final int STATUSUPDATETIME = 500;
    /**
     * Delay in ms between start and the first value batch; zero here, and subclasses may raise it.
     */
    long mTaringTime = 0;
    /**
     * Last sample handed out; its index is where the next batch begins.
     */
    private MeasurementValue mLast;
    private Runnable mSendUIUpdate;
    private Runnable mSendValueUpdate;
    /**
     * Ticks since start; zero makes sendValues reset mLast to position 0.
     */
    private long mTimeCounter;
    private boolean mFinishUpdate = false;
    private final DTDeviceUpdate mLastUpdate;
    private final BLEDeviceUpdater mUpdater;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so a simulator must
     * be built on a thread that has one, and every callback runs there.
     */
    private final Handler mSendUpdateHandler = new Handler();
    final Random mRandom = new Random();
    /**
     * Sample rate read by generateValues, sendValues and the subclasses' getValueForIndex.
     */
    SE3DataRate mRate;


    private final List<MeasurementValue> mValues = new ArrayList<> (50);


    DTDeviceSimulator(BLEDeviceUpdater updater, String uuid, String name,
                      int group) {
        this.mUpdater = updater;
        mRate = SE3DataRate.ADC_EXT_RATE_1_9;
        EnumSet<DeviceFlags> f = EnumSet.noneOf(DeviceFlags.class);
        f.add(DeviceFlags.STATE_OK);
        mLastUpdate = new DTDeviceUpdate(60, -20, 0, f);
        this.mUpdater.setConnected(new DTDeviceConfig(0, 0, name, uuid, group, 1, 1,
                1, 1, 1));
        // The status loop starts here and keeps running after stop; only disconnect removes it.
        sendUpdates();
    }


    private void sendUpdates() {
        // Each round stores its new Runnable in mSendUIUpdate, so the field always names the
        // pending one that disconnect removes.
        mSendUpdateHandler.postDelayed(mSendUIUpdate = new Runnable() {

            @Override
            public void run() {
                mUpdater.statusUpdated(mLastUpdate);
                if (mFinishUpdate) {
                    return;
                }
                sendUpdates();

            }
        }, STATUSUPDATETIME);
    }

    public void start(SE3DataRate rate) {
        mRate = rate;
        mTimeCounter = 0;
        // The list is rebuilt before the loop is posted so that it matches the new rate.
        generateValues();
        mSendValueUpdate = new Runnable() {
            @Override
            public void run() {
                sendValues();
            }
        };
        mUpdater.updateState(DeviceState.Measuring);
        mSendUpdateHandler.postDelayed(mSendValueUpdate,
                mTaringTime);
    }

    public void stop() {
        mUpdater.updateState(DeviceState.Idle);
        mSendUpdateHandler.removeCallbacks(mSendValueUpdate);
    }


    private void sendValues() {
        if (mTimeCounter == 0) {
            mLast = new MeasurementValue(0, 0);
        }
        mTimeCounter++;
        // Samples due after mTimeCounter ticks, clamped to the last list position; at a rate of
        // 100, tick 1 gives 3 and tick 2 gives 6.
        int index = (int) (mTimeCounter*VALUEUPDATETIME*mRate.getRate())/1000;
        if (index >= mValues.size()) {
            index = mValues.size() - 1;
        }
        // The batch runs from mLast's index up to but not including index, so tick 1 sends 0 to 2
        // and tick 2 sends 3 to 5; once index stops growing nothing more is sent, though the loop
        // keeps posting until stop.
        if (index > mLast.getIndexNumber()) {
            List<MeasurementValue> sendData = mValues.subList(mLast.getIndexNumber(), index);
            mUpdater.measurementDataReceived(sendData);
            mLast = mValues.get(index);
        }
        mSendUpdateHandler.postDelayed(mSendValueUpdate,
                VALUEUPDATETIME);
    }

    void generateValues() {
        mValues.clear();
        // Random onset from 0.0 to 1.8 in steps of 0.2, passed to every getValueForIndex call of
        // this run.
        double noffset = (mRandom.nextInt(10) / 10.0) * 2;
        // Yields rate * 60 samples, each carrying its list position i.
        for (int i = 0; i < mRate.getRate() * 60d; i++) {
            mValues.add(new MeasurementValue(getValueForIndex(i, noffset), i));
        }
    }

    protected abstract double getValueForIndex(int index, double offset);

    public void disconnect() {
        mSendUpdateHandler.removeCallbacks(mSendUIUpdate);
        mSendUpdateHandler.removeCallbacks(mSendValueUpdate);
        // The config goes as on a real disconnect (DTDeviceConnectionListener), so the device
        // card no longer shows the gauge.
        DeviceDataCache.getInstance().setDeviceConfig(null);
        mUpdater.updateState(DeviceState.Disconnected);
    }


}
