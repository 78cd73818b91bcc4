/*
 * Keeps one shared list of scanned BLE devices for the whole process, together with a scanning
 * flag, two stored timer runnables and the first device found. It tells registered
 * DeviceScanCacheObserver instances when the list or the flag changes. addDevice,
 * updatedDeviceList and setScanning each end in notifyChange. notifyChange copies the observer set
 * under a lock and hands delivery of onDeviceScanChanged to MainThreadExecutor.postThread. The
 * timers and the first-found device are only stored, and setting them notifies nobody.
 */
package de.syretro.pinchpilotapp.device.scan.data;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.Observer.Observable;
import de.syretro.pinchpilotapp.architecture.Observer.Observer;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.MainThreadExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DeviceScanCache implements Observable {

    private static final String TAG = "DvScanCache";

    private ArrayList<BLEDevice> mScanDeviceList;
    private static DeviceScanCache sInstance;
    private Runnable mQuickScanTimeOut;
    private Runnable mSingleDeviceTimer;
    private BLEDevice mFirstFoundDevice;
    /**
     * Created on the first register call and null until then. While it is null, notifyChange
     * returns without doing anything.
     */
    private Set<DeviceScanCacheObserver> mObservers;

    /**
     * Lock that guards every read and write of mObservers.
     */
    private final Object BLOCKING_OBJECT = new Object();

    private boolean mIsScanning = false;




    private DeviceScanCache() {
        mScanDeviceList = new ArrayList<>(); }

    /**
     * Creates the single instance on the first call. Every later call returns that same object.
     */
    public static DeviceScanCache getInstance() {
        if (sInstance == null)
            sInstance = new DeviceScanCache();
        return sInstance; }

    /**
     * Notifies without changing anything. It is for callers that have changed devices in place
     * through the list returned by getDevicesData.
     */
    public void updatedDeviceList() {
        notifyChange();}

    public void addDevice(BLEDevice device) {
        mScanDeviceList.add(device);
        notifyChange();}

    /**
     * Returns the live list, not a copy. Changes made through it reach observers only after
     * updatedDeviceList or another notifying call.
     */
    public ArrayList<BLEDevice> getDevicesData() {
        return mScanDeviceList; }

    public void setQuickScanTimeOut(Runnable runnable) {
        mQuickScanTimeOut = runnable; }

    public void setSingleDeviceTimer(Runnable runnable) {
        mSingleDeviceTimer = runnable; }

    public Runnable getQuickScanTimeOut() {
        return mQuickScanTimeOut; }

    public Runnable getSingleDeviceTimer() {
        return mSingleDeviceTimer; }

    public BLEDevice getFirstFoundDevice() {
        return mFirstFoundDevice; }

    public void setFirstFoundDevice(BLEDevice firstFoundDevice) {
        mFirstFoundDevice = firstFoundDevice; }

    public boolean isScanning() {
        return mIsScanning; }

    /**
     * Notifies observers even when the value has not changed.
     */
    public void setScanning(boolean isScanning) {
        mIsScanning = isScanning;
        notifyChange();}

    @Override
    public void register(Observer observer) {
        Log.d(TAG, "register: " + observer.toString());
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) {
                mObservers = new HashSet<>(1); }

            // Only DeviceScanCacheObserver instances are kept; any other Observer is ignored. An
            // observer that is already registered is not added again.
            if (observer instanceof DeviceScanCacheObserver && (!mObservers.contains(observer))) {
                CLog.d(TAG, "registered: " + observer);
                mObservers.add((DeviceScanCacheObserver) observer); } } }

    @Override
    public void unregister(Observer observer) {
        synchronized (BLOCKING_OBJECT) {
            // Observers of another type, or ones not in the set, are left alone and nothing is
            // logged.
            if (observer instanceof DeviceScanCacheObserver && (mObservers.contains(observer))) {
                mObservers.remove(observer);
                CLog.d(TAG, "unregistered: " + observer); } } }

    @Override
    public void notifyChange() {
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) return; }

        final Set<DeviceScanCacheObserver> observersCopy;

        synchronized (BLOCKING_OBJECT) {
            // The snapshot means observers added or removed while callbacks run don't change this
            // round. An observer removed after the copy still gets this one callback.
            observersCopy = new HashSet<>(mObservers); }

        CLog.d(TAG, "notifyChange: ");

        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : observersCopy) {
                    ((DeviceScanCacheObserver)observer).onDeviceScanChanged(); } } }); } }
