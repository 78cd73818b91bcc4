/*
 * Drives the settings screens through Robolectric as a user would, using the SettingsScreens
 * helpers: start the home screen, tap its settings button, tap preference entries, answer dialogs
 * and press the up arrow. tapEntry only finds entries on the fragment currently in the
 * placeholder, so each test first asserts which screen is shown before tapping on it. The first
 * test changes measurement limits in settings and then reads them back from the measurement
 * preference cache once the home screen has resumed. The second test rebuilds each editor screen
 * after recreation. The third test checks stored row counts through db(), which drops the session
 * cache so the counts come from the database.
 */
package de.syretro.pinchpilotapp.settings;

import static de.syretro.pinchpilotapp.settings.SettingsScreens.answer;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.db;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.dialog;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.lastMessage;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.menu;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.openSettings;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.shown;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.startHome;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferences;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.settings.view.AboutFragment;
import de.syretro.pinchpilotapp.settings.view.SettingsFragment;
import de.syretro.pinchpilotapp.settings.view.UserDefinedMeasurementSettingsFragment;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 13: the settings screen opened from the home screen, its user-defined limits sub screen,
 * About, and deleting all measurements.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Clears the app's static singletons after each test, so limits or database state from one
     * test never reach the next.
     */
    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    @Test
    public void userDefinedLimitsReachMeasurementsAndAboutShowsVersion() {
        ActivityController<HomeActivity> home = startHome();
        SettingsActivity settings = openSettings(home).get();
        assertTrue(shown(settings) instanceof SettingsFragment);

        // tapEntry fails unless this key is on the screen shown now, here the main
        // SettingsFragment.
        tapEntry(settings, R.string.preference_fragment_user_defined_key);
        assertTrue(shown(settings) instanceof UserDefinedMeasurementSettingsFragment);
        assertEquals(settings.getString(R.string.settings_user_defined_title),
                settings.getSupportActionBar().getTitle().toString());
        tapEntry(settings, R.string.preference_quick_peak_value_key);
        // The dialog opened by the last tap holds the edit field, which still shows the stored
        // limit of 400.0 before it is changed.
        EditText limit = dialog().findViewById(android.R.id.edit);
        assertEquals("400.0", limit.getText().toString());
        limit.setText("250");
        // The positive button stores 250, which the home screen later reads back as 250f.
        answer(DialogInterface.BUTTON_POSITIVE);
        // The home screen later reads this option as enabled, which is how the test confirms the
        // tap took effect.
        tapEntry(settings, R.string.preference_effective_force_enable_key);

        // From a sub screen, the up arrow goes back to the main settings list instead of closing
        // the activity.
        menu(settings, android.R.id.home);
        assertTrue(shown(settings) instanceof SettingsFragment);
        tapEntry(settings, R.string.preference_fragment_about_key);
        assertTrue(shown(settings) instanceof AboutFragment);
        assertEquals("ForceMeter Version 1.2.4  (311)", SettingsScreens.text(settings, R.id.aboutAppNameVersion));

        // The first press leaves About; the second press, on the main list, finishes the activity.
        menu(settings, android.R.id.home);
        menu(settings, android.R.id.home);
        assertTrue(settings.isFinishing());

        // back on the home screen, the measurement uses the new limits
        home.restart().resume();
        // settle lets the use cases that reload preferences on resume run, so the cache holds the
        // new values.
        AppIdle.settle();
        MeasurementPreferences preferences = MeasurementPreferenceCache.getInstance().getPreferences();
        assertEquals(250f, preferences.getPeakForceLimit(), 0f);
        assertTrue(preferences.isEffForceEnabled());
    }

    /** Turning the phone recreates the screen: the operator and closure editors must not crash. */
    @Test
    public void editorScreensSurviveRecreation() {
        ActivityController<HomeActivity> home = startHome();
        // Settings is opened again for each editor, because the previous pass destroyed its
        // screen.
        for (int editor : new int[] {R.string.preference_fragment_operator_key,
                R.string.preference_fragment_unit_under_test_key}) {
            ActivityController<SettingsActivity> screen = openSettings(home);
            tapEntry(screen.get(), editor);
            // recreate stands in for turning the phone: the activity and its fragments are rebuilt
            // from saved state.
            screen.recreate();
            AppIdle.settle();
            assertFalse(screen.get().isFinishing());
            assertNotNull(shown(screen.get()));
            screen.pause().stop().destroy();
            // launch stops the home screen, so it must be restarted and resumed before its
            // settings button can be tapped again.
            home.restart().resume();
            AppIdle.settle();
        }
    }

    @Test
    public void deleteAllMeasurementsAsksFirstThenEmptiesTheDatabase() {
        ActivityController<HomeActivity> home = startHome();
        SettingsActivity settings = openSettings(home).get();
        long stored = db().getResultDao().count();
        // The data must already hold results; otherwise the deletion checks below would prove
        // nothing.
        assertTrue(stored > 0);

        tapEntry(settings, R.string.preference_del_all_meas_key);
        assertEquals(settings.getString(R.string.settings_delete_all_measurements_message),
                SettingsScreens.dialogMessage());
        // Cancelling must leave every row in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(stored, db().getResultDao().count());

        tapEntry(settings, R.string.preference_del_all_meas_key);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db().getResultDao().count());
        // Measurements are deleted along with results, so neither table keeps rows.
        assertEquals(0, db().getMeasurementDao().count());
        // lastMessage runs the clock on one second so the success snackbar has replaced any
        // earlier one.
        assertEquals(settings.getString(R.string.settings_database_delete_all_measurements_success),
                lastMessage(settings));
    }
}
