/*
 * Drives the closure screen of the settings and the closure type screen through their menus and
 * checks each outcome in the database and in the last message shown. Every test starts on the
 * closure screen opened from home. Child screens are started from the settings controller and
 * handed back to it with returnTo, so values chosen there reach the closure fields. The scan code
 * comes from a simulated scanner answer, not from typing. Saving, updating, refusing and deleting
 * are each told apart by the message they leave.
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
import static de.syretro.pinchpilotapp.settings.SettingsScreens.tapIcon;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.text;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.dao.ClosureDao;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.dao.ClosureTypeDao;
import de.syretro.pinchpilotapp.services.barcode.BarCodeScanActivity;
import de.syretro.pinchpilotapp.settings.closure.EditClosureFragment;
import de.syretro.pinchpilotapp.settings.closure.EditClosureTypeActivity;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 17: closures (units under test) are edited on the closure screen of the settings, the scan
 * code comes from the barcode scanner; closure types on EditClosureTypeActivity, opened from the
 * type field.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosureSettingsTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Controller of the settings screen; launch, returnTo and outsideAppAnswers take it so started
     * activities and their results go back to this screen.
     */
    private ActivityController<SettingsActivity> mScreen;
    private SettingsActivity mSettings;

    /**
     * Runs before each test; the assertion makes a wrong entry key fail here rather than deep
     * inside a test.
     */
    @Before
    public void openClosureScreen() {
        mScreen = openSettings(startHome());
        mSettings = mScreen.get();
        tapEntry(mSettings, R.string.preference_fragment_unit_under_test_key);
        assertTrue(shown(mSettings) instanceof EditClosureFragment);
    }

    /**
     * Taps the start icon of the type field, then takes the EditClosureTypeActivity started from
     * the settings screen and returns its controller.
     */
    private ActivityController<EditClosureTypeActivity> openTypes() {
        tapIcon(mSettings, R.id.closure_type_dropdown_layout, R.id.text_input_start_icon);
        return launch(mScreen, EditClosureTypeActivity.class);
    }

    /** Taps the scanner icon of the scan code field; the scanner reads {@code code}. */
    private void scan(String code) {
        // The scanner is opened from the end icon of the scan code field, not the start icon used
        // for types.
        tapIcon(mSettings, R.id.scanner_code_edit_text_layout, R.id.text_input_end_icon);
        // peek only looks at the started intent; the assertion below checks it targets the
        // scanner.
        Intent scanner = shadowOf(mSettings).peekNextStartedActivity();
        assertEquals(BarCodeScanActivity.class.getName(), scanner.getComponent().getClassName());
        // The answer carries the code under Scan.RESULT with a CODE_128 format, as a scanner
        // result would.
        outsideAppAnswers(mScreen, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, code)
                .putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
    }

    @Test
    public void newClosureWithScannedCodeAndNewTypeIsSavedEditedAndDeleted() {
        // The seeded first closure is shown when the screen opens.
        assertEquals("Example Gate 1,W", text(mSettings, R.id.closure_dropdown));
        // "Add" empties the form, so the later save creates a new row.
        menu(mSettings, R.id.action_add);
        assertEquals("", text(mSettings, R.id.closure_dropdown));
        type(mSettings, R.id.closure_dropdown, "Hoftor Nord");
        type(mSettings, R.id.description_edit_text, "Schiebetor am Hof");
        type(mSettings, R.id.serial_edit_text, "SN-77");
        scan("HT-NORD-01");
        assertEquals("HT-NORD-01", text(mSettings, R.id.scanner_code_edit_text));

        ActivityController<EditClosureTypeActivity> types = openTypes();
        EditClosureTypeActivity typeScreen = types.get();
        // The type screen opens on the default type.
        assertEquals(typeScreen.getString(R.string.default_uut_type), text(typeScreen, R.id.typeNameDropdown));
        menu(typeScreen, R.id.action_add);
        type(typeScreen, R.id.typeNameDropdown, "Schiebetor");
        type(typeScreen, R.id.manufacturerEditText, "Acme");
        menu(typeScreen, R.id.action_save);
        // unique() expects at most one type with this label; a duplicate label would make the
        // query fail.
        ClosureType newType = db().getClosureTypeDao().queryBuilder()
                .where(ClosureTypeDao.Properties.Label.eq("Schiebetor")).unique();
        assertEquals("Acme", newType.getProducer());
        // Leaving the type screen and returning hands the new type back; the closure fields typed
        // before must still be there.
        menu(typeScreen, android.R.id.home);
        returnTo(mScreen, types);

        assertEquals("Hoftor Nord", text(mSettings, R.id.closure_dropdown));
        assertEquals("Schiebetor", text(mSettings, R.id.closure_type_dropdown));
        // The first save of this closure reports save_succesful.
        menu(mSettings, R.id.action_save);
        assertEquals(mSettings.getString(R.string.save_succesful), lastMessage(mSettings));
        Closure saved = db().getClosureDao().queryBuilder()
                .where(ClosureDao.Properties.Label.eq("Hoftor Nord")).unique();
        assertEquals("Schiebetor am Hof", saved.getDescription());
        assertEquals("SN-77", saved.getSerialNumber());
        assertEquals("HT-NORD-01", saved.getScannerCode());
        // The closure keeps the new type by its id.
        assertEquals(newType.getId(), saved.getDoorType());

        type(mSettings, R.id.description_edit_text, "Schiebetor am Hof, links");
        // Saving the same closure again reports update_succesful, so the screen now treats it as
        // stored.
        menu(mSettings, R.id.action_save);
        assertEquals(mSettings.getString(R.string.update_succesful), lastMessage(mSettings));
        assertEquals("Schiebetor am Hof, links", db().getClosureDao().load(saved.getId()).getDescription());

        menu(mSettings, R.id.action_delete);
        // Deleting happens only after the positive answer; the screen then falls back to the
        // seeded closure.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mSettings.getString(R.string.delete_success), lastMessage(mSettings));
        assertNull(db().getClosureDao().load(saved.getId()));
        assertEquals("Example Gate 1,W", text(mSettings, R.id.closure_dropdown));
    }

    @Test
    public void closureWithoutNameOrWithATakenCodeIsNotSaved() {
        // Baseline count: nothing below may add a row.
        long closures = db().getClosureDao().count();
        menu(mSettings, R.id.action_add);
        // With an empty label, saving is refused with the no-label message.
        menu(mSettings, R.id.action_save);
        assertEquals(mSettings.getString(R.string.inspection_add_type_no_uutlabel_set), lastMessage(mSettings));

        type(mSettings, R.id.closure_dropdown, "Zweites Tor");
        // The test relies on this code already belonging to a stored closure, which brings up the
        // barcode-taken dialog.
        scan("12345-X");
        menu(mSettings, R.id.action_save);
        assertEquals(mSettings.getString(R.string.barcode_already_available_text), SettingsScreens.dialogMessage());
        // The negative answer leaves the database as it was.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(closures, db().getClosureDao().count());
    }

    @Test
    public void defaultTypeIsProtectedOtherTypesAreEditedAndDeleted() {
        EditClosureTypeActivity types = openTypes().get();
        // Even after the delete is confirmed, the default type stays and only a refusal message is
        // shown.
        menu(types, R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(types.getString(R.string.delete_not_permitted), lastMessage(types));
        type(types, R.id.manufacturerEditText, "Someone");
        menu(types, R.id.action_save);
        // Edits to the default type are refused as well; its producer stays empty in the database.
        assertEquals(types.getString(R.string.changes_not_permitted), lastMessage(types));
        assertEquals("", db().getClosureTypeDao().load(ClosureType.DEFAULT_TYPE.getId()).getProducer());

        menu(types, R.id.action_add);
        // A change is pending from the manufacturer field, so "add" asks first; the positive
        // answer discards it.
        answer(DialogInterface.BUTTON_POSITIVE);
        menu(types, R.id.action_save);
        // A type without a name is refused.
        assertEquals(types.getString(R.string.inspection_add_type_no_typename_set), lastMessage(types));
        type(types, R.id.typeNameDropdown, "Drehtor");
        // The first save stores the new type; the second, after the factory number, reports
        // update_succesful.
        menu(types, R.id.action_save);
        type(types, R.id.factoryNoEditText, "F-9");
        menu(types, R.id.action_save);
        assertEquals(types.getString(R.string.update_succesful), lastMessage(types));
        ClosureType stored = db().getClosureTypeDao().queryBuilder()
                .where(ClosureTypeDao.Properties.Label.eq("Drehtor")).unique();
        assertEquals("F-9", db().getClosureTypeDao().load(stored.getId()).getFactoryNumber());

        menu(types, R.id.action_delete);
        // The delete question ends with the type's name and a question mark.
        assertTrue(SettingsScreens.dialogMessage().endsWith("Drehtor?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(types.getString(R.string.delete_success), lastMessage(types));
        assertNull(db().getClosureTypeDao().load(stored.getId()));
    }
}
