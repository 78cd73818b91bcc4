/*
 * Adapter that draws one row per BLEDevice: the name, a type icon derived from the name, and then
 * either a signal-strength icon on the normal background or a no-signal icon on the inactive
 * background. Each icon's drawable id is stored as the ImageView's tag, so a recycled row calls
 * setImageResource only when the id differs.
 */
package de.syretro.pinchpilotapp.device.scan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.utilities.DeviceIconsUtility;

import java.util.ArrayList;

class DeviceListAdapter extends ArrayAdapter<BLEDevice> {

    /**
     * Both colors are resolved once in the constructor instead of on every getView.
     */
    private int mItemColor;
    private int mInactiveColor;

    public DeviceListAdapter(Context context, ArrayList<BLEDevice> deviceList) {
        // The resource id is 0 because getView inflates its own row layout. The adapter is backed
        // by the given list.
        super(context, 0, deviceList);
        mItemColor = ContextCompat.getColor(context, R.color.itemColor);
        mInactiveColor = ContextCompat.getColor(context, R.color.inactive); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BLEDevice device = getItem(position);

        // A new row is inflated only when the list view has no recycled row to hand back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ble_device_entry, parent, false); }

        TextView nameTextView = convertView.findViewById(R.id.ble_list_label);
        nameTextView.setText(device.getName());
        ImageView typeImageView = convertView.findViewById(R.id.device_type_image_view);
        // When no type can be derived from the name, the unknown-device icon is shown.
        DTDeviceTypes tag = DeviceIconsUtility.getTypeFromString(device.getName());
        if (tag != null) {
            int deviceImage = DeviceIconsUtility.getImageForDTDevice(tag);
            // The tag holds the last drawable id set. For example, if the recycled row's tag
            // already equals deviceImage, the image call is skipped; if it is null or different,
            // the image and the tag are both updated.
            if (typeImageView.getTag() == null || !typeImageView.getTag().equals(deviceImage)) {
                typeImageView.setImageResource(deviceImage);
                typeImageView.setTag(deviceImage); } }
        else {
            // When no type comes from the name, the unknown-device icon is set without checking
            // the tag.
            typeImageView.setImageResource(R.drawable.ic_unknown_device);
            typeImageView.setTag(R.drawable.ic_unknown_device); }

        ImageView signalStrengthImageView = convertView.findViewById(R.id.device_signal_strength_image_view);

        if (device.isAvailable()) {
            // The signal icon comes from getSignalStrength, and the row gets the normal item
            // background.
            int resourceId = DeviceIconsUtility.getRSSIImage(device.getSignalStrength());
            convertView.setBackgroundColor(mItemColor);
            if (signalStrengthImageView.getTag() == null || !signalStrengthImageView.getTag().equals(resourceId)) {
                signalStrengthImageView.setImageResource(resourceId);
                signalStrengthImageView.setTag(resourceId); } }
        else {
            // Unavailable devices get the inactive background and the no-signal icon, so they
            // stand out from the ones that can be selected.
            convertView.setBackgroundColor(mInactiveColor);
            if (signalStrengthImageView.getTag() == null || !signalStrengthImageView.getTag().equals(R.drawable.ic_no_ble_signal)) {
                signalStrengthImageView.setImageResource(R.drawable.ic_no_ble_signal);
                signalStrengthImageView.setTag(R.drawable.ic_no_ble_signal); } }

        return convertView; }
}
