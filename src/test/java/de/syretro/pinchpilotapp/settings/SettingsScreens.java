package de.syretro.pinchpilotapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import de.syretro.pinchpilotapp.HomeActivity;
import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.local.DAOSessionContainer;
import de.syretro.pinchpilotapp.testutil.AppIdle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the settings screens: open them from the home screen's settings button, tap
 * entries, icons and menu items, type, answer dialogs, read the snackbar; screens started for a
 * result go through the lifecycle Android gives them.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppIdle.settle();
        return home;
    }

    /** Taps the home screen's settings button and brings up the screen it starts. */
    static ActivityController<SettingsActivity> openSettings(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.settingsButton).performClick();
        return launch(home, SettingsActivity.class);
    }

    /**
     * Starts the activity that {@code from} asked for last, as Android would: {@code from} is
     * paused, the new one comes up, then {@code from} saves its state and stops.
     */
    static <T extends Activity> ActivityController<T> launch(ActivityController<?> from, Class<T> type) {
        // Robolectric keeps one stack of started activities for all screens: the latest is ours
        Intent started = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        from.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        AppIdle.settle();
        from.saveInstanceState(new Bundle()).stop();
        return controller;
    }

    /** {@code screen} has finished: its result goes to {@code caller}, which comes back. */
    static void returnTo(ActivityController<?> caller, ActivityController<?> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause();
        deliver(caller, screen.get().getIntent(), shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        screen.stop().destroy();
    }

    /**
     * An outside app (gallery, scanner) that {@code caller} started answers: {@code caller} was in
     * the background meanwhile and comes back with the result.
     */
    static void outsideAppAnswers(ActivityController<?> caller, int resultCode, Intent data) {
        Intent request = shadowOf(caller.get()).getNextStartedActivity();
        assertNotNull("nothing started", request);
        caller.pause().saveInstanceState(new Bundle()).stop();
        deliver(caller, request, resultCode, data);
    }

    private static void deliver(ActivityController<?> caller, Intent request, int resultCode, Intent data) {
        caller.restart();
        shadowOf(caller.get()).receiveResult(request, resultCode, data);
        caller.resume();
        AppIdle.settle();
    }

    /** The app's database, read afresh (the session's entity cache is dropped first). */
    static DaoSession db() {
        DaoSession session = DAOSessionContainer.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        session.clear();
        return session;
    }

    static Fragment shown(SettingsActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_placeholder);
    }

    /** Taps the entry with the given key on the preference screen shown. */
    static void tapEntry(SettingsActivity settings, int keyId) {
        Preference entry = ((PreferenceFragmentCompat) shown(settings)).findPreference(settings.getString(keyId));
        assertNotNull(entry);
        entry.performClick();
        AppIdle.settle();
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        AppIdle.settle();
    }

    /** Taps the start (or end) icon of a text field, e.g. the list icon next to a dropdown. */
    static void tapIcon(Activity activity, int layoutId, int iconId) {
        activity.findViewById(layoutId).findViewById(iconId).performClick();
        AppIdle.settle();
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        AppIdle.settle();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** The texts of the snackbars on the screen, the latest last. */
    private static List<String> messages(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The snackbar shown now: a new one waits until the one before has slid out, so the clock
     * runs on a second first.
     */
    static String lastMessage(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = messages(activity);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
