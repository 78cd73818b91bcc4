/*
 * Runs the company screen, opened from the company field of the operator screen, through add,
 * save, update, refusal and delete. Changes are checked in the database and in the last message
 * shown. The logo comes from a simulated gallery answer served by Robolectric's content resolver.
 * After leaving the company screen, the operator form keeps its typed name and shows the chosen
 * company. Saving the operator then stores that company's id.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.CompanyDao;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.OperatorDao;
import de.syretro.pinchpilotapp.settings.company.EditCompanyActivity;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 15: executing companies are edited on EditCompanyActivity, opened from the company field of
 * the operator screen; the chosen company goes back to the operator.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanySettingsTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Controller of the settings screen; child activities are launched from it and returned to it.
     */
    private ActivityController<SettingsActivity> mScreen;
    private SettingsActivity mSettings;

    @Before
    public void openOperatorScreen() {
        mScreen = openSettings(startHome());
        mSettings = mScreen.get();
        tapEntry(mSettings, R.string.preference_fragment_operator_key);
    }

    /**
     * Taps the start icon of the operator's company field and returns the controller of the
     * EditCompanyActivity that this starts.
     */
    private ActivityController<EditCompanyActivity> openCompanies() {
        tapIcon(mSettings, R.id.operator_company_dropdown_layout, R.id.text_input_start_icon);
        return launch(mScreen, EditCompanyActivity.class);
    }

    @Test
    public void newCompanyWithLogoIsSavedEditedAndGoesToTheOperator() {
        // A new operator is begun before leaving, so the return can show that its unsaved name
        // survives the trip.
        menu(mSettings, R.id.action_add);
        type(mSettings, R.id.edit_operator_name_edit_text, "Dora Lang");
        ActivityController<EditCompanyActivity> screen = openCompanies();
        EditCompanyActivity companies = screen.get();
        // The company screen opens on the default company.
        assertEquals(companies.getString(R.string.default_company_label), text(companies, R.id.company_name_dropdown));

        menu(companies, R.id.action_add);
        assertEquals("", text(companies, R.id.company_name_dropdown));
        type(companies, R.id.company_name_dropdown, "Tor & Co GmbH");
        type(companies, R.id.company_address_edit_text, "Hafenstr. 1");
        // The logo is picked before the first save, so it goes into the new row.
        pickLogo(screen);
        menu(companies, R.id.action_save);
        assertEquals(companies.getString(R.string.save_succesful), lastMessage(companies));
        Company stored = db().getCompanyDao().queryBuilder()
                .where(CompanyDao.Properties.Label.eq("Tor & Co GmbH")).unique();
        assertEquals("Hafenstr. 1", stored.getAddress());
        // The stored logo bytes must decode as an image; the check uses ranges rather than
        // Color.RED exactly, so it passes on any re-encoding that stays near red.
        Bitmap logo = BitmapFactory.decodeByteArray(stored.getLogo(), 0, stored.getLogo().length);
        int pixel = logo.getPixel(10, 10);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);

        type(companies, R.id.company_address_edit_text, "Hafenstr. 2");
        // A second save of the same company reports update_succesful and changes the stored row in
        // place.
        menu(companies, R.id.action_save);
        assertEquals(companies.getString(R.string.update_succesful), lastMessage(companies));
        assertEquals("Hafenstr. 2", db().getCompanyDao().load(stored.getId()).getAddress());

        // back to the operator, who is saved with the company
        menu(companies, android.R.id.home);
        // Hands the company screen back to the settings controller, so the chosen company fills
        // the operator's company field.
        returnTo(mScreen, screen);
        assertEquals("Dora Lang", text(mSettings, R.id.edit_operator_name_edit_text));
        assertEquals("Tor & Co GmbH", text(mSettings, R.id.operator_company_dropdown));
        menu(mSettings, R.id.action_save);
        Operator operator = db().getOperatorDao().queryBuilder()
                .where(OperatorDao.Properties.Label.eq("Dora Lang")).unique();
        // The operator refers to the company by its id.
        assertEquals(stored.getId(), operator.getCompany());
    }

    @Test
    public void defaultCompanyIsProtectedOthersAreDeletedAfterAsking() {
        EditCompanyActivity companies = openCompanies().get();
        type(companies, R.id.company_name_dropdown, "Mine now");
        menu(companies, R.id.action_save);
        // Renaming the default company is refused and leaves its stored label unchanged.
        assertEquals(companies.getString(R.string.changes_not_permitted), lastMessage(companies));
        menu(companies, R.id.action_delete);
        // Unlike the customer and closure type screens, no answer is given here: the refusal comes
        // straight from the delete item.
        assertEquals(companies.getString(R.string.delete_not_permitted), lastMessage(companies));
        assertEquals(Company.DEFAULT_COMPANY.getLabel(),
                db().getCompanyDao().load(Company.DEFAULT_COMPANY.getId()).getLabel());

        // "add" asks to discard the refused change first
        menu(companies, R.id.action_add);
        // The positive answer discards the refused rename and empties the form.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(companies, R.id.company_name_dropdown));
        menu(companies, R.id.action_save);
        // Saving without a name is refused.
        assertEquals(companies.getString(R.string.editOwnerNoNameEntered), lastMessage(companies));
        type(companies, R.id.company_name_dropdown, "Kurzzeit AG");
        menu(companies, R.id.action_save);
        // Two rows means the default company plus the new one, so the test relies on the default
        // being the only company at the start.
        assertEquals(2, db().getCompanyDao().count());
        // with a change pending, "add" only asks; cancelling stores nothing
        type(companies, R.id.company_address_edit_text, "Nirgendwo 9");
        menu(companies, R.id.action_add);
        // The negative answer keeps the form but stores nothing, so the stored address is still
        // empty.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", db().getCompanyDao().queryBuilder()
                .where(CompanyDao.Properties.Label.eq("Kurzzeit AG")).unique().getAddress());

        menu(companies, R.id.action_delete);
        // Deleting a company other than the default needs the positive answer, and it leaves only
        // the default behind.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(companies.getString(R.string.delete_success), lastMessage(companies));
        assertEquals(1, db().getCompanyDao().count());
        assertNull(db().getCompanyDao().queryBuilder()
                .where(CompanyDao.Properties.Label.eq("Kurzzeit AG")).unique());
    }

    /** Taps "select logo" and lets the gallery answer with a red picture. */
    private static void pickLogo(ActivityController<EditCompanyActivity> screen) {
        // Works on the controller's activity, since the gallery answer has to go through the
        // controller.
        EditCompanyActivity companies = screen.get();
        companies.findViewById(R.id.select_logo_button).performClick();
        // The logo button asks for content with ACTION_GET_CONTENT; peek does not consume the
        // intent.
        Intent pick = shadowOf(companies).peekNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 60 by 30 red bitmap, stored as PNG bytes, plays the gallery picture.
        Bitmap red = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        Uri picture = Uri.parse("content://gallery/images/logo");
        // The supplier makes a new stream each time it is called, so every open of the uri reads
        // the picture from its start.
        shadowOf(companies.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(out.toByteArray()));
        outsideAppAnswers(screen, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView logo = companies.findViewById(R.id.logoView);
        // The shown logo is 60 wide, the width of the picture served, so the picked image reached
        // the view.
        assertEquals(60, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }
}
