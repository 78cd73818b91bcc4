/*
 * Hosts the main settings fragment and swaps in sub screens when a preference requests one,
 * keeping the action bar title in step. The main fragment is added under a fixed tag. Each sub
 * screen, chosen by preference key, replaces it on the back stack under that key as its tag. The
 * home button pops back one level, or finishes from the main screen. While the operator editor is
 * visible, the home button is left unhandled.
 */
package de.syretro.pinchpilotapp.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.settings.closure.EditClosureFragment;
import de.syretro.pinchpilotapp.settings.operator.EditOperatorFragment;
import de.syretro.pinchpilotapp.settings.view.AboutFragment;
import de.syretro.pinchpilotapp.settings.view.SettingsFragment;
import de.syretro.pinchpilotapp.settings.view.UserDefinedMeasurementSettingsFragment;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * @brief Activity of the settings. Contains the settings fragment and an ActionBar and opens the sub screens of the settings.
 *
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private static final String TAG = "SettingsActivity";

    /**
     * Tag of the main fragment, which navigateBack checks to choose between finishing and popping.
     */
    private static final String SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";

    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        // Display the settings fragment in preferences_fragment_placeholder
        if (savedInstanceState == null) {
	    // Added only on first creation; after recreation the fragment manager restores the
	    // existing fragment.
	    getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.preferences_fragment_placeholder, new SettingsFragment(), SETTINGS_FRAGMENT)
                .commit();
        }

        mActionBar = getSupportActionBar();

        // Resets the title whenever popping returns to the main screen, including system back
        // presses.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (mActionBar != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                mActionBar.setTitle(R.string.title_activity_settings);
            }
        });

        if (mActionBar!=null) {
            // Set ActionBar property
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }
        else {
            CLog.e(TAG, new Throwable("Could not create SupportActionBar"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If we have changed the view to edit operator, we must not allow the home button to navigate back
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.preference_fragment_operator_key));
        if (fragment != null && fragment.isVisible()) {
            // Returning false without calling super leaves the home press unhandled.
            return false;
        }

        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
            // Return true if the navigation was intended
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // Instantiate the new fragment
        Bundle args = pref.getExtras();

        Fragment newFragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                this.getClassLoader(), pref.getFragment());

        newFragment.setArguments(args);
        newFragment.setTargetFragment(caller, 0);

        // Keys are checked one after another. A key matching none leaves this null, so the method
        // returns false.
        Fragment replacementFragment = null;

        if(pref.getKey().equals(getString(R.string.preference_fragment_about_key))) {

            replacementFragment =  new AboutFragment();
        }

        if(pref.getKey().equals(getString(R.string.preference_fragment_user_defined_key))) {

            replacementFragment = new UserDefinedMeasurementSettingsFragment();
        }

        if(pref.getKey().equals(getString(R.string.preference_fragment_operator_key))) {

            replacementFragment = new EditOperatorFragment();
        }

        if(pref.getKey().equals(getString(R.string.preference_fragment_unit_under_test_key))) {

            replacementFragment = new EditClosureFragment();
        }

        // Replace the existing Fragment with the new Fragment
        if(replacementFragment!=null) {

            // The preference key becomes the fragment tag, which lets onOptionsItemSelected find
            // the operator editor by its key.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.preferences_fragment_placeholder, replacementFragment, pref.getKey())
                    .addToBackStack("pref_main_screen")
                    .commit();

            // The title follows the opened sub screen and is reset when the back stack empties.
            mActionBar.setTitle(pref.getTitle());

            return true;
        }

        else {
            return false;
        }
    }

    public void navigateBack() {

        Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT);

        if (settingsFragment != null && settingsFragment.isVisible()) {

            // Already at the top level, so leaving the settings ends the activity.
            SettingsActivity.this.finish();
        }
        else {

            getSupportFragmentManager().popBackStackImmediate();

            getSupportFragmentManager()
                    .beginTransaction()
                    .commit();

            // Sets the title directly as well, since the pop may leave a non-empty back stack.
            mActionBar.setTitle(R.string.title_activity_settings);
        }
    }
}
