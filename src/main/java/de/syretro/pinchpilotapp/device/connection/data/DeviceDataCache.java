/*
 * Process-wide holder of the current Device that tells registered DeviceDataCacheObserver
 * instances about changes. Each setter changes the Device first and then posts a notification to
 * the main thread. setState triggers onDeviceStateChanged, while the other setters trigger
 * onDeviceChanged. The observer set is guarded by BLOCKING_OBJECT and copied before dispatch, but
 * the Device itself is not guarded.
 */
package de.syretro.pinchpilotapp.device.connection.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observable;
import de.syretro.pinchpilotapp.architecture.Observer.Observer;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.device.domain.models.Device;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.domain.models.DeviceViewModel;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.MainThreadExecutor;

import java.util.HashSet;
import java.util.Set;

public class DeviceDataCache implements Observable {

    private final static String TAG = "DeviceDataCache";
    /**
     * This lock protects only mObservers; Device reads and writes happen outside it.
     */
    private final Object BLOCKING_OBJECT = new Object();
    private static DeviceDataCache sInstance;
    private Device mDevice;
    /**
     * Created on the first register call. While it is null, both notify methods return at once
     * without posting anything.
     */
    private Set<DeviceDataCacheObserver> mObservers;

    private DeviceDataCache() {
        mDevice = new Device();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DeviceDataCache getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceDataCache();
        }
        return sInstance;
    }

    public void updateStatus(DTDeviceUpdate update) {

        mDevice.updateStatus(update);
        notifyChange();
    }

    public void setState(DeviceState state) {
        mDevice.setState(state);
        notifyStateChange();
    }

    public void setUUID(String hexPrinted) {
        mDevice.setUUID(hexPrinted);
        notifyChange();
    }

    public void setDeviceConfig(DTDeviceConfig deviceConfig) {
        mDevice.setConfig(deviceConfig);
        notifyChange();
    }


    /**
     * Builds a new DeviceViewModel snapshot from five Device values on each call, so later changes
     * do not reach a returned view model.
     */
    public DeviceViewModel getStatus() {

        return new DeviceViewModel(mDevice.getBatteryLevel(), mDevice.getRSSI(), mDevice.getAssembly(), mDevice.getFlags(), mDevice.getState());
    }

    public void setUserDisconnect(boolean userDisconnect) {
        mDevice.setUserDisconnect(userDisconnect);
        notifyChange();
    }

    @Override
    public void register(Observer observer) {
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) {
                mObservers = new HashSet<>(1);
            }

            // Any Observer that is not a DeviceDataCacheObserver is silently ignored, and an
            // observer that is already registered is not added twice.
            if (observer instanceof DeviceDataCacheObserver && !mObservers.contains(observer)) {
                CLog.d(TAG, "registered: " + observer);
                mObservers.add((DeviceDataCacheObserver) observer);
            }
        }
    }

    @Override
    public void unregister(Observer observer) {
        synchronized (BLOCKING_OBJECT) {
            // Unregistering something that was never registered, or unregistering before any
            // register, does nothing.
            if (observer instanceof DeviceDataCacheObserver && mObservers != null && mObservers.contains(observer)) {
                mObservers.remove(observer);
                CLog.d(TAG, "unregistered: " + observer);

            }
        }
    }

    /**
     * Same copy-then-post pattern as notifyChange, but it calls onDeviceStateChanged.
     */
    private void notifyStateChange() {

        final Set<DeviceDataCacheObserver> observersCopy;
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) {
                return;
            }

            // just in case the callback removes or adds an observer and to avoid concurrency problems,
            // work on a local copy of the observers
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG, "notifyChange: ");
        // Callbacks run later on the main thread, not inside the setter call, and they use the
        // observer set as it was when the copy was taken.
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (DeviceDataCacheObserver o : observersCopy) {
                    o.onDeviceStateChanged();

                }
            }
        });

    }

    @Override
    public void notifyChange() {
        final Set<? extends Observer> observersCopy;
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) {
                return;
            }

            // just in case the callback removes or adds an observer and to avoid concurrency problems,
            // work on a local copy of the observers
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG, "notifyChange: ");
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (Observer o : observersCopy) {
                    ((DeviceDataCacheObserver) o).onDeviceChanged();
                }
            }
        });

    }

    /**
     * Returns the live Device; changing it directly sends no notification.
     */
    public Device getDevice() {
        return mDevice;
    }

    /**
     * Replacing the Device triggers only onDeviceChanged, even if the new device's state is
     * different.
     */
    public void setDevice(Device device) {
        mDevice = device;
        notifyChange();
    }
}
