package de.syretro.pinchpilotapp.settings.view;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import de.syretro.pinchpilotapp.R;

@SuppressWarnings("WeakerAccess")
public class UserDefinedMeasurementSettingsFragment extends PreferenceFragmentCompat {

    /*
    TAG for class
     */
    private static final String TAG = "UserDefSetFrag";

    /**
     * Called by android system
     * @param savedInstanceState - saved info to persist over configuration changes
     * @param rootKey - the root key represented by this settings screen
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey shows the whole screen from the resource; otherwise only the nested
        // screen whose key matches.
        setPreferencesFromResource(R.xml.pref_user_defined_measurement, rootKey);
    }
}
