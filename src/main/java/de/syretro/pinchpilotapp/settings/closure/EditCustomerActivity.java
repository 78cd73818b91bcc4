/*
 * Screen for picking, adding, editing, saving and deleting customers, with a dropdown for the
 * customer name and a text field for the address. onCreate builds the views and an
 * EditCustomerPresenter, then restores state from the saved bundle or the launching intent's
 * extras; the presenter object is not kept here, and mPresenter is set only through setPresenter.
 * onResume and onPause start and stop the presenter, while menu items and dropdown picks go to the
 * presenter, which calls back into the show, refresh and enable methods. A TextWatcher on the
 * address field reports edits as valueChanged(true) and is detached while a customer is filled in.
 * When editing finishes, a saved customer is returned to the caller as RESULT_OK under
 * CUSTOMER_KEY.
 */
package de.syretro.pinchpilotapp.settings.closure;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadCustomers;
import de.syretro.pinchpilotapp.services.localization.LocalizedDefaultAdapter;
import de.syretro.pinchpilotapp.settings.closure.domain.DeleteCustomer;
import de.syretro.pinchpilotapp.settings.closure.domain.SaveCustomer;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.view.DiscardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditCustomerActivity extends AppCompatActivity implements EditCustomerContract.View {

    private static final String TAG = "EditCustomerActivity";

    /**
     * Intent extra key under which finishCustomerEditing returns the selected customer to the
     * caller.
     */
    public static final String CUSTOMER_KEY ="customerKey";
    public static final int EDIT_CUSTOMER_REQ = 9;

    private EditCustomerContract.Presenter mPresenter;

    private TextInputEditText mCustomerAddress;
    private AutoCompleteTextView mCustomerDropdown;
    private LocalizedDefaultAdapter mCustomerDropdownAdapter;

    /**
     * The watcher currently attached to the address field; showCustomer removes it before filling
     * the inputs and then attaches a new one, so only one is active at a time.
     */
    private TextWatcher mTextChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);

        // Views
        mCustomerAddress = findViewById(R.id.customer_address_ET);

        mCustomerDropdown = findViewById(R.id.customer_name_dropdown);
        mCustomerDropdownAdapter
                = new LocalizedDefaultAdapter(this,R.layout.view_dropdown_menu_popup_item, new ArrayList<>(0));
        mCustomerDropdown.setAdapter(mCustomerDropdownAdapter);

        // Positions index the adapter, whose items are the Customer objects from
        // refreshCustomerList; a picked customer is passed to the presenter, which then shows it.
        mCustomerDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Customer customer = (Customer) mCustomerDropdownAdapter.getItem(position);
                if(customer != null) {
                    mPresenter.setShownCustomer(customer);
                }
            }
        });

        // data source
        DAODataSource instanceDAODataSource  = DAODataSource.getInstance(getApplicationContext());

        // Presenter
        new EditCustomerPresenter(ExtendedUseCaseHandler.getInstance(),
                new LoadCustomers(instanceDAODataSource),
                new SaveCustomer(instanceDAODataSource),
                new DeleteCustomer(instanceDAODataSource), this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.customerTitle);
        }

        // A saved bundle takes precedence over the launch extras, so a recreated screen keeps its
        // in-progress customer rather than the one it was started with. Both bundles go through
        // the same restore method, so a caller's extras must use the key the presenter saves
        // under.
        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        } else {
            Bundle bundleExtras = getIntent().getExtras();
            if(bundleExtras != null) {
                mPresenter.onRestoreInstanceState(bundleExtras);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Current inputs are copied into the model before the presenter writes its state, so
        // unsaved name and address edits survive recreation.
        saveCurrentInputsToModel();
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up navigation goes through the presenter, so unsaved changes can lead to a discard
            // prompt before finishing.
            case android.R.id.home: {
                mPresenter.returnRequested();
                return true;
            }
            // Saving first checks locally for a non-empty name; only then are the inputs copied
            // and the presenter asked to save.
            case R.id.action_save: {
                saveCustomer();
                return true;
            }
            case R.id.action_add: {
                mPresenter.insertRequested();
                return true;
            }
            case R.id.action_delete: {
                mPresenter.deleteRequested();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(@NonNull EditCustomerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    @Override
    public void onPause() {
        // The presenter is stopped before the superclass pause runs; start in onResume then
        // triggers a fresh load.
        mPresenter.stop();
        super.onPause();
    }

    @Override
    public void showSaveSuccess() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.save_succesful));
    }

    @Override
    public void showUpdateSuccess() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.update_succesful));
    }

    @Override
    public void showSaveFailed() {
        FeedbackMessage.post(getWindow().getDecorView().findViewById(android.R.id.content),
                getApplicationContext().getString(R.string.saving_failed));
    }

    @Override
    public void showDeleteSuccess() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.delete_success));
    }

    @Override
    public void showDeleteFailed() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.delete_failed));
    }

    @Override
    public void showDeletingNotPermitted() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.delete_not_permitted));
    }

    @Override
    public void showChangingNotPermitted() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.changes_not_permitted));
    }

    @Override
    public void enableInserting(boolean kInserting) {
        // For inserting, the adapter is removed so typing a new name shows no suggestions from
        // existing customers, and the field is enabled for free text. Otherwise the field is
        // disabled, loses focus and gets the list adapter back.
        if(kInserting) {
            mCustomerDropdown.setAdapter(null);
            mCustomerDropdown.setEnabled(true);
            mCustomerDropdown.requestFocus();
        } else {
            mCustomerDropdown.setEnabled(false);
            mCustomerDropdown.clearFocus();
            mCustomerDropdown.setAdapter(mCustomerDropdownAdapter);
        }
    }

    @Override
    public void showDiscardChangesBeforeInserting() {
        DiscardDialog.showDiscardChangesDialog(this, new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                // Clearing the flag before repeating the request makes the presenter take its
                // no-changes path instead of asking again; the same holds in the finishing dialog
                // below.
                mPresenter.valueChanged(false);
                mPresenter.insertRequested();
            }

            @Override
            public void onNegativeAnswer() {
                // do nothing
            }
        });
    }

    @Override
    public void showDiscardChangesBeforeFinishing() {
        DiscardDialog.showDiscardChangesDialog(this, new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                mPresenter.valueChanged(false);
                mPresenter.returnRequested();
            }

            @Override
            public void onNegativeAnswer() {
                // do nothing
            }
        });
    }

    @Override
    public void finishCustomerEditing(Customer customer) {
        Intent data = new Intent();

        // Only a customer with a database id is returned; a null or unsaved customer ends the
        // screen with RESULT_CANCELED and no data.
        if(customer != null && customer.getDatabaseId() != null) {
            data.putExtra(CUSTOMER_KEY, customer);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void refreshCustomerList(List<Customer> kCustomers) {
        // The given list is sorted in place, which requires Customer to be Comparable, and then
        // replaces the adapter contents. setText with filtering off empties the field without
        // opening the suggestion popup.
        Collections.sort(kCustomers);

        mCustomerDropdownAdapter.clear();
        mCustomerDropdownAdapter.addAll(kCustomers);
        mCustomerDropdown.setText("",false);
    }

    @Override
    public void showCustomer(Customer kCustomer) {
        // The watcher is detached while values are filled in, so programmatic text changes are not
        // reported as user edits.
        removeEditTextWatcher();
        fillInputsWithCustomerData(kCustomer);
        initEditTextWatcher();
    }

    @Override
    public void showDeleteDialog(final Customer kCustomer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        // The message joins the localized question with the customer's label, for example
        // "<question> <label>?".
        builder.setMessage(getString(R.string.reallyDeleteOwner) + " " + kCustomer.getLabel() + "?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Confirming runs the presenter's delete; the negative button has no listener and
                // only closes the dialog.
                mPresenter.delete();
            }
        });
        builder.setNegativeButton("Cancel", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void initEditTextWatcher() {
        mTextChanged = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks for a presenter before reporting the edit, since the presenter is only
                // set through setPresenter.
                if (mPresenter != null) {
                    mPresenter.valueChanged(true);
                }
            }
        };

        mCustomerAddress.addTextChangedListener(mTextChanged);
    }

    private void removeEditTextWatcher() {
        mCustomerAddress.removeTextChangedListener(mTextChanged);
    }

    private void saveCustomer() {
        // The dropdown text serves as the customer name; a null text counts as empty, and an empty
        // or blank name shows a message and refocuses the field without saving.
        String customerDropdownValue = mCustomerDropdown.getText() != null ? mCustomerDropdown.getText().toString().trim() : "";

        if(TextUtils.isEmpty(customerDropdownValue)) {

            FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.editOwnerNoNameEntered));
            mCustomerDropdown.requestFocus();
            return;
        }

        saveCurrentInputsToModel();
        mPresenter.save();
    }

    private void saveCurrentInputsToModel() {
        // Null texts become empty strings and values are trimmed, so "  Acme " is stored as
        // "Acme".
        mPresenter.setName(mCustomerDropdown.getText() != null ? mCustomerDropdown.getText().toString().trim() : "");
        mPresenter.setAddress(mCustomerAddress.getText() != null ? mCustomerAddress.getText().toString().trim() : "");
    }

    private void fillInputsWithCustomerData(Customer kCustomer) {
        // The customer's adapter position is used to highlight its entry in the dropdown list.
        int position = mCustomerDropdownAdapter.getPosition(kCustomer);

        mCustomerDropdown.setListSelection(position);

        Customer localizer = new Customer();
        // The displayed name is the localized form of kCustomer.toString(), obtained through a new
        // Customer used only to call getLocalizedString.
        String options = localizer.getLocalizedString(kCustomer.toString(), getApplicationContext());
        mCustomerDropdown.setText(options,false);

        mCustomerAddress.setText(kCustomer.getAddress());
    }
}
