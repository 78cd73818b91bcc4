/*
 * Runs the customer screen, opened from the customer field of the closure screen, through add,
 * save, update, refusal and delete. Results are checked in the database and in the last message.
 * After returning, the closure's customer field shows the chosen customer. Saving the seeded
 * closure then stores that customer's id as its owner. The default customer can be neither changed
 * nor deleted.
 */
package de.syretro.pinchpilotapp.settings;

import static de.syretro.pinchpilotapp.settings.SettingsScreens.answer;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.db;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.lastMessage;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.launch;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.menu;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.openSettings;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.returnTo;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.startHome;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.tapEntry;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.tapIcon;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.text;
import static de.syretro.pinchpilotapp.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.ClosureDao;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.data.dao.OwnerDao;
import de.syretro.pinchpilotapp.settings.closure.EditCustomerActivity;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 16: customers are edited on EditCustomerActivity, opened from the customer field of the
 * closure screen; the chosen customer goes back to the closure.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSettingsTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Controller of the settings screen; the customer screen is launched from it and returned to
     * it.
     */
    private ActivityController<SettingsActivity> mScreen;
    private SettingsActivity mSettings;

    @Before
    public void openClosureScreen() {
        mScreen = openSettings(startHome());
        mSettings = mScreen.get();
        tapEntry(mSettings, R.string.preference_fragment_unit_under_test_key);
    }

    /**
     * Taps the start icon of the closure's customer field and returns the controller of the
     * EditCustomerActivity that this starts.
     */
    private ActivityController<EditCustomerActivity> openCustomers() {
        tapIcon(mSettings, R.id.owner_dropdown_layout, R.id.text_input_start_icon);
        return launch(mScreen, EditCustomerActivity.class);
    }

    @Test
    public void newCustomerIsSavedEditedAndGoesToTheClosure() {
        // The closure screen opens on the seeded closure; this is the one that gets the new
        // customer.
        assertEquals("Example Gate 1,W", text(mSettings, R.id.closure_dropdown));
        ActivityController<EditCustomerActivity> screen = openCustomers();
        EditCustomerActivity customers = screen.get();
        // The customer screen opens on the default customer.
        assertEquals(customers.getString(R.string.defaultOwner), text(customers, R.id.customer_name_dropdown));

        menu(customers, R.id.action_add);
        type(customers, R.id.customer_name_dropdown, "Stadtwerke Nord");
        type(customers, R.id.customer_address_ET, "Ringstr. 5");
        // The first save after "add" creates the row and reports save_succesful.
        menu(customers, R.id.action_save);
        assertEquals(customers.getString(R.string.save_succesful), lastMessage(customers));
        Owner stored = db().getOwnerDao().queryBuilder()
                .where(OwnerDao.Properties.Label.eq("Stadtwerke Nord")).unique();
        assertEquals("Ringstr. 5", stored.getAddress());

        type(customers, R.id.customer_address_ET, "Ringstr. 7");
        // Saving the same customer again reports update_succesful and changes the stored row in
        // place.
        menu(customers, R.id.action_save);
        assertEquals(customers.getString(R.string.update_succesful), lastMessage(customers));
        assertEquals("Ringstr. 7", db().getOwnerDao().load(stored.getId()).getAddress());

        menu(customers, android.R.id.home);
        // Handing the customer screen back puts the chosen customer into the closure's customer
        // field.
        returnTo(mScreen, screen);
        assertEquals("Stadtwerke Nord", text(mSettings, R.id.owner_dropdown));
        menu(mSettings, R.id.action_save);
        // Saving the closure stores the customer's id as its owner.
        assertEquals(stored.getId(), db().getClosureDao().queryBuilder()
                .where(ClosureDao.Properties.Label.eq("Example Gate 1,W")).unique().getOwner());
    }

    @Test
    public void defaultCustomerIsProtectedNamelessOneRefusedOthersDeletedAfterAsking() {
        EditCustomerActivity customers = openCustomers().get();
        menu(customers, R.id.action_delete);
        // Confirming the delete of the default customer still ends in a refusal.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(customers.getString(R.string.delete_not_permitted), lastMessage(customers));
        type(customers, R.id.customer_address_ET, "Irgendwo 1");
        menu(customers, R.id.action_save);
        // Edits to the default customer are refused as well; its stored address stays empty.
        assertEquals(customers.getString(R.string.changes_not_permitted), lastMessage(customers));
        assertEquals("", db().getOwnerDao().load(Owner.DEFAULT_OWNER.getId()).getAddress());

        menu(customers, R.id.action_add);
        // A change is pending, so "add" asks first; the positive answer discards it and empties
        // the form.
        answer(DialogInterface.BUTTON_POSITIVE);
        menu(customers, R.id.action_save);
        // A customer without a name is refused.
        assertEquals(customers.getString(R.string.editOwnerNoNameEntered), lastMessage(customers));
        // The count is taken after the refusal, so the check below proves the next save adds
        // exactly one row.
        long owners = db().getOwnerDao().count();

        type(customers, R.id.customer_name_dropdown, "Kurzbesuch KG");
        menu(customers, R.id.action_save);
        assertEquals(owners + 1, db().getOwnerDao().count());
        menu(customers, R.id.action_delete);
        // Deleting a customer other than the default takes effect after the positive answer and
        // brings the count back to the baseline.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(customers.getString(R.string.delete_success), lastMessage(customers));
        assertEquals(owners, db().getOwnerDao().count());
        assertNull(db().getOwnerDao().queryBuilder()
                .where(OwnerDao.Properties.Label.eq("Kurzbesuch KG")).unique());
    }
}
