package de.syretro.pinchpilotapp.settings.closure;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadClosureTypes;
import de.syretro.pinchpilotapp.services.localization.LocalizedDefaultAdapter;
import de.syretro.pinchpilotapp.settings.closure.domain.DeleteClosureType;
import de.syretro.pinchpilotapp.settings.closure.domain.SaveClosureType;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.view.DiscardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor for closure types. Another activity can start it for a result with EDIT_UUT_TYPE_REQ, and
 * it hands the chosen type back under UUT_TYPE_KEY.
 */
public class EditClosureTypeActivity extends AppCompatActivity implements EditClosureTypeContract.View {

    /**
     * Request code for starting the editor from another activity
     */
    public static final int EDIT_UUT_TYPE_REQ = 1;

    /**
     * Key for putting the closure type object inside the returning intent
     */
    public static final String UUT_TYPE_KEY = "uutTypeKey";

    private EditClosureTypeContract.Presenter mPresenter;

    private AutoCompleteTextView mTypeNameDropdown; // Dropdown for Closure Type names
    private LocalizedDefaultAdapter mTypeNameDropdownAdapter;

    private TextInputEditText mTypeDescriptionEditText; // EditText for Closure Type description
    private TextInputEditText mTypeFactoryNumberEditText; // EditText for Closure Type factory number
    private TextInputEditText mTypeManufacturerEditText; // EditText for Closure Type manufacturer
    private TextWatcher mTextChanged; // A Textwatcher to get changes to the EditText inputs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_closure_type);

        /*Initialize graphic elements ----------------------------------------------------------------------------*/
        mTypeNameDropdown = findViewById(R.id.typeNameDropdown);
        // The adapter starts empty and is filled by refreshClosureTypeList.
        mTypeNameDropdownAdapter = new LocalizedDefaultAdapter(
                this, R.layout.view_dropdown_menu_popup_item, new ArrayList<>(0));
        mTypeNameDropdown.setAdapter(mTypeNameDropdownAdapter);
        mTypeNameDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected Closure Type to display
                UnitUnderTestType closureType = (UnitUnderTestType) mTypeNameDropdownAdapter.getItem(position);
                // Show it inside the activity
                if (closureType != null) {
                    mPresenter.setShownClosureType(closureType);
                }
            }
        });
        mTypeDescriptionEditText = findViewById(R.id.typeDescriptionEditText);
        mTypeFactoryNumberEditText = findViewById(R.id.factoryNoEditText);
        mTypeManufacturerEditText = findViewById(R.id.manufacturerEditText);

        // setup the editor action for the EditTexts
        setupEditorAction();

        // get an instance of the DataSource
        DAODataSource dataSource = DAODataSource.getInstance(getApplicationContext());

        // Create the presenter -----------------------------------------------------------------------------------
        new EditClosureTypePresenter(
                ExtendedUseCaseHandler.getInstance(),
                new LoadClosureTypes(dataSource),
                new SaveClosureType(dataSource),
                new DeleteClosureType(dataSource),
                this
        );

        // show back button in action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.closureTypeTitle);
        }

        // Saved instance state wins over intent extras. Both go through the same restore call, so
        // a caller's intent extras must use the keys the presenter reads.
        if (savedInstanceState != null) {
            // Restore state from parent's save instance state
            mPresenter.onRestoreInstanceState(savedInstanceState);
        } else {
            // load state from intent
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // Restore state from the intent extras
                mPresenter.onRestoreInstanceState(extras);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save current data to the model
        saveCurrentInputsToModel();
        // Save instance state of the presenter
        mPresenter.onSaveInstanceState(outState);
    }

    //---- Menu Inflation methods ----------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the edit menu
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // check which item in the action bar is pressed
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the presenter rather than calling finish, so unsaved changes
                // can still raise the discard dialog.
                mPresenter.returnRequested();
                return true;
            case R.id.action_add:
                mPresenter.insertRequested();
                return true;
            case R.id.action_save:
                saveClosureType();
                return true;
            case R.id.action_delete:
                mPresenter.deleteRequested();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setPresenter(EditClosureTypeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's lifecycle follows resume and pause, so every return to this activity
        // runs start again.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        mPresenter.stop();
        super.onPause();
    }

    //---- Show Messages methods------------------------------------------------------------------------------------------------------
    @Override
    public void showSaveSuccess() {
        // show success message
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.save_succesful));
    }

    @Override
    public void showUpdateSuccess() {
        // show success message
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.update_succesful));
    }

    @Override
    public void showSaveFailed() {
        // show error message
        FeedbackMessage.post(getWindow().getDecorView().findViewById(android.R.id.content),
                getApplicationContext().getString(R.string.saving_failed));
    }

    @Override
    public void showDeleteSuccess() {
        // show success message
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.delete_success));
    }

    @Override
    public void showDeleteFailed() {
        // show error message
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.delete_failed));
    }

    @Override
    public void showDeletingNotPermitted() {
        // show error message
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                getString(R.string.delete_not_permitted));
    }

    @Override
    public void showChangingNotPermitted() {
        // show error message
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.changes_not_permitted));
    }
    //---- Dialog methods-----------------------------------------------------------------------------------------------------------------
    @Override
    public void showDeleteDialog(UnitUnderTestType typeToDelete) {
        // Create an AlertDialog.Builder and set the message, and click listeners
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.reallyDeleteClosureType);
        builder.setTitle(R.string.delete);
        // The message reads as the localized question, then the type name, then "?".
        builder.setMessage(title + " " + typeToDelete.getTypeName() + "?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // delete the type
                mPresenter.deleteClosureType();
            }
        });
        builder.setNegativeButton("Cancel", null);
        // Create and show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showDiscardChangesBeforeInserting() {
        DiscardDialog.showDiscardChangesDialog(this, new DiscardDialog.DiscardDialogCallback() {
        @Override
            public void onPositiveAnswer() {
                // The flag is cleared before the request is repeated, so the repeated request sees
                // no pending changes.
                mPresenter.valueChanged(false);
                mPresenter.insertRequested();
            }

            // Cancelling leaves both the edits and the change flag as they are.
            @Override
            public void onNegativeAnswer() {

            }
        });
    }

    @Override
    public void showDiscardChangesBeforeFinishing() {
        DiscardDialog.showDiscardChangesDialog(this, new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                // The flag is cleared before the request is repeated, so the repeated request sees
                // no pending changes.
                mPresenter.valueChanged(false);
                mPresenter.returnRequested();
            }

            @Override
            public void onNegativeAnswer() {

            }
        });
    }

    @Override
    public void finishClosureTypeEditing(UnitUnderTestType type) {
        Intent resultIntent = new Intent();
        // Only a stored type, one with a database id, is returned. A null or never-saved type ends
        // with RESULT_CANCELED and no extra.
        if ((type != null) && (type.getDatabaseId() != null )) {
            // Put the result message as extra
            resultIntent.putExtra(UUT_TYPE_KEY, type);
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void enableInserting(boolean enabled) {
        if (enabled) {
            // clear the dropdown and enable it for user input
            mTypeNameDropdown.setAdapter(null);
            mTypeNameDropdown.setEnabled(true);
            mTypeNameDropdown.requestFocus();
        } else {
            mTypeNameDropdown.setEnabled(false);
            mTypeNameDropdown.clearFocus();
            mTypeNameDropdown.setAdapter(mTypeNameDropdownAdapter);
        }
    }

    @Override
    public void refreshClosureTypeList(List<UnitUnderTestType> types) {

        // Sort list by name
        Collections.sort(types);
        // update the dropdown-adapter
        mTypeNameDropdownAdapter.clear();
        mTypeNameDropdownAdapter.addAll(types);
        // reset the text in the dropdown
        mTypeNameDropdown.setText( "", false);
    }

    @Override
    public void showClosureType(UnitUnderTestType type) {
        // remove the EditText watcher to avoid repeated setting value-change to true
        removeEditTextWatcher();
        // fill the views with the data of the current uutType
        fillInputsWithClosureTypeData(type);
        // init the EditText watcher on the views
        initEditTextWatcher();
    }

    private void initEditTextWatcher() {
        // A new watcher instance is created on every call. removeEditTextWatcher must run before
        // this, otherwise the old instance stays attached and listeners pile up on each field.
        mTextChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPresenter != null) {
                    mPresenter.valueChanged(true);
                }
            }
        };
        // add the textWatcher to every edit text in the activity
        mTypeNameDropdown.addTextChangedListener(mTextChanged);
        mTypeDescriptionEditText.addTextChangedListener(mTextChanged);
        mTypeFactoryNumberEditText.addTextChangedListener(mTextChanged);
        mTypeManufacturerEditText.addTextChangedListener(mTextChanged);
    }

    private void removeEditTextWatcher() {
        // remove the textWatcher from every edit text in the activity
        mTypeNameDropdown.removeTextChangedListener(mTextChanged);
        mTypeDescriptionEditText.removeTextChangedListener(mTextChanged);
        mTypeFactoryNumberEditText.removeTextChangedListener(mTextChanged);
        mTypeManufacturerEditText.removeTextChangedListener(mTextChanged);
    }

    private void setupEditorAction() {
        mTypeManufacturerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, or an Enter key-down on the last field saves, just like the save
                // menu item.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Save the closure type when enter is pressed on keyboard
                    saveClosureType();
                    return true;
                }
                return false;
            }
        });
    }

    private void saveClosureType() {
        // check if the typeName EditText is not empty
        String typeName = mTypeNameDropdown.getText() != null ?
                mTypeNameDropdown.getText().toString().trim() : "";
        // Only the name is required; description, factory number and manufacturer may be empty.
        if (TextUtils.isEmpty(typeName)) {
            // show empty error message then
            FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                    getString(R.string.inspection_add_type_no_typename_set));
            // focus the field
            mTypeNameDropdown.requestFocus();
        } else {
            // save current EditText inputs to model
            saveCurrentInputsToModel();
            // Call the save-Method of the presenter
            mPresenter.saveClosureType();
        }
    }

    // save current user inputs to the memory model
    private void saveCurrentInputsToModel() {

        // Every field is trimmed and a null text becomes an empty string before it reaches the
        // presenter.
        String typeName = mTypeNameDropdown.getText() != null ?
                mTypeNameDropdown.getText().toString().trim() : "";
        mPresenter.setName(typeName);

        String description = mTypeDescriptionEditText.getText() != null ?
                mTypeDescriptionEditText.getText().toString().trim() : "";
        mPresenter.setDescription(description);

        String factoryNo = mTypeFactoryNumberEditText.getText() != null ?
                mTypeFactoryNumberEditText.getText().toString().trim() : "";
        mPresenter.setFactoryNo(factoryNo);

        String manufacturer = mTypeManufacturerEditText.getText() != null ?
                mTypeManufacturerEditText.getText().toString().trim() : "";
        mPresenter.setManufacturer(manufacturer);

    }

    private void fillInputsWithClosureTypeData(UnitUnderTestType type) {

        int pos = mTypeNameDropdownAdapter.getPosition(type);

        mTypeNameDropdown.setListSelection(pos);
        // Set the localized String
        String localizedName = new UnitUnderTestType().getLocalizedString(
                type.toString(), getApplicationContext()
        );
        // Passing false keeps the dropdown from filtering and popping open while the field is
        // filled.
        mTypeNameDropdown.setText(localizedName, false);

        mTypeDescriptionEditText.setText(type.getDescription());
        mTypeFactoryNumberEditText.setText(type.getFactoryNumber());
        mTypeManufacturerEditText.setText(type.getManufacturer());
    }
}
