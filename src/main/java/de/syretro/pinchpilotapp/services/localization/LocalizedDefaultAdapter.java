/*
 * Adapts a list of DefaultStringProvider items for list and spinner views, filling each row with
 * the item's localized text. getView and getDropDownView both go through one helper. That helper
 * reuses a recycled row or inflates the given layout, whose root must itself be a TextView. Each
 * item is asked for its text by passing its own toString() as the string id, together with the
 * adapter's context.
 */
package de.syretro.pinchpilotapp.services.localization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syretro.pinchpilotapp.services.localization.stringproviders.DefaultStringProvider;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

public class LocalizedDefaultAdapter extends ArrayAdapter<DefaultStringProvider> {

  private int mResource;
  private LayoutInflater mInflater;
  private static final String TAG = "LocalizedAdaper";

  public LocalizedDefaultAdapter(@NonNull Context context, @LayoutRes int resource,
      @NonNull List<DefaultStringProvider> objects) {
    super(context, resource, objects);
    mResource = resource;
    mInflater = LayoutInflater.from(context);
  }

  @NonNull @Override public View getView(int position, @Nullable View convertView,
      @NonNull ViewGroup parent) {
    return createViewFromResource(mInflater, position, convertView, parent, mResource);
  }

  @Override public View getDropDownView(int position, @Nullable View convertView,
      @NonNull ViewGroup parent) {
    return createViewFromResource(mInflater, position, convertView, parent, mResource);
  }

  private View createViewFromResource(LayoutInflater inflater, int position, View convertView,
      ViewGroup parent, int resource) {
    View view;
    TextView text;

    if (convertView == null) {
      // attachToRoot is false because the adapter view adds the row itself; the parent only
      // supplies layout parameters.
      view = inflater.inflate(resource, parent, false);
    } else {
      view = convertView;
    }

    try {
      text = (TextView) view;
      if (text == null) {
        throw new RuntimeException("Failed to convert view, to textView");
      }
    } catch (ClassCastException e) {
      CLog.e("ArrayAdapter", new Throwable("You must supply a resource ID for a TextView"));
      throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
    }

    DefaultStringProvider item = getItem(position);
    if (item != null) {
      // The item's toString() doubles as the id handed back to the same item's provider method.
      text.setText(item.getLocalizedString(item.toString(), getContext()));
    } else {
      // With a null item the row keeps whatever text it already had, such as a recycled row's
      // earlier value.
      CLog.e(TAG, new Throwable("Item at set position is NULL"));
    }

    return view;
  }
}
