/*
 * Renders each Inspection as a single TextView row labelled with its localised name, followed by
 * its guideline's localised name in parentheses. The closed spinner view and every dropdown row go
 * through the same private builder with the adapter's own resource, so both look identical. That
 * resource must inflate straight to a TextView, or the builder throws.
 */
package de.syretro.pinchpilotapp.measurement.base.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;
import de.syretro.pinchpilotapp.utilities.view.UnfilteredArrayAdapter;

import java.util.List;

public class GuidelineDropdownAdapter extends UnfilteredArrayAdapter<Inspection> {

    @SuppressWarnings("unused")
    private static final String TAG = "GuidelineDropdownAdapter";

    public GuidelineDropdownAdapter(Context context, int resource, List<Inspection> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getViewForLayout(getInflater(), position, convertView, parent, this.getResource());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewForLayout(getInflater(), position, convertView, parent, this.getResource());
    }

    /**
     * Reuses convertView when one is given; otherwise it inflates textViewResId without attaching
     * it to parent, because the list attaches rows itself.
     */
    private View getViewForLayout(LayoutInflater inflater,
                                  int position,
                                  View convertView,
                                  ViewGroup parent, int textViewResId) {
        if (convertView == null) {
            convertView = inflater.inflate(textViewResId, parent, false);
        }
        TextView textView;

        try {
            textView = (TextView) convertView;
            if(textView == null) {
                throw new RuntimeException("Failed to convert view, to textView");
            }
        } catch (ClassCastException e) {
            CLog.e("ArrayAdapter", new Throwable("You must supply a resource ID for a TextView"));
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        Inspection g = getItem(position);

        // A new ResourceProvider is built for every row from the adapter context and resolves both
        // string resources.
        ResourceProvider resourceProvider = new ResourceProvider(getContext());

        // For example, a name resource resolving to "Gate" and a guideline localisation resolving
        // to "Guideline A" give the label "Gate (Guideline A)".
        String toDisplay = resourceProvider.getString(g.getNameResource()) + " " +
                "(" + resourceProvider.getString(g.getMeasurementGuideline().getLocalisationResourceName()) + ")";

        textView.setText(toDisplay);

        return convertView;
    }
}
