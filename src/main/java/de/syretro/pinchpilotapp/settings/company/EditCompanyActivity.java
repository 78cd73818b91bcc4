/*
 * Runs the screen for picking, adding, editing and deleting an executing company, as the view half
 * of a presenter pair. It builds the presenter with load, save and delete use cases, and relies on
 * the constructor call to set mPresenter through setPresenter before any handler runs. It passes
 * user actions (dropdown picks, menu items, logo buttons) to the presenter and draws whatever the
 * presenter calls back through the view interface. Typed name and address text reaches the
 * presenter only on save or state saving. A shared text watcher reports edits so that discarding
 * them can be confirmed first. A picked logo is rotated per EXIF, scaled and JPEG-compressed
 * before it is handed over as bytes.
 */
package de.syretro.pinchpilotapp.settings.company;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.services.localization.LocalizedDefaultAdapter;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.DeleteCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.LoadCompanies;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.SaveCompany;
import de.syretro.pinchpilotapp.utilities.BitmapResolver;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ExifImageFileHelper;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.ImageProcessingHelper;
import de.syretro.pinchpilotapp.utilities.view.DiscardDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View class in terms of MVP pattern!
 */
public class EditCompanyActivity extends AppCompatActivity implements EditCompanyContract.View {

    /**
     * Request code for the image picker started in selectLogo; onActivityResult only acts on
     * results that carry this code.
     */
    public final static int PICK_LOGO = 4;

    private static final String TAG = "EditCompActivity";
    /**
     * Intent extra key under which finishCompanyEditing returns the stored company to the caller.
     */
    public static final String AP_COMPANY_KEY = "apCompanyKey";

    /**
     * Name field that doubles as a picker over existing companies; its adapter is detached while a
     * new company is being typed.
     */
    private AutoCompleteTextView mCompanyNameDropdown;
    private LocalizedDefaultAdapter mCompanyNameDropdownAdapter;
    private EditCompanyContract.Presenter mPresenter;
    private AppCompatImageView mLogoView;
    private TextInputEditText mCompanyAddress;

    /**
     * One watcher shared by the name and address fields, kept in a field so it can be detached
     * before the fields are filled by code.
     */
    private TextWatcher mTextChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_edit_company);

        // One data source instance backs all three use cases handed to the presenter.
        final DAODataSource dataSource = DAODataSource.getInstance(getApplicationContext());
        // the presenter registers itself with this view via setPresenter
        new EditCompanyPresenter(ExtendedUseCaseHandler.getInstance(),
                                 new LoadCompanies(dataSource),
                                 new SaveCompany(dataSource),
                                 new DeleteCompany(dataSource),
                                 this);

        mCompanyAddress = findViewById(R.id.company_address_edit_text);
        mLogoView = findViewById(R.id.logoView);

        mCompanyNameDropdown = findViewById(R.id.company_name_dropdown);
        // Starts empty and is filled later through fillCompanyList.
        mCompanyNameDropdownAdapter = new LocalizedDefaultAdapter(this,
                                                                  R.layout.view_dropdown_menu_popup_item,
                                                                  new ArrayList<>());
        mCompanyNameDropdown.setAdapter(mCompanyNameDropdownAdapter);
        mCompanyNameDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // The clicked row is read back from the adapter, so the cast depends on the
                // adapter holding only ExecutingCompany items, which is all fillCompanyList adds.
                ExecutingCompany company = (ExecutingCompany) mCompanyNameDropdownAdapter.getItem(position);
                if (company != null) {
                    mPresenter.setSelectedCompany(company);
                }
            }
        });

        final MaterialButton selectLogoBtn = findViewById(R.id.select_logo_button);
        selectLogoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLogo();
            }
        });

        final MaterialButton dismissLogoBtn = findViewById(R.id.dismiss_logo_button);
        dismissLogoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.dismissLogo();
            }
        });

        // The action bar may be absent, so it is only set up when present; the home arrow then
        // arrives as android.R.id.home and becomes a return request.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.company_label);
        }

        // Saved state takes priority over the launch extras, so a recreated activity (for example
        // after rotation) resumes with the edited values instead of the company it was started
        // with.
        if (savedInstanceState != null) {
            mPresenter.onRestoreState(savedInstanceState);
        } else {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mPresenter.onRestoreState(bundle);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Typed text reaches the presenter only here and in saveCompany, so it is copied first;
        // otherwise unsaved edits would be lost when the activity is recreated.
        saveCurrentInputsToModel();
        mPresenter.onSaveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save goes through saveCompany so the name is checked first, while the other actions go
        // straight to the presenter.
        switch (item.getItemId()) {
            case android.R.id.home:
                mPresenter.returnRequested();
                return true;
            case R.id.action_delete:
                mPresenter.deleteRequested();
                return true;
            // A tap on add only runs insertRequested.
            case R.id.action_add:
                mPresenter.insertRequested();
                return true;
            case R.id.action_save:
                saveCompany();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(EditCompanyContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, after super, and is paired with stop in onPause, which runs
        // before super.onPause.
        mPresenter.start();
    }

    @Override
    protected void onPause() {
        mPresenter.stop();
        super.onPause();
    }

    @Override
    public void showSaveSuccess() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                                                            getString(R.string.save_succesful));
    }

    @Override
    public void showUpdateSuccess() {
        FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                                                            getString(R.string.update_succesful));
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
    public void showSaveFailed() {
        FeedbackMessage.post(getWindow().getDecorView().findViewById(android.R.id.content),
                                                                        getApplicationContext().getString(R.string.no_barcode_received));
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
    public void showDiscardChangesBeforeInserting() {
        DiscardDialog.DiscardDialogCallback callback = new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                // The changed flag is cleared before the insert is requested again, so the
                // repeated request finds no pending edits.
                mPresenter.valueChanged(false);
                mPresenter.insertRequested();
            }

            @Override
            public void onNegativeAnswer() {
                // do nothing
            }
        };
        DiscardDialog.showDiscardChangesDialog(this, callback);
    }

    @Override
    public void showDiscardChangesBeforeFinishing() {
        DiscardDialog.DiscardDialogCallback callback = new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                // Same order as before inserting: clear the flag, then repeat the return request.
                mPresenter.valueChanged(false);
                mPresenter.returnRequested();
            }

            @Override
            public void onNegativeAnswer() {
                // do nothing
            }
        };

        DiscardDialog.showDiscardChangesDialog(this, callback);
    }

    @Override
    public void showDeleteDialog(ExecutingCompany company) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        // The message is the localized prompt, a space, the company's localized label and a
        // question mark.
        builder.setMessage(getString(R.string.really_delete_company)
                + " " + company.getLocalizedString(company.getLabel(), getBaseContext()) + "?");
        // Only the Ok button deletes; Cancel has no listener and just closes the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mPresenter.delete();
            }
        });
        builder.setNegativeButton("Cancel", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void finishCompanyEditing(ExecutingCompany company) {
        Intent returnIntent = new Intent();
        // A company without a database id was never stored, so the caller gets RESULT_CANCELED and
        // no data; only a stored company is handed back under AP_COMPANY_KEY.
        if (company != null && company.getDatabaseId() != null) {
            returnIntent.putExtra(AP_COMPANY_KEY, company);
            setResult(RESULT_OK, returnIntent);
        } else {
            int result = RESULT_CANCELED;
            setResult(result);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == PICK_LOGO) {

            // A cancelled picker or a result without data leaves the current logo unchanged.
            if (resultCode == RESULT_OK && resultData != null) {
                CLog.d(TAG, "Returned with an image");
                setLogo(resultData.getData());
            } else {
                CLog.d(TAG, "Returned without image, do nothing");
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void fillCompanyList(List<ExecutingCompany> companies) {
        // Sorts the caller's list itself, in ExecutingCompany's natural order, before copying it
        // into the adapter.
        Collections.sort(companies);
        mCompanyNameDropdownAdapter.clear();
        mCompanyNameDropdownAdapter.addAll(companies);
        // Clears the field with filtering off, so this reset does not open the suggestion popup.
        mCompanyNameDropdown.setText("", false);
    }

    @Override
    public void enableInserting(boolean enable) {
        // While inserting, the adapter is removed so typing a new name suggests no existing
        // companies; leaving insert mode disables the field and reattaches the list.
        if (enable) {
            mCompanyNameDropdown.setAdapter(null);
            mCompanyNameDropdown.setEnabled(true);
            mCompanyNameDropdown.requestFocus();
        } else {
            mCompanyNameDropdown.setEnabled(false);
            mCompanyNameDropdown.clearFocus();
            mCompanyNameDropdown.setAdapter(mCompanyNameDropdownAdapter);
        }
    }

    @Override
    public void showCompany(ExecutingCompany company) {
        // The fields are filled with the watcher detached so that setText calls made by code don't
        // count as user edits; the change flag is reset on both sides of the fill.
        removeEditTextWatcher();
        fillInputsWithCompanyData(company);
        initEditTextWatcher();
    }

    private void initEditTextWatcher() {
        mPresenter.valueChanged(false);
        // A new watcher replaces the stored one, so removeEditTextWatcher must run first with the
        // old one; otherwise the old watcher stays attached and keeps reporting changes.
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
        mCompanyNameDropdown.addTextChangedListener(mTextChanged);
        mCompanyAddress.addTextChangedListener(mTextChanged);
    }

    private void removeEditTextWatcher() {
        mCompanyNameDropdown.removeTextChangedListener(mTextChanged);
        mCompanyAddress.removeTextChangedListener(mTextChanged);
        mPresenter.valueChanged(false);
    }

    private void selectLogo() {
        // Lets the user pick any image type through the system content picker; the result returns
        // in onActivityResult with PICK_LOGO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_LOGO);
    }

    private void setLogo(Uri imageUri) {
        Bitmap bitmap = BitmapResolver.getBitmap(getContentResolver(), imageUri);

        // EXIF data is read from a second stream opened on the same URI; if it can't be opened or
        // parsed, rotation stays 0 and the image is used as decoded.
        ExifInterface exif = null;
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(imageUri);
            if (input != null) {
                exif = new ExifInterface(input);
            }
        } catch (IOException e) {
            CLog.e(TAG, e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    CLog.e(TAG, e);
                }
            }
        }

        int rotation = 0;
        if (exif != null) {
            rotation = ExifImageFileHelper.getImageRotationForFile(exif);
        }

        Bitmap resizedBitmap = null;
        if (bitmap != null) {
            // Scales with a limit of 256 and applies the EXIF rotation. The source is recycled
            // only when a different bitmap comes back, because recycling the returned object would
            // break the compress call below.
            resizedBitmap = ImageProcessingHelper.resizeBitmap(bitmap, 256, rotation);
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
        }

        // If the image could not be decoded or written, the logo is left as it was.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 80, and the resulting bytes go to the presenter in the
        // buffer.
        if (resizedBitmap != null && resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, buffer)) {
            mPresenter.setLogo(buffer);
        }

        try {
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveCompany() {

        // Whitespace-only names count as empty: "   " trims to "", so the save is refused with a
        // message and focus returns to the name field.
        if (mCompanyNameDropdown.getText().toString().trim().isEmpty()) {
            FeedbackMessage.postLong(getWindow().getDecorView().findViewById(android.R.id.content),
                                                                                    getString(R.string.editOwnerNoNameEntered));
            mCompanyNameDropdown.requestFocus();
        } else {
            saveCurrentInputsToModel();
            mPresenter.save();
        }
    }

    private void fillInputsWithCompanyData(ExecutingCompany company) {
        // Highlights the company's row in the dropdown list; the text is then set with filtering
        // off so that no popup opens.
        int position = mCompanyNameDropdownAdapter.getPosition(company);
        mCompanyNameDropdown.setListSelection(position);
        mCompanyNameDropdown.setText(company.getLocalizedString(company.getLabel(),
                                                                getApplicationContext()), false);
        mCompanyAddress.setText(company.getAddress());
        showStoredLogo(company);
    }

    private void showStoredLogo(ExecutingCompany company) {
        // Cleared first so that a company without a logo doesn't keep showing the previous
        // company's image.
        mLogoView.setImageResource(android.R.color.transparent);
        // Null and zero-length logos are both treated as no logo.
        if (company.getLogo() != null && company.getLogo().length > 0) {
            ByteArrayInputStream logoInputStream = new ByteArrayInputStream(company.getLogo());
            Bitmap bitmap = BitmapFactory.decodeStream(logoInputStream);
            mLogoView.setImageBitmap(bitmap);
        }
    }

    private void saveCurrentInputsToModel() {
        // Both values are trimmed and null text becomes "", so the presenter never receives null
        // from here.
        mPresenter.setName(mCompanyNameDropdown.getText() != null ?
                           mCompanyNameDropdown.getText().toString().trim() :
                           "");
        mPresenter.setAddress(mCompanyAddress.getText() != null ?
                                      mCompanyAddress.getText().toString().trim() :
                                      "");
    }
}
