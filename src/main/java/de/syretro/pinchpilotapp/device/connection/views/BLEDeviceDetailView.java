/*
 * Shows one BLE device as a card and keeps it in step with the connection state that a presenter
 * reports. The constructor inflates the card layout into this view and routes button taps to
 * onClick. Most taps go straight to mPresenter. The device icon first goes through a permission
 * check that ends in startBLEScan. The presenter then drives the display through the contract
 * methods (showConnecting, showConnected, showDeviceUpdate, showDisconnecting, showDisconnected),
 * each of which sets visibility on the same shared buttons, progress bar and title. The battery
 * and RSSI icons store their current drawable resource id in the view tag, so repeated updates
 * with the same icon skip reloading. setPresenter has to be called before any tap or scan
 * callback, since mPresenter is used without a null check.
 */
package de.syretro.pinchpilotapp.device.connection.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceInfo;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.device.domain.models.DeviceViewModel;
import de.syretro.pinchpilotapp.device.scan.BLEDeviceListActivity;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.DeviceIconsUtility;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.permissions.BLEPermissionHandler;

import java.util.EnumSet;

/**
 * Also implements BLEPermissionHandler.ScanCallback, and passes itself as that callback in
 * startBLEScanning.
 */
public class BLEDeviceDetailView extends ConstraintLayout implements View.OnClickListener, BLEDeviceDetailContract.View, BLEPermissionHandler.ScanCallback {

    /**
     * Tag used for the CLog error entries written when no Activity can be found.
     */
    private static final String TAG = "BLEDeviceDetailView";

    private TextView mTitleLabel;

    /**
     * Its tag holds the resource id of the battery drawable currently shown; setBattery compares
     * against it.
     */
    private ImageButton mBatteryButton;
    private ImageButton mDeviceTypeButton;
    private ImageButton mDisconnectButton;
    /**
     * Its tag holds the resource id of the signal drawable currently shown; setRSSI, reset and
     * setDisconnected keep tag and image in sync.
     */
    private ImageButton mRSSIButton;
    private ImageButton mStatusButton;

    /**
     * May be missing from the inflated layout, so every use of it is null-checked.
     */
    private ImageButton mDeviceInfoButton;
    private ProgressBar mConnectingBar;
    /**
     * Null until setPresenter is called.
     */
    private BLEDeviceDetailContract.Presenter mPresenter;
    /**
     * Null-checked in setUpdate, as the layout may not contain it.
     */
    private TextView mAssemblyText;

    public BLEDeviceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // read in custom xml attributes (index 3 holds the view title)
        String title;
        // Recycling in finally returns the TypedArray even if reading the attribute throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BLEDeviceDetailView, 0, 0);
        try {
            // Index 3 is read directly, so it must match the position of the title attribute in
            // the BLEDeviceDetailView styleable.
            title = typedArray.getString(3);
        } finally {
            typedArray.recycle();
        }

        // inflate view
        LayoutInflater
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returning here leaves every view field null, and the methods below dereference them
        // without checks.
        if (inflater == null)
            return;
        // attachToRoot is true, so the card's children are added directly to this layout.
        inflater.inflate(R.layout.view_device_card, this, true);

        // The view is not attached yet during construction, so getRootView() returns this view
        // itself and the lookups search the freshly inflated children.
        mTitleLabel = getRootView().findViewById(R.id.device_name_text_view);
        mTitleLabel.setText(title);
        mBatteryButton = getRootView().findViewById(R.id.device_battery_button);
        mBatteryButton.setOnClickListener(this);
        mDeviceTypeButton = getRootView().findViewById(R.id.device_icon_button);
        mDeviceTypeButton.setOnClickListener(this);
        mDisconnectButton = getRootView().findViewById(R.id.device_shutdown_button);
        mDisconnectButton.setOnClickListener(this);
        mRSSIButton = getRootView().findViewById(R.id.device_rssi_info_button);
        mRSSIButton.setOnClickListener(this);
        mStatusButton = getRootView().findViewById(R.id.device_status_button);
        mStatusButton.setOnClickListener(this);
        mDeviceInfoButton = getRootView().findViewById(R.id.device_info_button);
        if (mDeviceInfoButton != null) {
            mDeviceInfoButton.setOnClickListener(this);
        }
        mConnectingBar = getRootView().findViewById(R.id.connecting_circle_bar);
        mAssemblyText = getRootView().findViewById(R.id.assembly_text_view);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_icon_button:
                // The device icon does not call the presenter directly: permissions are checked
                // first, and the scan starts only through the startBLEScan callback.
                startBLEScanning();
                break;
            case R.id.device_battery_button:
                // The remaining buttons delegate to mPresenter, which must already be set.
                mPresenter.batteryInfoRequested();
                break;
            case R.id.device_rssi_info_button:
                mPresenter.connectionInfoRequested();
                break;
            case R.id.device_status_button:
                mPresenter.statusInfoRequested();
                break;
            case R.id.device_info_button:
                mPresenter.deviceInfoRequested();
                break;
            case R.id.device_shutdown_button:
                mPresenter.disconnect();
                break;
            default:
                break;
        }
    }


    /**
     * starts ble scanning over the ble permission handler
     */
    private void startBLEScanning() {
        Activity activity = getActivity();
        if (activity != null) {
            // Passes this view as the ScanCallback that the handler calls back on.
            BLEPermissionHandler.checkPermissionsAndStartScan(this, activity);
        } else {
            CLog.e(TAG, new Throwable("Could not get a activity for checking permission status"));
        }
    }


    @Override
    public void startBLEScan() {
        // Callback target for the permission handler; whether and how a scan starts is left to the
        // presenter's initiateScan.
        mPresenter.initiateScan();
    }


    @Override
    public void startScanActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent bleScanIntent = new Intent(activity, BLEDeviceListActivity.class);
            // The result is delivered to the hosting Activity's onActivityResult, not to this
            // view, and is identified there by INTENT_CODE_SCAN_BLE_DEVICES.
            activity.startActivityForResult(bleScanIntent, BLEDeviceListActivity.INTENT_CODE_SCAN_BLE_DEVICES);
        } else {
            CLog.e(TAG, new Throwable("Could not get a activity for starting scan"));
        }
    }


    /**
     * helper
     * @return the first activity in this view's context. Goes up the context-chain if necessary. returns null
     * if no activity was found.
     */
    private Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity appears. For example, with a
        // ContextThemeWrapper around an Activity, the first pass fails the Activity test and moves
        // to the base context, and the second pass returns the Activity. An Application context is
        // a ContextWrapper but not an Activity; its base context is not a wrapper, so the loop
        // ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }


    @Override
    public void showBatteryInfo(int level, boolean chargingState) {
        // show the string
        if (chargingState) {
            // While charging, only the charging text is shown and the level is ignored.
            FeedbackMessage.post(this, getResources().getString(R.string.CHARGING));
        } else {
            // The level is inserted into the battery_string format resource.
            FeedbackMessage.post(this, String.format(getResources().getString(R.string.battery_string), level));
        }
    }


    @Override
    public void showWrongFirmware(int rssi) {
        // Resets to the default card first, then overrides parts of it: signal icon, visible
        // disconnect button, hidden device icon and the wrong-firmware title.
        reset();
        // Because reset just tagged the no-signal icon, setRSSI reloads the image unless this rssi
        // maps to that same drawable.
        setRSSI(rssi);
        mConnectingBar.setVisibility(View.INVISIBLE);
        setDisconnectButtonGone(false);
        mDeviceTypeButton.setVisibility(View.INVISIBLE);
        mTitleLabel.setText((getContext().getText(R.string.wrong_firmware_title)));
    }


    @Override
    public void showLowBatteryMessage() {
        FeedbackMessage.post(this, getResources().getString(R.string.BATTERY_LOW));
    }


    @Override
    public void showDeviceInfoDialog(DTDeviceInfo deviceInfo) {
        createDeviceDialog(deviceInfo);
    }


    private void createDeviceDialog(DTDeviceInfo deviceInfo) {
        // A new dialog is built on every request and filled from the given DTDeviceInfo, which
        // must not be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        builder.setTitle(getContext().getString(R.string.device_info_title));
        View dialogLayout = inflater.inflate(R.layout.dialog_device_info, null);
        TextView calibrationDate = dialogLayout.findViewById(R.id.calibrationDateValue);
        calibrationDate.setText(deviceInfo.getCalibrationDate());
        TextView fabricationDate = dialogLayout.findViewById(R.id.fabricationDateLabelValue);
        fabricationDate.setText(deviceInfo.getInitDate());
        TextView type = dialogLayout.findViewById(R.id.typeLabelValue);
        type.setText(deviceInfo.getSensorGroup());
        TextView serialNumber = dialogLayout.findViewById(R.id.serialNumberValue);
        serialNumber.setText(deviceInfo.getSerialNumSys());
        TextView stiffness = dialogLayout.findViewById(R.id.stiffnessLabelValue);
        // The stiffness value is formatted through the stiffness_value resource pattern, not shown
        // raw.
        stiffness.setText(String.format(getContext().getString(R.string.stiffness_value), deviceInfo.getStiffness()));
        TextView btName = dialogLayout.findViewById(R.id.nameLabelValue);
        btName.setText(deviceInfo.getBLEName());
        TextView btDeviceId = dialogLayout.findViewById(R.id.uuidLabelValue);
        btDeviceId.setText(deviceInfo.getUUID());
        TextView firmwareVersion = dialogLayout.findViewById(R.id.firmwareVersionValue);
        firmwareVersion.setText(deviceInfo.getFirmware());
        TextView telegramVersion = dialogLayout.findViewById(R.id.telegramVersionValue);
        telegramVersion.setText(deviceInfo.getTelegram());

        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.confirm_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }


    @Override
    public void showNoDeviceAvailable() {
        if (getActivity() != null) {
            // The message is anchored on the Activity's content root (android.R.id.content) rather
            // than on this card. getActivity() walks the context chain again for this lookup.
            FeedbackMessage.post(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.no_device_connected));
        } else {
            CLog.e(TAG, new Throwable("showNoDeviceAvailable: no activity available for feedback message"));
        }
    }


    /**
     * sets the device information which are displayed in the view.
     * @param deviceInfo : the device to show. if DTDeviceInfo is null, an empty view is posted
     */
    private void setDevice(DTDeviceInfo deviceInfo)  {
        // A null device returns the card to its scan prompt instead of showing empty fields.
        if (deviceInfo == null) {
            reset();
        } else {
            mTitleLabel.setText(deviceInfo.getBLEName());
            // The icon is chosen from the device type through DeviceIconsUtility.
            mDeviceTypeButton.setImageResource(DeviceIconsUtility.getImageForDTDevice(deviceInfo.getType()));
        }
    }


    /**
     * Sets the battery button image according to battery state
     * @param batteryLevel : the battery level
     * @param chargingState : current charging state
     */
    private void setBattery(int batteryLevel, boolean chargingState) {
        // set icon image on battery
        Integer newImageRes;
        // Charging always shows the full-charging icon, whatever the level is.
        if (!chargingState) {
            newImageRes = DeviceIconsUtility.getBatteryImage(batteryLevel);
        } else {
            newImageRes = R.drawable.ic_battery_charging_full_black;
        }
        // The tag and newImageRes are both boxed Integers, so equals compares the resource ids by
        // value. If two levels map to the same drawable, the second call returns here without
        // touching the image.
        if (mBatteryButton.getTag() != null &&  newImageRes.equals(mBatteryButton.getTag())) { // is memorized image tag the same as new res?
            // no update necessary, as image is the same
            return;
        }
        mBatteryButton.setImageDrawable(ContextCompat.getDrawable(getContext(), newImageRes));
        // Storing the id after setting the image keeps the tag equal to what is displayed.
        mBatteryButton.setTag(newImageRes);
    }


    /**
     * reset the view to no-signal view
     * hides the battery icon
     * sets the ble-icon for no ble signal
     * rssi: shows no ble icon, visible, tag = R.drawable.ic_no_ble_signal
     * device button: icon to search icon, visible
     * title label: scan action string
     * connecting bar: invisible
     * shut down button: gone
     */
    private void reset() {
        // set default title
        mTitleLabel.setText(getResources().getString(R.string.action_scan));
        // hide battery button
        mBatteryButton.setVisibility(GONE);
        // hide info button
        if (mDeviceInfoButton != null) {
            mDeviceInfoButton.setVisibility(GONE);
        }
        // show search button
        mDeviceTypeButton.setVisibility(VISIBLE);
        // hide connecting bar
        mConnectingBar.setVisibility(View.INVISIBLE);
        // hide shutdown button
        setDisconnectButtonGone(true);
        // The signal button stays visible with the no-signal icon, so the card still shows a
        // connection state when idle.
        mRSSIButton.setVisibility(VISIBLE);
        mStatusButton.setVisibility(GONE);
        // set default icons
        mDeviceTypeButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_icon_color));
        mRSSIButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_no_ble_signal));
        // Keeps the tag matched to the image just set, which the early return in setRSSI relies
        // on.
        mRSSIButton.setTag(R.drawable.ic_no_ble_signal);
    }


    private void setRSSI(int newRSSI) {
        // Uses the same tag caching as setBattery: a repeated rssi that maps to the same drawable
        // skips setImageResource.
        Integer drawable = DeviceIconsUtility.getRSSIImage(newRSSI);
        if (mRSSIButton.getTag() != null &&  drawable.equals(mRSSIButton.getTag())) {
            // avoid reloading the same icon
            return;
        }
        mRSSIButton.setImageResource(drawable);
        mRSSIButton.setTag(drawable);
    }


    private void setConnecting() {
        mTitleLabel.setText(getResources().getText(R.string.connect_to_device_progress));
        mConnectingBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps these buttons' space in the ConstraintLayout, while GONE (battery,
        // status) removes it from the layout.
        mDeviceTypeButton.setVisibility(View.INVISIBLE);
        mBatteryButton.setVisibility(View.GONE);
        mRSSIButton.setVisibility(View.INVISIBLE);
        if (mDeviceInfoButton != null) {
            mDeviceInfoButton.setVisibility(View.INVISIBLE);
        }
        mStatusButton.setVisibility(GONE);
        // The disconnect button stays visible while connecting, so a disconnect can still be
        // requested.
        setDisconnectButtonGone(false);
    }


    private void setUpdate(DeviceViewModel deviceUpdate) {
        setRSSI(deviceUpdate.getRssiLevel());
        // The CHARGING flag in the update's state set selects the charging icon over the level
        // icon.
        setBattery(deviceUpdate.getBatteryLevel(), deviceUpdate.getStates().contains(DeviceFlags.CHARGING));
        if (mAssemblyText != null) {
            mAssemblyText.setText(deviceUpdate.getAssembly().getUserInfo());
        }
        // The problem icon appears for any state set without STATE_OK, including an empty set.
        if (deviceUpdate.getStates().contains(DeviceFlags.STATE_OK)) {
            mStatusButton.setVisibility(View.GONE);
        } else {
            Drawable statusDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_status_problem);
            mStatusButton.setImageDrawable(statusDrawable);
            mStatusButton.setVisibility(VISIBLE);
        }
    }


    private void setDisconnectButtonGone(boolean setGone) {
        if (setGone) {
            mDisconnectButton.setVisibility(GONE);
        } else {
            mDisconnectButton.setVisibility(VISIBLE);
        }
    }


    /**
     * The signal icon and tag are set here and then again by reset, which also returns the title
     * and buttons to the scan prompt.
     */
    private void setDisconnected() {
        mRSSIButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_no_ble_signal));
        mRSSIButton.setTag(R.drawable.ic_no_ble_signal);
        mStatusButton.setVisibility(GONE);
        reset();
    }
    /*
    ************************************************************************************************
    ***********                       CONTRACT METHODS                            ******************
    ************************************************************************************************
     */

    @Override
    public void showConnecting() {
        setConnecting();
    }


    @Override
    public void showDisconnected() {
        setDisconnected();
    }


    @Override
    public void showDeviceUpdate(DeviceViewModel deviceUpdate) {
        setUpdate(deviceUpdate);
    }


    @Override
    public void showStatusInfo(EnumSet<DeviceFlags> deviceStates) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Iterates in EnumSet order, which is the enum's declaration order. A line separator goes
        // before every entry except the first; an empty set posts an empty message.
        for (DeviceFlags flag : deviceStates) {
            if (first) {
                first = false;
            } else {
                sb.append(System.getProperty("line.separator"));
            }
            // Each flag's enum name is looked up as a string resource with the same name. A flag
            // with no such resource gives id 0, and getString then throws
            // Resources.NotFoundException.
            int resId = getResources().getIdentifier(flag.name(), "string", getContext().getPackageName());
            sb.append(getResources().getString(resId));
        }
        FeedbackMessage.postLongMultiLine(this, sb.toString(), 10);
    }


    @Override
    public void showConnectionInfo(boolean isConnected, int rssi) {
        if (isConnected) {
            // The rssi value is appended directly after the bluetooth_rssi text.
            FeedbackMessage.post(this, getResources().getString(R.string.bluetooth_rssi) + rssi);
        } else {
            FeedbackMessage.postLong(this, getResources().getString(R.string.disconnected));
        }
    }


    @Override
    public void showConnected(DTDeviceInfo deviceInfo) {
        // Passing null here resets the card, but the lines below still make the connected-state
        // buttons visible.
        setDevice(deviceInfo);
        setDisconnectButtonGone(false);
        mDeviceTypeButton.setVisibility(View.VISIBLE);
        mRSSIButton.setVisibility(View.VISIBLE);
        mConnectingBar.setVisibility(View.INVISIBLE);
        mBatteryButton.setVisibility(View.VISIBLE);
        if (mDeviceInfoButton != null) {
            mDeviceInfoButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showDisconnecting() {
        // show state
        setDisconnectButtonGone(true);
        // Unlike setConnecting, this hides the disconnect button, because a disconnect is already
        // in progress.
        mRSSIButton.setVisibility(View.INVISIBLE);
        mTitleLabel.setText(getResources().getString(R.string.disconnecting));
        mDeviceTypeButton.setVisibility(View.INVISIBLE);
        mConnectingBar.setVisibility(View.VISIBLE);
        mBatteryButton.setVisibility(View.INVISIBLE);
        if (mDeviceInfoButton != null) {
            mDeviceInfoButton.setVisibility(View.INVISIBLE);
        }
        mStatusButton.setVisibility(GONE);
    }


    @Override
    public void askForDisconnection() {
        Activity activity = getActivity();
        // Unlike the other Activity lookups, which only log, a missing Activity throws here,
        // because the dialog is built on the Activity context.
        if (activity == null) {
            throw new IllegalStateException();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.disconnect)
                .setMessage(R.string.ask_disconnect)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls the same presenter disconnect that the shutdown button
                        // calls directly.
                        mPresenter.disconnect();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        AlertDialog askDialog = builder.create();
        askDialog.show();
    }


    /*
    ************************************************************************************************
    ***********                       IMVP METHOD IMPLEMENTATION                  ******************
    ************************************************************************************************
     */
    @Override
    public void setPresenter(BLEDeviceDetailContract.Presenter presenter) {
        // Must run before any button tap or contract callback that uses mPresenter.
        mPresenter = presenter;
    }
}
