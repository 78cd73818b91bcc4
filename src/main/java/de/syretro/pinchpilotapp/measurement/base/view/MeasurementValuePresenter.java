/*
 * Presents live force readings by observing three shared caches and throttling how often the view
 * is redrawn. A value change only sets a flag, and a Handler runnable that repeats every 50 ms
 * redraws from the cache's latest value when the flag is set, so a burst of readings collapses
 * into one refresh per tick. The limit and the measurement count come from use cases run through
 * the UseCaseHandler. Both are refreshed on start and when the running state changes, and the
 * limit is also refreshed when the inspection changes. The gauge scale follows the connected
 * device's maximum force, and repeated start or stop calls are ignored by a running flag.
 */
package de.syretro.pinchpilotapp.measurement.base.view;

import android.os.Handler;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCacheObserver;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCacheObserver;
import de.syretro.pinchpilotapp.measurement.base.domain.usecase.GetLimit;
import de.syretro.pinchpilotapp.measurement.base.domain.usecase.GetMeasurementCount;
import de.syretro.pinchpilotapp.utilities.CLog;

public class MeasurementValuePresenter implements MeasurementValueContract.Presenter, DeviceDataCacheObserver, MeasurementValueCacheObserver, MeasurementSequenceCacheObserver {

    private static final String TAG = "MeasValuePresenter";

    /**
     * With a 50 ms interval the view is redrawn at most 20 times per second, however fast values
     * arrive.
     */
    private static final long UPDATE_VALUE_INTERVAL = 50L;

    /**
     * Set by onValueChanged and cleared by the scheduled runnable after it redraws.
     */
    private boolean mHasNewMeasurementValues = false;

    /**
     * These are the same singleton instances the fragment passes to the use cases, so observer
     * callbacks and use case results describe the same state.
     */
    private DeviceDataCache mDeviceDataCache = DeviceDataCache.getInstance();
    private MeasurementValueCache mMeasurementValueCache = MeasurementValueCache.getInstance();
    private MeasurementSequenceCache mMeasurementSequenceCache = MeasurementSequenceCache.getInstance();


    private Handler mExecutionScheduleHandler;
    private Runnable mUpdateMeasurementSchedule;

    private final MeasurementValueContract.View mView;
    private final UseCaseHandler mUseCaseHandler;

    private boolean mIsRunning = false;

    /*
        UseCases
     */
    private final GetLimit mGetLimitUC;
    private final GetMeasurementCount mCountUC;

    public MeasurementValuePresenter(UseCaseHandler useCaseHandler,
                                     MeasurementValueContract.View view,
                                     GetLimit getLimit,
                                     GetMeasurementCount countUC) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetLimitUC = getLimit;
        mCountUC = countUC;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        if (isRunning()) {
            CLog.i(TAG, "start: Start blocked because presenter is already running.");
            return;
        }

        mDeviceDataCache.register(this);
        mMeasurementValueCache.register(this);
        mMeasurementSequenceCache.register(this);


        // new Handler() binds to the calling thread's Looper; start is called from the fragment's
        // onResume on the main thread, so the runnable touches views on that thread.
        mExecutionScheduleHandler = new Handler();
        mUpdateMeasurementSchedule = new Runnable() {
            @Override
            public void run() {
                if (mHasNewMeasurementValues) {
                    updateMeasurementValue();
                    mHasNewMeasurementValues = false;
                }

                // The runnable reposts itself on every tick, whether or not there was new data,
                // and the loop ends only through removeCallbacks in stop.
                mExecutionScheduleHandler.postDelayed(this, UPDATE_VALUE_INTERVAL);
            }
        };
        mExecutionScheduleHandler.postDelayed(mUpdateMeasurementSchedule, UPDATE_VALUE_INTERVAL);

        // These calls fill the view immediately so the count, scale and limit do not wait for the
        // first cache event.
        updateMeasurementInfo();
        updateScalingByDevice();
        getLimitForInspection();

        setRunning(true);
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: Stop blocked because presenter was not started.");
            return;
        }

        mDeviceDataCache.unregister(this);
        mMeasurementValueCache.unregister(this);
        mMeasurementSequenceCache.unregister(this);

        // Removes any pending post of this runnable so no further redraw runs after stop.
        mExecutionScheduleHandler.removeCallbacks(mUpdateMeasurementSchedule);
        setRunning(false);

    }

    private void updateMeasurementValue() {
        // Taring takes precedence over any stored value. Otherwise a null last value shows the
        // no-data state, and a present one is drawn on the gauge, as text, and together with the
        // cache's maximum.
        if (mDeviceDataCache.getDevice().getState().equals(DeviceState.Taring)) {
            mView.showZeroing();
        } else {
            Double lastMeasurementValue = mMeasurementValueCache.getLastValue();
            if (lastMeasurementValue == null) {
                mView.showNoData();
            } else {
                mView.showValue(lastMeasurementValue);
                mView.showAverageValue(lastMeasurementValue);

                double maxMeasurementValue = mMeasurementValueCache.getMaxValue().getValue();
                mView.showMaxValue(maxMeasurementValue);
            }
        }
    }

    private void updateScalingByDevice(){
        // The scale changes only once device info is known; until then the gauge keeps its
        // previous scaling.
        if(mDeviceDataCache.getDevice().getDeviceInfo() != null) {
            mView.setMaxValueForScale(mDeviceDataCache.getDevice().getDeviceInfo().getType().getMaxForce());
        }
    }

    private void updateMeasurementInfo(){
        // The request is null, and an error is ignored, so the count label keeps its last state.
        mUseCaseHandler.execute(mCountUC, null, new UseCase.UseCaseCallback<GetMeasurementCount.ResponseValue>() {
            @Override
            public void onSuccess(GetMeasurementCount.ResponseValue response) {
                mView.showMeasurementCount(response.getCount(), response.getRequired());
            }

            @Override
            public void onError() {
               // do nothing
            }
        });
    }

    private void getLimitForInspection(){
        mUseCaseHandler.execute(mGetLimitUC, null, new UseCase.UseCaseCallback<GetLimit.ResponseValue>() {
            @Override
            public void onSuccess(GetLimit.ResponseValue response) {
                mView.showLimit(response.getLimit());
            }

            @Override
            public void onError() {
                // A failed limit lookup hides the limit rather than leaving a stale one from an
                // earlier inspection.
                mView.hideLimit();
            }
        });
    }

    @Override
    public void onDeviceChanged() {
    }

    @Override
    public void onDeviceStateChanged() {
        // A state change can bring new device info, so the scale is re-read from the device type's
        // maximum force.
        updateScalingByDevice();

    }

    @Override
    public void onValueChanged() {
        // Only flag new data; the scheduled runnable refreshes the view
        // at most once per UPDATE_VALUE_INTERVAL.
        mHasNewMeasurementValues = true;
    }

    @Override
    public void onRunningStateChanged() {
        // A change in the running state can alter both the active limit and the required count, so
        // both are reloaded.
        getLimitForInspection();
        updateMeasurementInfo();
    }

    @Override
    public void onMeasurementModeChanged() {
        // Nothing to do
    }

    @Override
    public void onSequenceChanged() {
        // Nothing to do
    }

    @Override
    public void onInspectionChanged() {
        getLimitForInspection();
    }

    @Override
    public void onQueueFull() {
        // Nothing to do
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    /**
     * The flag is set last in start and cleared last in stop, and the guards at the top of those
     * methods check it.
     */
    private void setRunning(boolean running)
    {
        mIsRunning = running;
    }



}
