/*
 * Runs the operator screen of the settings through add, save, refusal and delete, with the
 * signature coming either from SignatureActivity or from a gallery picture. A saved operator's id
 * becomes the current user in MeasurementPreferenceCache. Leaving the settings keeps that id in
 * the default shared preferences. The default operator can't be renamed; deleting it leaves the
 * stored row and gives a form whose save creates a new operator. Dismissing the signature clears
 * the stored path and removes the file on the next save.
 */
package de.syretro.pinchpilotapp.settings;

import static de.syretro.pinchpilotapp.settings.SettingsScreens.answer;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.db;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.lastMessage;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.launch;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.menu;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.openSettings;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.outsideAppAnswers;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.returnTo;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.shown;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.startHome;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.tapEntry;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.text;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.OperatorDao;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.signature.SignatureActivity;
import de.syretro.pinchpilotapp.settings.domain.SignaturePathProvider;
import de.syretro.pinchpilotapp.settings.operator.EditOperatorFragment;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 14: operators are created, edited and deleted on the operator screen of the settings, with
 * a signature drawn in SignatureActivity or a picture from another app; the saved one becomes the
 * current operator.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorSettingsTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Controller of the settings screen; SignatureActivity and gallery answers are routed back
     * through it.
     */
    private ActivityController<SettingsActivity> mScreen;
    private SettingsActivity mSettings;

    /**
     * Runs before each test; the assertion makes a wrong entry key fail here rather than deep
     * inside a test.
     */
    @Before
    public void openOperatorScreen() {
        mScreen = openSettings(startHome());
        mSettings = mScreen.get();
        tapEntry(mSettings, R.string.preference_fragment_operator_key);
        assertTrue(shown(mSettings) instanceof EditOperatorFragment);
        // SignaturePathProvider fixes its folder when first loaded; under Robolectric that may be
        // an earlier test's files folder, which is gone by now
        SignaturePathProvider.APP_PATH.mkdirs();
    }

    @Test
    public void newOperatorWithDrawnSignatureBecomesTheCurrentOne() {
        // The screen opens on the seeded default operator with the default company.
        assertEquals("Default Operator", text(mSettings, R.id.edit_operator_name_edit_text));
        assertEquals(mSettings.getString(R.string.default_company_label),
                text(mSettings, R.id.operator_company_dropdown));
        menu(mSettings, R.id.action_add);
        assertEquals("", text(mSettings, R.id.edit_operator_name_edit_text));
        type(mSettings, R.id.edit_operator_name_edit_text, "Anna Meier");

        mSettings.findViewById(R.id.edit_operator_signature_button).performClick();
        // Takes the SignatureActivity that the signature button started as a controller, so it can
        // be driven and handed back.
        ActivityController<SignatureActivity> signing = launch(mScreen, SignatureActivity.class);
        // A signature only exists once something has been drawn on the pad.
        stroke(signing.get().findViewById(R.id.signatureView));
        signing.get().findViewById(R.id.saveButton).performClick();
        // Lets pending app work run out after the save click, before the result goes back to the
        // settings screen.
        AppIdle.settle();
        returnTo(mScreen, signing);
        assertEquals("Anna Meier", text(mSettings, R.id.edit_operator_name_edit_text));
        // The name typed before leaving survives, and the drawn signature is now shown.
        assertNotNull(shownSignature());

        menu(mSettings, R.id.action_save);
        assertEquals(mSettings.getString(R.string.save_succesful), lastMessage(mSettings));
        Operator saved = db().getOperatorDao().queryBuilder()
                .where(OperatorDao.Properties.Label.eq("Anna Meier")).unique();
        assertNotNull(saved);
        // The saved signature file is not empty.
        assertTrue(new File(saved.getFilePath()).length() > 0);
        // Saving makes this operator the current user in the preference cache.
        assertEquals(saved.getId().longValue(), MeasurementPreferenceCache.getInstance().getPreferences().getUserId());

        // leaving keeps the choice, and the operator screen opens with it
        menu(mSettings, android.R.id.home);
        // Leaving writes the id under the user id key; -1 is returned only if nothing was stored.
        assertEquals(saved.getId().longValue(), PreferenceManager.getDefaultSharedPreferences(mSettings)
                .getLong(mSettings.getString(R.string.preference_user_id_key), -1));
        // Reopening the operator screen shows the current operator rather than the default one.
        tapEntry(mSettings, R.string.preference_fragment_operator_key);
        assertEquals("Anna Meier", text(mSettings, R.id.edit_operator_name_edit_text));
    }

    @Test
    public void defaultOperatorIsNotOverwrittenAndDeleteStartsAFreshOne() {
        type(mSettings, R.id.edit_operator_name_edit_text, "Renamed");
        menu(mSettings, R.id.action_save);
        // Renaming the default operator is refused, and its stored label stays as it was.
        assertEquals(mSettings.getString(R.string.changes_not_permitted), lastMessage(mSettings));
        assertEquals("Default Operator", db().getOperatorDao().load(Operator.DEFAULT_OPERATOR.getId()).getLabel());

        menu(mSettings, R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the confirmed delete, the form shows the default operator again, yet the next save
        // creates a new row: two rows, with the default unchanged.
        assertEquals("Default Operator", text(mSettings, R.id.edit_operator_name_edit_text));
        type(mSettings, R.id.edit_operator_name_edit_text, "Ben Kurz");
        menu(mSettings, R.id.action_save);

        assertEquals(2, db().getOperatorDao().count());
        assertEquals("Default Operator", db().getOperatorDao().load(Operator.DEFAULT_OPERATOR.getId()).getLabel());
        Operator fresh = db().getOperatorDao().queryBuilder()
                .where(OperatorDao.Properties.Label.eq("Ben Kurz")).unique();
        // The new operator becomes the current user.
        assertEquals(fresh.getId().longValue(), MeasurementPreferenceCache.getInstance().getPreferences().getUserId());
    }

    @Test
    public void pictureFromAnotherAppReplacesTheSignatureAndDismissRemovesIt() {
        menu(mSettings, R.id.action_add);
        type(mSettings, R.id.edit_operator_name_edit_text, "Cem Yilmaz");
        menu(mSettings, R.id.action_save);
        Operator saved = db().getOperatorDao().queryBuilder()
                .where(OperatorDao.Properties.Label.eq("Cem Yilmaz")).unique();
        // An operator saved without a signature has no file path.
        assertNull(saved.getFilePath());

        // the gallery answers with a picture
        mSettings.findViewById(R.id.select_signature_button).performClick();
        Intent pick = shadowOf(mSettings).peekNextStartedActivity();
        // The signature picture is requested with ACTION_GET_CONTENT; peek does not consume the
        // intent.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://gallery/images/7");
        byte[] png = png();
        // The supplier makes a new stream each time, so every open of the uri reads the PNG from
        // its start.
        shadowOf(mSettings.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png));
        outsideAppAnswers(mScreen, Activity.RESULT_OK, new Intent().setData(picture));
        // Width 40 is that of the PNG from png(), so the picked picture is what is shown.
        assertEquals(40, shownSignature().getWidth());
        menu(mSettings, R.id.action_save);

        // Reloaded by id, so the checks below see the stored row and not the object read earlier.
        saved = db().getOperatorDao().load(saved.getId());
        assertEquals("Cem Yilmaz", saved.getLabel());
        File pictureFile = new File(saved.getFilePath());
        assertTrue(pictureFile.length() > 0);

        mSettings.findViewById(R.id.dismiss_signature_button).performClick();
        // Dismissing clears the shown signature at once; only the save below changes the database.
        assertNull(shownSignature());
        menu(mSettings, R.id.action_save);
        assertNull(db().getOperatorDao().load(saved.getId()).getFilePath());
        // Saving with no signature clears the stored path and deletes the picture file.
        assertFalse(pictureFile.exists());
    }

    /**
     * Returns null when no drawable is set; otherwise the drawable is expected to be a
     * BitmapDrawable.
     */
    private Bitmap shownSignature() {
        Drawable shown = ((ImageView) mSettings.findViewById(R.id.edit_operator_signature_image_view)).getDrawable();
        return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
    }

    /**
     * One stroke in pad coordinates: down at (20, 20), moves to (80, 60) and (140, 30), up at
     * (140, 30), each event 10 ms after the one before, all with the same down time.
     */
    private static void stroke(View pad) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 140, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 140, 30, 0));
    }

    /**
     * A 40 by 20 blue PNG; its width is what the gallery test checks on the shown signature.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
