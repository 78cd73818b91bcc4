package de.syretro.pinchpilotapp.result.filter.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.services.localization.stringproviders.FilterStringProvider;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;

/**
 * Dialog to choose a filter to add to the objectResult filter
 */
public class ChooseFilterToAddDialog extends DialogFragment {

    /**
     * Dialog offering the given filter types in a dropdown. The choice is reported only through
     * the confirm button.
     */
    private static final String TAG = "FilterChooserDialog";
    public static final String FRAG_TAG = "FilterChooser";
    private static final String ARG_FILTER_LIST = "chooser_list";

    private FilterChosenListener mListener;
    private AutoCompleteTextView mFilterDropdown;
    /**
     * Null until an entry is clicked, so confirming without a click reports null.
     */
    FilterType mSelectedFilter;
    private ArrayAdapter<FilterType> mFilterDropdownAdapter;

    /**
     * Create a new Instance of the ChooseFilterToAddDialog
     *
     * @param filteringList   The filters offered for selection
     * @return The new instance
     */
    public static ChooseFilterToAddDialog newInstance(ArrayList<FilterType> filteringList) {
        ChooseFilterToAddDialog f = new ChooseFilterToAddDialog();
        Bundle args = new Bundle();
        // Stored as Serializable, so the list elements must be FilterType values.
        args.putSerializable(ARG_FILTER_LIST, filteringList);
        f.setArguments(args);
        return f;
    }

    /**
     * Build the dialog UI elements.
     *
     * @param savedInstanceState Last known instance state of the dialog.
     * @return The dialog that is created with the setup this function provides.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CLog.d(TAG, "onCreateDialog");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.filter_choose_title);

        View mStringFilterView = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_filter, null);

        mFilterDropdown = mStringFilterView.findViewById(R.id.filter_selection_dropdown);

        ArrayList<FilterType> availableFilter = null;

        // With no arguments, or with a value that is not an ArrayList, no adapter is attached and
        // the dropdown stays empty.
        if (getArguments() != null)
        {
            if (getArguments().get(ARG_FILTER_LIST) instanceof ArrayList) {
                // The cast is unchecked. Element types are not verified here.
                availableFilter = (ArrayList<FilterType>) getArguments().get(ARG_FILTER_LIST);
            }
            if (availableFilter != null) {
                // The adapter is built on the application context, which does not carry the
                // activity theme. That is why every row sets its text colour itself.
                mFilterDropdownAdapter = new ArrayAdapter<FilterType>(getActivity().getApplicationContext(),
                        R.layout.view_dropdown_menu_popup_item, availableFilter) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // This constructor of ArrayAdapter requires the item layout's root to be a
                        // TextView, which makes the cast hold.
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                        getLocalizedView(position, tv);
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Dropdown rows reuse getView, so they use the same item layout as the
                        // collapsed field.
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                        getLocalizedView(position, tv);
                        return tv;
                    }

                    // Replaces the FilterType's toString text with its localized name. A null item
                    // is only logged, and the row keeps the default text.
                    private void getLocalizedView(int position, TextView tv) {
                        FilterType currentFilterType = getItem(position);
                        if (currentFilterType != null) {
                            tv.setText(FilterStringProvider.getName(getContext(), currentFilterType));
                        } else {
                            CLog.e(TAG, new Throwable("getItem returned null for position:" + position));
                        }
                    }
                };

                mFilterDropdown.setAdapter(mFilterDropdownAdapter);
                mFilterDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The selection changes only by clicking an entry. Typed text is never
                        // matched to a FilterType.
                        mSelectedFilter = mFilterDropdownAdapter.getItem(position);
                    }
                });
            }
        }

        builder.setPositiveButton(getString(R.string.confirm_string), new DialogInterface.OnClickListener() {
            /**
             * Called when the positive button is clicked.
             * Triggers the listener of the parent fragment.
             *
             * @param dialogInterface The Dialog Interface this Dialog is created with.
             * @param i Which Button of the dialog is clicked.
             */
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Without a listener nothing is reported. AlertDialog buttons close the dialog in
                // any case.
                if (mListener != null) {
                    mListener.onFilterChosen(mSelectedFilter);
                    dismiss();
                }
            }
        });

        builder.setView(mStringFilterView);

        return builder.create();
    }
    /**
     * Sets an dialog listener to this dialog.
     *
     * @param listener The listener that receives the reported result of the dialog.
     */
    public void setListener(FilterChosenListener listener) {
        mListener = listener;
    }

    /**
     * Interface required to obtain the result of this dialog.
     */
    public interface FilterChosenListener {
        void onFilterChosen(FilterType type);
    }

}
