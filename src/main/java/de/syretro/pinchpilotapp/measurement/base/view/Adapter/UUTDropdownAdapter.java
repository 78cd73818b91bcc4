/*
 * Shows units under test in a spinner as plain TextView rows. The default unit gets a fixed
 * standard-point string and every other unit gets its description. getView requires the adapter
 * resource to inflate to a TextView and hands null items to the base class.
 */
package de.syretro.pinchpilotapp.measurement.base.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.view.UnfilteredArrayAdapter;

import java.util.List;

public class UUTDropdownAdapter extends UnfilteredArrayAdapter<UnitUnderTest> {

    private final static String TAG = "UUTDropdownAdapter";

    public UUTDropdownAdapter(Context context, int resource, List<UnitUnderTest> objects) {
        super(context,resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when given; otherwise it inflates the constructor's resource without
        // attaching it to parent.
        if(view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.getResource(), parent, false);
        }
        TextView textView;

        try {
            textView = (TextView) view;
            if(textView == null) {
                throw new RuntimeException("Failed to convert view, to textView");
            }
        } catch (ClassCastException e) {
            // A non-TextView root fails the cast and is logged before being rethrown as
            // IllegalStateException.
            CLog.e("ArrayAdapter", new Throwable("You must supply a resource ID for a TextView"));
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        UnitUnderTest u = getItem(position);

        if(u == null) {
            CLog.e(TAG, new Throwable("Item at position returns null"));
            // Falls back to the base implementation with the original convertView, not the view
            // inflated above.
            return super.getView(position, convertView, parent);
        }

        // The default object is matched with equals, so any unit equal to it shows the standard
        // label instead of its description.
        if(!u.equals(UnitUnderTest.getDefaultObject())) {
            textView.setText(u.getDescription());
        } else {
            textView.setText(R.string.point_standard);
        }

        return view;
    }
}
