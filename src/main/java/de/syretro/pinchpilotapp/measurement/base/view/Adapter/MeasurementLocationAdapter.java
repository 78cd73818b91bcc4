/*
 * Lists measurement locations in a spinner, each row showing a localised inspection point name
 * plus an optional opening width, an optional marker and spacer names, with a check icon once the
 * location is measured. getView fills rows from a fixed checked-item layout and colours the row at
 * the stored selected index differently. getText assembles the label and is public, so other code
 * can build the same text. setSelectedItem only stores the index, so the highlight moves when rows
 * are next bound.
 */
package de.syretro.pinchpilotapp.measurement.base.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerMeasurementLocation;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;
import de.syretro.pinchpilotapp.utilities.view.UnfilteredArrayAdapter;

import java.util.List;

public class MeasurementLocationAdapter extends UnfilteredArrayAdapter<MeasurementLocation> {

    /**
     * Index of the highlighted row; it starts at 0, so the first location is highlighted until
     * setSelectedItem is called.
     */
    private int mSelectedItem = 0;
    public MeasurementLocationAdapter(Context context, int resource, List<MeasurementLocation> objects) {
        super(context, resource, objects);
        // Makes the checked-item layout the dropdown layout as well, matching the layout getView
        // inflates whatever resource is passed in.
        setDropDownViewResource(R.layout.view_dropdown_checked_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Always inflates the checked-item layout rather than the constructor's resource,
            // because the row is filled through location_title_text_view inside it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_dropdown_checked_item, parent, false);
        }

        MeasurementLocation measurementLocation = getItem(position);

        if(measurementLocation != null) {
            TextView view = convertView.findViewById(R.id.location_title_text_view);
            view.setText(getText(measurementLocation));
            // The check icon goes into the right compound drawable slot. Clearing all four slots
            // in the other branch matters because a recycled view may still carry the icon of a
            // measured location.
            if(measurementLocation.isMeasured()) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_passed, 0);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // Runs even for a null item, so a recycled view always gets the background that matches
        // its current position.
        if(position == mSelectedItem) {
            // Set the background color for the selected item
            convertView.setBackgroundResource(R.color.backgroundColor);
        } else {
            // Reset the background for other items
            convertView.setBackgroundResource(R.color.menuSelectedItem);
        }
        return convertView;
    }

    public void setSelectedItem(int position) {
        mSelectedItem = position;
    }

    public String getText(MeasurementLocation measurementLocation) {
        ResourceProvider resourceProvider = new ResourceProvider(getContext());
        // The location's name is looked up as an InspectionPointType, and that type's name
        // resource gives the text shown first.
        String nameResource = resourceProvider.getString(InspectionPointType.getByName(measurementLocation.getName()).getNameResource());
        StringBuilder toDisplay = new StringBuilder(nameResource);


        // NaN marks a location without an opening width, so no width text is appended for it.
        if(!Double.isNaN(measurementLocation.getOpeningWidth())) {
            toDisplay.append(" ");
            toDisplay.append(String.format(getContext().getString(R.string.instruction_opening_width), measurementLocation.getOpeningWidth()));
        }
        if(measurementLocation.isOptional()) {
            toDisplay.append(" ");
            // Together with the preceding space, this gives two spaces before the dash, e.g. "Gap
            // - Optional" when the optional string resolves to "Optional".
            toDisplay.append(String.format(" - %s", getContext().getString(R.string.optional)));
        }
        // Spacers are appended only when set to a real type; NONE and Unknown are skipped on each
        // side. A comma follows the left spacer only when a right one will also be printed, so
        // left A with right B gives " A, B", left A alone gives " A" and right B alone gives " B".
        if (measurementLocation instanceof SpacerMeasurementLocation) {
            SpacerMeasurementLocation loc = (SpacerMeasurementLocation) measurementLocation;
            if (loc.getLeftSpacer() != SpacerType.BIA600_NONE && loc.getLeftSpacer() != SpacerType.BIA600_Unknown) {
                toDisplay.append(" ");
                toDisplay.append(loc.getLeftSpacer().getName());
                if (loc.getRightSpacer() != SpacerType.BIA600_Unknown && loc.getRightSpacer() != SpacerType.BIA600_NONE) {
                    toDisplay.append(",");
                }
            }
            if (loc.getRightSpacer() != SpacerType.BIA600_Unknown && loc.getRightSpacer() != SpacerType.BIA600_NONE) {
                toDisplay.append(" ");
                toDisplay.append(loc.getRightSpacer().getName());
            }
        }
        return toDisplay.toString();
    }
}
