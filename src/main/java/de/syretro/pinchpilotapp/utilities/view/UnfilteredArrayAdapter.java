package de.syretro.pinchpilotapp.utilities.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * Array adapter whose filter leaves the list unfiltered
 *
 */
public class UnfilteredArrayAdapter<T> extends ArrayAdapter<T> {
    private int mResource;
    private LayoutInflater mInflater;

    public UnfilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        // The filter never changes the list, so typed text leaves all items visible.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Null results go to publishResults, which ignores them.
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            }
        };

    }

    /**
     * Return View Resource
     *
     * @return id of resource
     */
    public int getResource() {
        return mResource;
    }

    /**
     * Set View Resource
     *
     * @param resource id of resource
     */
    public void setResource(int resource) {
        // This changes only the stored id. The layout ArrayAdapter inflates stays the one given to
        // the constructor.
        this.mResource = resource;
    }

    /**
     * Return inflater
     *
     * @return layout inflater
     */
    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Set inflater
     *
     * @param inflater layout inflater
     */
    public void setInflater(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

}
