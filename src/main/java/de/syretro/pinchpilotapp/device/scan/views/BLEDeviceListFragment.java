/*
 * Screen that lists scanned devices, with a progress indicator while scanning and a restart button
 * once scanning stops. It forwards clicks and resume/pause to the presenter and draws whatever the
 * presenter pushes back. A selection finishes the hosting activity with result 1 and the address
 * under "sel_dev". Continuing without a device finishes it with result 0. setPresenter must have
 * been called before onResume, because onResume uses the presenter.
 */
package de.syretro.pinchpilotapp.device.scan.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;

import java.util.ArrayList;
import java.util.Objects;

public class BLEDeviceListFragment extends Fragment implements BLEDeviceListContract.View, View.OnClickListener {

    private static final String TAG = "BLEDeviceListActivity";

    private BLEDeviceListContract.Presenter mPresenter;

    private Button mRestartScanButton;
    private DeviceListAdapter mListAdapter;
    private ListView mDeviceListView;
    private ProgressBar mScanIndicator;

    /**
     * Bound to the main looper so that scan-state updates coming from any thread change the views
     * on the UI thread.
     */
    private Handler mViewHandler = new Handler(Looper.getMainLooper());

    public BLEDeviceListFragment() { }

    public static BLEDeviceListFragment newInstance() {
        return new BLEDeviceListFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        Button ignoreButton = view.findViewById(R.id.no_device_button);
        ignoreButton.setOnClickListener(this);

        mScanIndicator = view.findViewById(R.id.ble_scan_circle_bar);
        mDeviceListView = view.findViewById(R.id.deviceListView);
        mRestartScanButton = view.findViewById(R.id.restart_scan_button);
        mRestartScanButton.setOnClickListener(this);

        return view; }

    @Override
    public void onResume() {
        super.onResume();

        // start here and stop in onPause mean the presenter observes the scan cache only while
        // this screen is in the foreground.
        mPresenter.start(); }

    @Override
    public void onPause() {
        super.onPause();

        mPresenter.stop(); }

    @Override
    public void onClick(View v) {
        // Only the restart and no-device buttons have this fragment as their click listener; any
        // other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.restart_scan_button: {
                mPresenter.restartRequested();
                break; }

            case R.id.no_device_button: {
                mPresenter.continueWithoutDevice();
                break; } } }

    @Override
    public void showScanStarted() {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                // While scanning, the restart button is hidden and the spinner is shown;
                // showScanStopped swaps the two back.
                mRestartScanButton.setVisibility(View.INVISIBLE);
                mScanIndicator.setVisibility(View.VISIBLE); } }); }

    @Override
    public void showScanStopped() {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanIndicator.setVisibility(View.INVISIBLE);
                mRestartScanButton.setVisibility(View.VISIBLE); } }); }

    @Override
    public void showDeviceList(final ArrayList<BLEDevice> devices) {

        // Unlike the scan-state methods, this is not posted to mViewHandler, so it runs on the
        // caller's thread. Each call builds a new adapter over the given list and binds it. If the
        // fragment is detached, the call only logs.
        if (getContext() != null) {
            mListAdapter = new DeviceListAdapter(getContext(), devices);
            mDeviceListView.setAdapter(mListAdapter);
            mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    /* Don't process if there is a malformed list data */

                    if (mListAdapter.getItem(position) == null) return;

                    BLEDevice item = Objects.requireNonNull(mListAdapter.getItem(position));

                    BLEDevice dev = (BLEDevice) item;
                    // Only the address is passed on; the presenter's use case decides whether that
                    // device may still be chosen.
                    mPresenter.deviceSelected(dev.getBleAddress()); } }); }

        else {
            CLog.e(TAG, new Throwable("Show device list after context was detached")); } }

    @Override
    public void showConnecting(String deviceUUID) {
        // The device address goes back to the starting activity as the "sel_dev" extra, with
        // result code 1.
        Intent i = new Intent();
        i.putExtra("sel_dev", deviceUUID);
        if (getActivity() != null) {
            getActivity().setResult(1, i);
            getActivity().finish(); }
        else {
            CLog.e(TAG, new Throwable("showConnecting: Missing activity for fragment")); } }

    @Override
    public void showNoDeviceSelected() {
        if (getActivity() != null) {
            // Result 0 with no data tells the caller that no device was chosen.
            getActivity().setResult(0);
            getActivity().finish(); }
         else {
            CLog.e(TAG, new Throwable("showConnecting: Missing activity for fragment")); } }

    @Override
    public void showRestartScanningFailed() {
        // The message needs a view to attach to; if the view is gone, the failure is only logged.
        if (getView() != null)
            FeedbackMessage.post(getView(),
                getString(R.string.restart_scan_failed));
        else CLog.e(TAG, new Throwable("showRestartScanningFailed: Failed to show message - view is null"));; }

    @Override
    public void showDeviceNotAvailable() {
        // Same pattern as showRestartScanningFailed, with the device-not-available text.
        if (getView() != null)
            FeedbackMessage.post(getView(),
                getString(R.string.device_not_available));
        else CLog.e(TAG, new Throwable("showRestartScanningFailed: Failed to show message - view is null"));; }

    @Override
    public void setPresenter(BLEDeviceListContract.Presenter presenter) {
        mPresenter = presenter; }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); }
}
