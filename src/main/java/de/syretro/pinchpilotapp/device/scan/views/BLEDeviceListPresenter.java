/*
 * Connects the device-list screen to the shared scan cache and the three scan use cases. start
 * registers the presenter as a cache observer and pushes the current list and scanning flag to the
 * view. Every cache notification pushes them again, and stop unregisters. mIsRunning makes a
 * repeated start or stop do nothing. The user actions run a use case through UseCaseHandler and
 * turn its success or error into one view call.
 */
package de.syretro.pinchpilotapp.device.scan.views;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCacheObserver;
import de.syretro.pinchpilotapp.device.scan.domain.usecase.DeviceSelected;
import de.syretro.pinchpilotapp.device.scan.domain.usecase.RequestScanning;
import de.syretro.pinchpilotapp.device.scan.domain.usecase.StopScanning;
import de.syretro.pinchpilotapp.utilities.CLog;

public class BLEDeviceListPresenter implements BLEDeviceListContract.Presenter, DeviceScanCacheObserver
{
    private static final String TAG = "DeviceListPresenter";

    private final DeviceSelected mDeviceSelectedUC;
    private final RequestScanning mRequestScanningUC;
    private final StopScanning mStopScanning;
    private final UseCaseHandler mUseCaseHandler;
    private final BLEDeviceListContract.View mDevicesView;

    /**
     * Guard against repeated resume/pause calls, which would otherwise register or unregister the
     * presenter twice.
     */
    private boolean mIsRunning = false;

    public BLEDeviceListPresenter(UseCaseHandler handler,
                                  BLEDeviceListContract.View view,
                                  DeviceSelected deviceSelected,
                                  RequestScanning requestScanning,
                                  StopScanning stopScanning) {

        mUseCaseHandler = handler;
        mDevicesView = view;
        mDeviceSelectedUC = deviceSelected;
        mRequestScanningUC = requestScanning;
        mStopScanning = stopScanning;

        /* Make sure the view is linked to the presenter */

        mDevicesView.setPresenter(this); }

    @Override
    public void start() {
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started"); }
        else {
            CLog.d(TAG, "start: ");
            // Registers first, then pushes the current state. checkState and checkDevices both
            // show the list, so the view receives it twice on each start.
            DeviceScanCache.getInstance().register(this);
            checkState();
            checkDevices();
            setRunning(true); } }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop"); }
        else {
            // After unregistering, this presenter gets no more cache callbacks until the next
            // start.
            DeviceScanCache.getInstance().unregister(this);
            setRunning(false); } }

    @Override
    public void deviceSelected(String deviceUUID) {
        // On success the view ends the activity with the address. On error the device was unknown
        // or not available, and a message is shown instead.
        mUseCaseHandler.execute(mDeviceSelectedUC, new DeviceSelected.RequestValues(deviceUUID),  new UseCase.UseCaseCallback<DeviceSelected.ResponseValue> (){
            @Override
            public void onSuccess(DeviceSelected.ResponseValue response) {
                mDevicesView.showConnecting(response.getUUID()); }

            @Override
            public void onError() {
                mDevicesView.showDeviceNotAvailable();
            }
        }); }

    @Override
    public void restartRequested() {
        // Passes null request values, which RequestScanning never reads. On success the spinner is
        // shown straight away, without waiting for the cache's scanning flag to change.
        mUseCaseHandler.execute(mRequestScanningUC, null, new UseCase.UseCaseCallback<RequestScanning.ResponseValue> (){
            @Override
            public void onSuccess(RequestScanning.ResponseValue response) {
                mDevicesView.showScanStarted(); }

            @Override
            public void onError() {
                mDevicesView.showRestartScanningFailed();
                CLog.e("Restart requested UC", new Throwable("Could not restart bluetooth scanning"));} }); }

    @Override
    public void continueWithoutDevice() {
        mUseCaseHandler.execute(mStopScanning, null, new UseCase.UseCaseCallback<StopScanning.ResponseValue>() {
            @Override
            public void onSuccess(StopScanning.ResponseValue response) {
                mDevicesView.showNoDeviceSelected(); }

            @Override
            public void onError() {} }); }

    /**
     * Pushes the cached list and picks the spinner or the restart button from the cache's scanning
     * flag.
     */
    private void checkState() {
        mDevicesView.showDeviceList(DeviceScanCache.getInstance().getDevicesData());
        if (DeviceScanCache.getInstance().isScanning()) {
            mDevicesView.showScanStarted(); }
        else {
            mDevicesView.showScanStopped(); } }

    private void checkDevices() {
        mDevicesView.showDeviceList(DeviceScanCache.getInstance().getDevicesData()); }

    /**
     * Runs for every cache notification. checkDevices and then checkState each rebind the list, so
     * one change rebuilds the adapter twice.
     */
    @Override
    public void onDeviceScanChanged() {
        checkDevices();
        checkState(); }

    private boolean isRunning() {
        return mIsRunning; }

    private void setRunning(boolean mIsRunning) {
        this.mIsRunning = mIsRunning; }
}
