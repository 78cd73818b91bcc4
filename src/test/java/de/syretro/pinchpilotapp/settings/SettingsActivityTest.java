package de.syretro.pinchpilotapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.settings.closure.EditClosureFragment;
import de.syretro.pinchpilotapp.settings.operator.EditOperatorFragment;
import de.syretro.pinchpilotapp.settings.view.SettingsFragment;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private SettingsActivity startSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_placeholder);
    }

    /** Clicks the entry with the given key on the root settings screen, as a tap would. */
    private static void click(SettingsActivity activity, int keyId) {
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) shown(activity);
        Preference entry = settings.findPreference(activity.getString(keyId));
        assertNotNull(entry);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entriesOpenOperatorAndUnitUnderTestScreens() {
        SettingsActivity activity = startSettings();
        assertTrue(shown(activity) instanceof SettingsFragment);

        click(activity, R.string.preference_fragment_operator_key);
        assertTrue(shown(activity) instanceof EditOperatorFragment);
        assertEquals(activity.getString(R.string.settings_operator_title),
                activity.getSupportActionBar().getTitle().toString());

        activity.navigateBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof SettingsFragment);

        click(activity, R.string.preference_fragment_unit_under_test_key);
        assertTrue(shown(activity) instanceof EditClosureFragment);
    }

    @Test
    public void changedDataRateReachesMeasurementPreferenceCache() {
        SettingsActivity activity = startSettings();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) shown(activity);
        ListPreference dataRate = settings.findPreference(activity.getString(R.string.preference_data_rate_key));
        assertNotNull(dataRate);

        // 250 Hz as offered by the list
        assertTrue(dataRate.findIndexOfValue("250.0") >= 0);
        dataRate.setValue("250.0");

        MeasurementPreferenceCache cache = MeasurementPreferenceCache.getInstance();
        cache.loadPreferences(activity);
        assertEquals(SE3DataRate.ADC_EXT_RATE_250, cache.getPreferences().getDataRate());
    }
}
