package de.syretro.pinchpilotapp.settings.view;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.view.list.domain.LoadResultList;
import de.syretro.pinchpilotapp.settings.domain.usecase.DeleteAllMeasurements;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;

/**
 * Fragment for the settings preference screen
 * <p>
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SettingsContract.View,
        PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * Debugging tag
     */
    private static final String TAG = "SettingsFragment";

    /**
     * The {@link SettingsContract.Presenter} for this {@link SettingsContract.View}.
     */
    private SettingsContract.Presenter mPresenter;

    /**
     * called after activity has been created so that presenter is attached
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new presenter is built each time the activity is created. This runs before onResume,
        // which needs mPresenter to be set.
        setPresenter(new SettingsPresenter(
                new DeleteAllMeasurements(
                        DAODataSource.getInstance(getContext())
                ),
                new LoadResultList(
                        DAODataSource.getInstance(getContext()),
                        ResultCache.getInstance()
                ),
                this
        ));
    }

    /**
     * delegates to parent and starts the presenter
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only sets the presenter's running flag; a repeated start just logs.
        mPresenter.start();
    }

    /**
     * delegates to parent and stops the presenter
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with start in onResume; a stop without a prior start just logs.
        mPresenter.stop();
    }

    /**
     * called after view has been created so that preferences can be set
     * @param savedInstanceState - Bundle saved info
     * @param rootKey - String value of root key
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey loads the whole screen; otherwise only the nested screen with that key is
        // loaded.
        setPreferencesFromResource(R.xml.preferences_screen, rootKey);
    }

    /**
     * handles a preference item click
     *
     * @param preference - preference item clicked
     * @return result of the parent handling
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        //check if pressed key is the "delete all measurements" indicator key
        if (preference.getKey().equals(getString(R.string.preference_del_all_meas_key))) {
            //delete all measurements from database
            //open question dialog and remove all measurements only after acknowledge
            if (getActivity() != null) {
                // Measurements are deleted only from the positive button; cancelling or dismissing
                // leaves the database untouched. The dialog needs an activity, hence the null
                // check above.
                AlertDialog.Builder deleteAllMeasurementsDialogBuilder =
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.settings_delete_all_measurements_title)
                                .setMessage(R.string.settings_delete_all_measurements_message)
                                .setPositiveButton(R.string.settings_database_delete_all_measurements_confirm,
                                        (dialogInterface, i) -> mPresenter.deleteAllMeasurements()
                                )
                                .setNegativeButton(R.string.cancel,
                                        (dialogInterface, i) -> {
                                            //do nothing
                                        });

                deleteAllMeasurementsDialogBuilder.create();
                deleteAllMeasurementsDialogBuilder.show();
            }
        }

        // Every click, the delete key included, still goes to the parent, so preferences that open
        // a fragment or intent keep working.
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * notifies user that all measurements were successfully deleted
     */
    @Override
    public void showAllMeasurementsDeleted() {
        //notify user that all measurements were deleted
        if (getActivity() != null)
            FeedbackMessage.postLong(
                    getActivity().findViewById(android.R.id.content),
                    getString(R.string.settings_database_delete_all_measurements_success));
        else CLog.d(TAG, "All measurements deleted but no view to feedback");
    }

    /**
     * register the presenter for this fragment
     *
     * @param presenter - presenter for this view
     */
    @Override
    public void setPresenter(SettingsContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
