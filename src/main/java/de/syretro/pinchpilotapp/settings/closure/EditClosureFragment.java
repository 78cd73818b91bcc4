/*
 * Drives the screen for browsing, adding, editing and deleting closures, each held as a
 * UnitUnderTest, acting as the passive view of an EditClosureContract presenter. onCreateView
 * builds the presenter with load, save and delete use cases over the local data source, restores
 * its state from the saved bundle or the hosting activity's intent extras, and wires the closure,
 * type and owner dropdowns and the scan icon to presenter calls. Typing in the three text fields
 * is reported as unsaved change through one shared TextWatcher, which is detached while
 * showClosure writes presenter data into the fields. Menu items and dialog answers go to the
 * presenter, which answers through the refresh, show, open and finish callbacks. Field text is
 * copied into the presenter before saving and before instance state is written.
 */
package de.syretro.pinchpilotapp.settings.closure;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadClosures;
import de.syretro.pinchpilotapp.services.barcode.BarCodeIntentIntegrator;
import de.syretro.pinchpilotapp.services.barcode.BarCodeIntentResult;
import de.syretro.pinchpilotapp.services.barcode.BarCodeScanActivity;
import de.syretro.pinchpilotapp.services.localization.LocalizedDefaultAdapter;
import de.syretro.pinchpilotapp.settings.SettingsActivity;
import de.syretro.pinchpilotapp.settings.closure.domain.DeleteClosure;
import de.syretro.pinchpilotapp.settings.closure.domain.SaveClosure;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.view.DiscardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditClosureFragment extends Fragment implements EditClosureContract.View {

    public static final int ADD_DUT_REQ = 301;
    /**
     * Intent extra key under which finishClosureEditing hands the chosen closure's id back to the
     * calling activity together with RESULT_OK.
     */
    public static final String UUT_KEY = "uutKey";
    private static final String TAG = "EditClosureAct";

    /**
     * Assigned only in setPresenter; the handlers below dereference it directly, while the text
     * watcher checks it for null first.
     */
    private EditClosureContract.Presenter mPresenter;
    private AutoCompleteTextView mClosureDropdown;
    private TextInputEditText mClosureDescriptionET;
    private TextInputEditText mScanCodeET;
    private TextInputEditText mSerialNumET;
    private LocalizedDefaultAdapter mClosureTypeDropdownAdapter;
    private AutoCompleteTextView mClosureTypeDropdown;
    private LocalizedDefaultAdapter mOwnerDropdownAdapter;
    private AutoCompleteTextView mOwnerDropdown;
    /**
     * Backs the closure dropdown; enableInserting detaches it while a new name is typed and
     * reattaches it when insert mode ends, so this field keeps the list across both modes.
     */
    private ArrayAdapter<UnitUnderTest> mClosureDropdownAdapter;

    /**
     * One listener shared by all three text fields, kept as a field so removeEditTextWatcher
     * detaches exactly the instance that was attached; it is null until showClosure first runs
     * initEditTextWatcher.
     */
    private TextWatcher mTextChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_settings_edit_closure, container, false);
        final Context context = getContext();
        // Without a context neither the data source nor the adapters can be built, so the inflated
        // layout is returned without any wiring.
        if(context == null){
            CLog.e(TAG, new Throwable("onCreateView: context is null - returning"));
            return root;
        }
        DAODataSource drivetestDataSource = DAODataSource.getInstance(context);

        // The new presenter is not stored here; mPresenter is assigned only in setPresenter, so
        // the restore calls and listeners below depend on the presenter registering itself through
        // that method while it is constructed.
        new EditClosurePresenter(this,
                ExtendedUseCaseHandler.getInstance(),
                new LoadClosures(drivetestDataSource),
                new SaveClosure(drivetestDataSource),
                new DeleteClosure(drivetestDataSource));

        // A bundle saved across recreation takes precedence; only on a fresh start are the hosting
        // activity's intent extras, when present, passed to the same restore method.
        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        } else {
            Bundle data = getActivity().getIntent().getExtras();
            if (data != null)
                mPresenter.onRestoreInstanceState(data);
        }

        mClosureDropdown = root.findViewById(R.id.closure_dropdown);
        mClosureDropdownAdapter = new ArrayAdapter<>(context, R.layout.view_dropdown_menu_popup_item);
        mClosureDropdown.setAdapter(mClosureDropdownAdapter);
        // Picking an existing closure only hands the adapter item to the presenter; the fields are
        // not filled here, since showClosure is the method that writes closure data into them.
        mClosureDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UnitUnderTest uut = mClosureDropdownAdapter.getItem(position);
                if (uut != null) {
                    mPresenter.setShownClosure(uut);
                }
            }
        });

        mClosureDescriptionET = root.findViewById(R.id.description_edit_text);
        mScanCodeET = root.findViewById(R.id.scanner_code_edit_text);
        mSerialNumET = root.findViewById(R.id.serial_edit_text);

        TextInputLayout scannerCodeEditTextLayout = root.findViewById(R.id.scanner_code_edit_text_layout);
        // The end icon of the scanner code field starts the barcode scanner, whose result arrives
        // in onActivityResult under IntentIntegrator.REQUEST_CODE.
        scannerCodeEditTextLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBarcodeRequest();
            }
        });
        TextInputLayout closureTypeDropdownLayout = root.findViewById(R.id.closure_type_dropdown_layout);
        // The start icons on the type and owner fields ask the presenter for the matching editor;
        // openEditClosureTypeActivity and openEditCostumerActivity start those editors with
        // request codes 1 and 9, which onActivityResult handles.
        closureTypeDropdownLayout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.editClosureTypesRequested();
            }
        });

        TextInputLayout ownerDropdownLayout = root.findViewById(R.id.owner_dropdown_layout);
        ownerDropdownLayout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.editCustomerRequested();
            }
        });

        mClosureTypeDropdown = root.findViewById(R.id.closure_type_dropdown);
        // Starts empty and is filled by refreshClosureTypeList; clicked items are cast back to
        // UnitUnderTestType, so only that type may be added to it.
        mClosureTypeDropdownAdapter = new LocalizedDefaultAdapter(context, R.layout.view_dropdown_menu_popup_item, new ArrayList<>(0));
        mClosureTypeDropdown.setAdapter(mClosureTypeDropdownAdapter);
        mClosureTypeDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnitUnderTestType uutType = (UnitUnderTestType) mClosureTypeDropdownAdapter.getItem(position);
                if(uutType != null){
                    mPresenter.setShownClosureType(uutType);
                    // A throwaway UnitUnderTestType supplies the localized label for the item's
                    // string; passing false to setText turns off filtering, so writing the label
                    // does not reopen the suggestion popup.
                    String label = new UnitUnderTestType().getLocalizedString(uutType.toString(), context);
                    mClosureTypeDropdown.setText(label, false);
                }
            }
        });

        mOwnerDropdown = root.findViewById(R.id.owner_dropdown);
        // Filled by refreshCustomerList and read back as Customer on click, mirroring the type
        // dropdown above.
        mOwnerDropdownAdapter = new LocalizedDefaultAdapter(context, R.layout.view_dropdown_menu_popup_item, new ArrayList<>(0));
        mOwnerDropdown.setAdapter(mOwnerDropdownAdapter);
        mOwnerDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Customer customer = (Customer) mOwnerDropdownAdapter.getItem(position);
                if(customer != null){
                    mPresenter.setShownCustomer(customer);
                    // Same pattern as the type dropdown: a throwaway Customer supplies the
                    // localized label, and filtering stays off while the text is set.
                    String label = new Customer().getLocalizedString(customer.toString(), context);
                    mOwnerDropdown.setText(label, false);
                }
            }
        });
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so save, delete and add would be unreachable.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three results arrive here: the scanner under the library's request code, the type editor
        // under 1 and the customer editor under 9; other codes fall through unhandled.
        switch (requestCode) {
            // barcode scanner result
            case IntentIntegrator.REQUEST_CODE:
                // A cancelled or failed scan shows the same no-barcode message as a result that
                // cannot be parsed.
                if (resultCode == Activity.RESULT_OK) {
                    BarCodeIntentResult result =
                            BarCodeIntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result == null) {
                        FeedbackMessage.post(getView(), getString(R.string.no_barcode_received));
                    } else {
                        // The code goes both to the presenter and into the field;
                        // valueChanged(true) then marks the change explicitly, so it counts as
                        // unsaved even when the text watcher is not attached.
                        mPresenter.setScanCode(result.getContents());
                        mScanCodeET.setText(result.getContents());
                        mScanCodeET.requestFocus();
                        mPresenter.valueChanged(true);
                    }
                } else {
                    FeedbackMessage.post(getView(), getString(R.string.no_barcode_received));
                }
                break;
            // closure type editing result
            case 1:
                // Matches openEditClosureTypeActivity; the edited type comes back under the same
                // "uutTypeKey" extra used to send it, and any non-OK result leaves the presenter
                // untouched.
                if (resultCode == Activity.RESULT_OK) {
                    UnitUnderTestType uutType = data.getParcelableExtra("uutTypeKey");
                    if(uutType != null){
                        mPresenter.setShownClosureType(uutType);
                    }
                    else{
                        CLog.d(TAG, "onActivityResult: uut type could not be unparceled");
                    }
                }
                break;
            // customer editing result
            case 9:
                // Matches openEditCostumerActivity; the customer returns under "customerKey", and
                // a missing parcel is only logged.
                if (resultCode == Activity.RESULT_OK) {
                    Customer customer = data.getParcelableExtra("customerKey");
                    if(customer != null){
                        mPresenter.setShownCustomer(customer);
                    }
                    else{
                        CLog.d(TAG, "onActivityResult: customer could not be unparceled");
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started on every resume, not only the first, and stopped in onPause, so
        // its active period follows the fragment's visible one.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        // The presenter is stopped before the superclass pause runs, the reverse order of
        // onResume.
        mPresenter.stop();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Field text goes into the presenter first because the presenter writes the instance
        // state; without this, text typed but not yet saved would be missing from the bundle and
        // lost on recreation.
        saveCurrentInputsToModel();
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, delete and add are routed to the presenter instead of acting directly; save goes
        // through saveUUT, which checks the name before the presenter is asked to save.
        switch (item.getItemId()) {

            case android.R.id.home:
                mPresenter.returnRequested();
                return true;
            case R.id.action_save:
                saveUUT();
                return true;
            case R.id.action_delete:
                mPresenter.deleteRequested();
                return true;
            case R.id.action_add:
                mPresenter.insertRequested();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showSaveSuccess() {
        FeedbackMessage.postLong(getView(), getString(R.string.save_succesful));
    }

    @Override
    public void showUpdateSuccess() {
        FeedbackMessage.postLong(getView(), getString(R.string.update_succesful));
    }

    @Override
    public void showSaveFailed() {
        FeedbackMessage.post(getView(), getString(R.string.saving_failed));
    }

    @Override
    public void showDeleteSuccess() {
        FeedbackMessage.postLong(getView(), getString(R.string.delete_success));
    }

    @Override
    public void showDeleteFailed() {
        FeedbackMessage.postLong(getView(), getString(R.string.delete_failed));
    }

    @Override
    public void showDiscardChangesBeforeAdding() {
        // On confirmation the unsaved-change flag is cleared before insertRequested is sent again,
        // so the repeated request no longer carries pending edits; declining does nothing.
        DiscardDialog.showDiscardChangesDialog(getContext(), new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                mPresenter.valueChanged(false);
                mPresenter.insertRequested();
            }

            @Override
            public void onNegativeAnswer() {
            }
        });
    }

    @Override
    public void showChangingNotPermitted() {
        FeedbackMessage.postLong(getView(), getString(R.string.changes_not_permitted));
    }

    @Override
    public void showDeletingNotPermitted() {
        FeedbackMessage.postLong(getView(), getString(R.string.delete_not_permitted));
    }

    @Override
    public void showDiscardChangesBeforeFinishing(final boolean closuresAvailable) {
        // When no closures are available the screen finishes at once with a null id, which yields
        // RESULT_CANCELED; otherwise the flag is cleared and the return request is repeated
        // through the presenter.
        DiscardDialog.showDiscardChangesDialog(getContext(), new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                if(!closuresAvailable){
                    finishClosureEditing(null);
                }
                else{
                    mPresenter.valueChanged(false);
                    mPresenter.returnRequested();
                }
            }

            @Override
            public void onNegativeAnswer() {
            }
        });
    }

    @Override
    public void openEditClosureTypeActivity(@Nullable UnitUnderTestType closureType) {
        Intent editClosureTypeIntent = new Intent(getContext(), EditClosureTypeActivity.class);
        // With a null type the editor is started without the "uutTypeKey" extra; in both cases
        // request code 1 routes its result back to onActivityResult.
        if (closureType != null) {
            editClosureTypeIntent.putExtra("uutTypeKey", closureType);
        }
        startActivityForResult(editClosureTypeIntent, 1);
    }

    @Override
    public void openEditCostumerActivity(@Nullable Customer customer) {
        Intent intent = new Intent(getContext(), EditCustomerActivity.class);
        // With a null customer the editor starts without the "customerKey" extra; request code 9
        // brings its result back to onActivityResult.
        if (customer != null) {
            intent.putExtra("customerKey", customer);
        }
        startActivityForResult(intent, 9);
    }

    @Override
    public void finishClosureEditing(@Nullable Long uutId) {
        // A non-null id is returned under UUT_KEY with RESULT_OK, while null gives RESULT_CANCELED
        // with no data; the host SettingsActivity then navigates back.
        Intent data = new Intent();
        Activity activity = getActivity();
        if (activity != null) {
            if (uutId != null) {
                data.putExtra(UUT_KEY, uutId);
                activity.setResult(Activity.RESULT_OK, data);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }
        }
        ((SettingsActivity) activity).navigateBack();
    }

    @Override
    public void refreshClosureList(List<UnitUnderTest> uuts) {
        // The list is sorted in place by the natural order of UnitUnderTest, so the caller's list
        // is reordered too; the closure text is then cleared without filtering so no stale name
        // stays shown.
        Collections.sort(uuts);
        mClosureDropdownAdapter.clear();
        mClosureDropdownAdapter.addAll(uuts);
        mClosureDropdownAdapter.notifyDataSetChanged();

        mClosureDropdown.setText("", false);
    }

    @Override
    public void refreshClosureTypeList(List<UnitUnderTestType> uutTypes) {
        // Sorted in place before replacing the adapter contents, the same as the closure and
        // customer lists.
        Collections.sort(uutTypes);
        mClosureTypeDropdownAdapter.clear();
        mClosureTypeDropdownAdapter.addAll(uutTypes);
    }

    @Override
    public void refreshCustomerList(List<Customer> customers) {
        Collections.sort(customers);
        mOwnerDropdownAdapter.clear();
        mOwnerDropdownAdapter.addAll(customers);
    }

    @Override
    public void enableInserting(boolean enable) {
        // In insert mode the adapter is removed so typing a new name shows no suggestions from
        // existing closures, and the field is enabled and focused; leaving it locks the field and
        // restores the adapter for selecting existing closures.
        if (enable) {
            mClosureDropdown.setAdapter(null);
            mClosureDropdown.setEnabled(true);
            mClosureDropdown.requestFocus();
        } else {
            mClosureDropdown.clearFocus();
            mClosureDropdown.setEnabled(false);
            mClosureDropdown.setAdapter(mClosureDropdownAdapter);
        }
    }

    @Override
    public void showClosure(UnitUnderTest uut) {

        // watcher is detached while filling so programmatic changes do not mark the closure as changed
        removeEditTextWatcher();
        fillInputsWithClosureData(uut);

        // A fresh watcher is attached only after filling; because the previous one was removed
        // first, each field carries at most one instance at a time.
        initEditTextWatcher();
    }

    @Override
    public void showBarcodeAlreadyExistsDialog(long existingUutID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.barcode_already_available_title))
                .setMessage(getString(R.string.barcode_already_available_text))
                .setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.returnRequested();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    @Override
    public void showDeleteDialog(UnitUnderTest uut) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.delete);
        // The message joins the localized question with the closure label, e.g. label "Door A"
        // gives "<question> Door A?".
        builder.setMessage(getString(R.string.reallyDeleteClosure) + " " + uut.getLabel() + '?');
        // Deletion only happens through mPresenter.delete() on the positive button; Cancel passes
        // a null listener and just dismisses the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.delete();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    @Override
    public void setPresenter(EditClosureContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void initEditTextWatcher() {
        // Only afterTextChanged reports, once per edit in any of the three fields; the null check
        // covers edits that arrive before a presenter is set.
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
        mClosureDescriptionET.addTextChangedListener(mTextChanged);
        mScanCodeET.addTextChangedListener(mTextChanged);
        mSerialNumET.addTextChangedListener(mTextChanged);
    }

    private void removeEditTextWatcher() {
        mClosureDescriptionET.removeTextChangedListener(mTextChanged);
        mScanCodeET.removeTextChangedListener(mTextChanged);
        mSerialNumET.removeTextChangedListener(mTextChanged);
    }

    private void sendBarcodeRequest() {
        // forSupportFragment makes the scan result come back to this fragment's onActivityResult;
        // the custom capture activity replaces the library's default scanner screen, and rotation
        // stays unlocked while scanning.
        IntentIntegrator barCodeIntent = IntentIntegrator.forSupportFragment(this);
        barCodeIntent.setOrientationLocked(false);
        barCodeIntent.setPrompt(getString(R.string.barcode_instruction_add_door));
        barCodeIntent.setCaptureActivity(BarCodeScanActivity.class);
        barCodeIntent.initiateScan();
    }

    private void saveUUT() {
        // The name comes from the closure dropdown, trimmed; a blank name such as "  " trims to
        // empty, so a message is shown and nothing is copied to the presenter or saved.
        String name = mClosureDropdown.getText() != null ? mClosureDropdown.getText().toString().trim() : "";
        if (TextUtils.isEmpty(name)) {
            FeedbackMessage.postLong(getView(), getString(R.string.inspection_add_type_no_uutlabel_set));
            return;
        } else {
            //crucial that first the EditText fields are saved to model before saving is performed
            saveCurrentInputsToModel();
        }

        // Runs only after saveCurrentInputsToModel, so the presenter saves the values currently in
        // the fields.
        mPresenter.save();
    }

    private void saveCurrentInputsToModel() {
        // Each value is trimmed and a null Editable becomes an empty string, so these setters
        // never receive null; for example " AB-12 " is passed on as "AB-12".
        mPresenter.setName(mClosureDropdown.getText() != null ? mClosureDropdown.getText().toString().trim() : "");
        mPresenter.setDescription(mClosureDescriptionET.getText() != null ? mClosureDescriptionET.getText().toString().trim() : "");
        mPresenter.setScanCode(mScanCodeET.getText() != null ? mScanCodeET.getText().toString().trim() : "");
        mPresenter.setSerialNumber(mSerialNumET.getText() !=null ? mSerialNumET.getText().toString().trim() : "");
    }

    private void fillInputsWithClosureData(UnitUnderTest closure) {
        // getPosition looks the closure up by equality in the adapter's list and yields -1 when it
        // is absent.
        int position = mClosureDropdownAdapter.getPosition(closure);
        mClosureDropdown.setListSelection(position);
        // The label is written without filtering so the suggestion popup stays closed while the
        // presenter's data is shown.
        mClosureDropdown.setText(closure.getLabel(), false);
        mClosureDescriptionET.setText(closure.getDescription());
        mScanCodeET.setText(closure.getScannerCode());
        mSerialNumET.setText(closure.getSerialNumber());
        // Type and customer are only written when present, using the same localized label a
        // dropdown click produces, so both paths show identical text for an item.
        if(closure.getType() != null){
            position = mClosureTypeDropdownAdapter.getPosition(closure.getType());
            mClosureTypeDropdown.setListSelection(position);

            String label = new UnitUnderTestType().getLocalizedString(closure.getType().toString(), getContext());
            mClosureTypeDropdown.setText(label, false);
        }
        if(closure.getCustomer() != null){
            position = mOwnerDropdownAdapter.getPosition(closure.getCustomer());
            mOwnerDropdown.setListSelection(position);

            String label = new Customer().getLocalizedString(closure.getCustomer().toString(), getContext());
            mOwnerDropdown.setText(label, false);
        }
    }
}
