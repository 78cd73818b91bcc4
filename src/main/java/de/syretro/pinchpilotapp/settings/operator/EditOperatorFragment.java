/*
 * Implements the View side of the operator editor: it inflates a name field, a company dropdown
 * and signature buttons, then builds the presenter in onActivityCreated. Clicks, menu items,
 * resume/pause and activity results go to the presenter, which calls back to fill the inputs, list
 * companies, show a signature, open dialogs or start other activities. The typed name reaches the
 * presenter only through saveCurrentInputsToModel, which runs before save and when instance state
 * is saved. A TextWatcher reports edits, and it is detached while the presenter's data is written
 * into the field. A picked gallery image is rotated by its EXIF data, resized and stored as a PNG
 * signature file whose path goes to the presenter.
 */
package de.syretro.pinchpilotapp.settings.operator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.localization.LocalizedDefaultAdapter;
import de.syretro.pinchpilotapp.services.signature.SignatureActivity;
import de.syretro.pinchpilotapp.services.signature.domain.DismissSignature;
import de.syretro.pinchpilotapp.services.signature.domain.LoadBitmapFromFile;
import de.syretro.pinchpilotapp.settings.SettingsActivity;
import de.syretro.pinchpilotapp.settings.company.EditCompanyActivity;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.LoadCompanies;
import de.syretro.pinchpilotapp.settings.domain.SignaturePathProvider;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.settings.operator.domain.usecases.LoadOperatorFromPreference;
import de.syretro.pinchpilotapp.settings.operator.domain.usecases.SaveOperator;
import de.syretro.pinchpilotapp.settings.operator.domain.usecases.SetCurrentOperator;
import de.syretro.pinchpilotapp.utilities.BitmapResolver;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.ExifImageFileHelper;
import de.syretro.pinchpilotapp.utilities.FeedbackMessage;
import de.syretro.pinchpilotapp.utilities.ImageProcessingHelper;
import de.syretro.pinchpilotapp.utilities.view.DiscardDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EditOperatorFragment extends Fragment implements View.OnClickListener, EditOperatorContract.View {

    private static final String TAG = "EditOperatorFrag";

    /**
     * The three request codes tell onActivityResult which started activity is answering, so they
     * must stay distinct from each other.
     */
    private static final int RC_EDIT_COMPANY = 1233;
    private static final int RC_SELECT_SIGNATURE_IMAGE = 1244;
    private static final int RC_EDIT_SIGNATURE = 12414;

    private TextInputEditText mNameEditText;
    private AutoCompleteTextView mCompanyDropdown;
    private LocalizedDefaultAdapter mCompanyDropdownAdapter;

    private AppCompatImageView mSignatureImageView;

    private EditOperatorContract.Presenter mPresenter;

    /**
     * The watcher instance is kept so that removeEditTextWatcher can detach exactly the one that
     * was added.
     */
    private TextWatcher mTextChanged;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the add, save and delete
        // actions would be missing.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        android.view.View rootView = inflater.inflate(R.layout.fragment_settings_edit_operator, container, false);

        mNameEditText = rootView.findViewById(R.id.edit_operator_name_edit_text);


        if (this.getContext() != null) {
            // The adapter starts with an empty list; refreshCompanyList fills it once the
            // presenter has loaded the companies.
            mCompanyDropdownAdapter = new LocalizedDefaultAdapter(this.getContext(), R.layout.view_dropdown_menu_popup_item, new ArrayList<>());
        }
        mCompanyDropdown = rootView.findViewById(R.id.operator_company_dropdown);
        mCompanyDropdown.setAdapter(mCompanyDropdownAdapter);
        mCompanyDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long rowId) {
                // The position indexes the adapter's current list, so the item is the company
                // shown in the tapped row.
                ExecutingCompany company = (ExecutingCompany) mCompanyDropdownAdapter.getItem(position);
                if (company != null) {
                    mPresenter.setSelectedCompany(company);
                }
            }
        });
        TextInputLayout mDropDownLayout = rootView.findViewById(R.id.operator_company_dropdown_layout);
        // The start icon of the dropdown's layout asks the presenter to open company editing; the
        // presenter answers through startEditCompanyActivity with the operator.
        mDropDownLayout.setStartIconOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mPresenter.startEditCompanyActivityRequested();
            }
        });


        mSignatureImageView = rootView.findViewById(R.id.edit_operator_signature_image_view);
        MaterialButton editSignatureButton = rootView.findViewById(R.id.edit_operator_signature_button);
        editSignatureButton.setOnClickListener(this);
        MaterialButton selectSignatureButton = rootView.findViewById(R.id.select_signature_button);
        selectSignatureButton.setOnClickListener(this);
        MaterialButton dismissSignatureButton = rootView.findViewById(R.id.dismiss_signature_button);
        dismissSignatureButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Preferences are loaded before the use cases that take the preference cache are
        // constructed below.
        MeasurementPreferenceCache preferenceCache = MeasurementPreferenceCache.getInstance();
        preferenceCache.loadPreferences(getActivity());

        if(getActivity() == null) {
            CLog.e(TAG, new Throwable("Fragment not part of activity"));
            return;
        }

        DAODataSource dataSource = DAODataSource.getInstance(getContext());
        // The presenter registers itself with this view through setPresenter
        new EditOperatorPresenter(
                ExtendedUseCaseHandler.getInstance(),
                new LoadOperatorFromPreference(dataSource, preferenceCache),
                new LoadCompanies(dataSource),
                new SaveOperator(dataSource),
                new SetCurrentOperator(preferenceCache),
                new LoadBitmapFromFile(),
                new DismissSignature(),
                this
        );

        // Saved state takes precedence. On a first start, the extras of the launching intent serve
        // as the initial state if there are any.
        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        } else {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                mPresenter.onRestoreInstanceState(bundle);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The typed name is pushed into the presenter first so the bundle it writes holds the
        // current text and not an older value.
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
        switch (item.getItemId()) {
            case R.id.action_add:
                mPresenter.insertRequested();
                return true;
            case R.id.action_save:
                // The presenter does not see name edits until this call, so it must come before
                // save.
                saveCurrentInputsToModel();
                mPresenter.save();
                return true;
            case R.id.action_delete:
                mPresenter.deleteRequested();
                return true;
            // Up navigation goes through the presenter, which can answer with
            // showDiscardChangesBeforeFinishing or finishOperatorEditing.
            case android.R.id.home:
                mPresenter.returnRequested();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, including when returning from the signature, company or
        // image-picker activity.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        // Preferences are written back before the presenter is stopped, and only when an activity
        // is attached to provide the context.
        if(getActivity() != null) {
            MeasurementPreferenceCache preferenceCache = MeasurementPreferenceCache.getInstance();
            preferenceCache.savePreferences(getActivity());
        }
        mPresenter.stop();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_EDIT_COMPANY:
                if (resultCode == Activity.RESULT_OK) {
                    // The company comes back under "apCompanyKey", the same key that
                    // startEditCompanyActivity uses to pass the current company in.
                    ExecutingCompany mCompany = data.getParcelableExtra("apCompanyKey");
                    if (mCompany != null) {
                        mPresenter.setSelectedCompany(mCompany);
                    }
                } else {
                    CLog.d(TAG, "onActivityResult: returned from EditCompany with no result");
                }
                break;
            case RC_EDIT_SIGNATURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The signature activity returns the path of the drawn signature under
                    // "filename".
                    String mPath = data.getStringExtra("filename");
                    if (mPath != null) {

                        mPresenter.setSignature(mPath);

                    } else {
                        CLog.i(TAG, "Could not store signature because it came back with null");
                    }
                } else {
                    CLog.d(TAG, "onActivityResult: returned from signature with no result");
                }
                break;
            case RC_SELECT_SIGNATURE_IMAGE:
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    // The picked content URI is first copied into a local signature file, because
                    // the presenter takes a file path.
                    String path = saveUriContentToFile(data.getData());
                    if(path != null) {
                        mPresenter.setSignature(path);
                    } else {
                        CLog.e(TAG, new Throwable("Returned signature path is null"));
                    }
                    CLog.d(TAG, "onActivityResult: data + " + data);
                } else {
                    CLog.d(TAG, "onActivityResult: returned from EditCompany with no result");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(android.view.View v) {
        // Each of the three buttons uses this fragment as its listener, so the view id decides the
        // action.
        switch (v.getId()) {
            case R.id.edit_operator_signature_button:
                mPresenter.editSignatureRequested();
                break;
            case R.id.select_signature_button:
                startSelectSignatureImageActivity();
                break;
            case R.id.dismiss_signature_button:
                mPresenter.resetSignature();
            default:
                break;
        }
    }

    @Override
    public void setPresenter(EditOperatorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showSaveSuccess() {

        // A snackbar-style message needs the fragment's view; without one the text is only logged.
        // The next three methods follow the same pattern.
        if (getView() != null) {
            FeedbackMessage.post(getView(), getString(R.string.save_succesful));
        } else {
            CLog.i(TAG, getString(R.string.save_succesful));
        }
    }

    @Override
    public void showSaveFailed() {
        if (getView() != null) {
            FeedbackMessage.post(getView(), getString(R.string.saving_failed));
        } else {
            CLog.i(TAG, getString(R.string.saving_failed));
        }
    }

    @Override
    public void showDeletingNotPermitted() {
        if (getView() != null) {
            // The messages that say an action is not permitted use the long display variant.
            FeedbackMessage.postLong(getView(), getString(R.string.delete_not_permitted));
        } else {
            CLog.i(TAG, getString(R.string.delete_not_permitted));
        }
    }

    @Override
    public void showChangingNotPermitted() {
        if (getView() != null) {
            FeedbackMessage.postLong(getView(), getString(R.string.changes_not_permitted));
        } else {
            CLog.i(TAG, getString(R.string.changes_not_permitted));
        }
    }

    @Override
    public void refreshCompanyList(List<ExecutingCompany> companies) {
        // The whole list is replaced inside the existing adapter, so the dropdown keeps the
        // adapter it was given in onCreateView.
        mCompanyDropdownAdapter.clear();
        mCompanyDropdownAdapter.addAll(companies);
    }

    @Override
    public void showActiveOperator(User operator) {
        // The watcher is detached while the fields are filled, so writing the operator's name does
        // not report a change. A fresh watcher is attached afterwards.
        removeEditTextWatcher();
        fillInputsWithClosureData(operator);
        initEditTextWatcher();
    }

    @Override
    public void showSignature(Bitmap signature) {
        // A null bitmap clears the image, which is what resetSignatureView does explicitly.
        mSignatureImageView.setImageBitmap(signature);
    }

    @Override
    public void resetSignatureView() {
        mSignatureImageView.setImageBitmap(null);
    }

    @Override
    public void showDiscardChangesBeforeInserting() {
        // Confirming clears the changed flag first and then repeats the insert request; cancelling
        // leaves everything as it is.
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
    public void showDiscardChangesBeforeFinishing() {
        // Same pattern as before inserting: on confirmation the changed flag is cleared, then the
        // return request is sent again.
        DiscardDialog.showDiscardChangesDialog(getContext(), new DiscardDialog.DiscardDialogCallback() {
            @Override
            public void onPositiveAnswer() {
                mPresenter.valueChanged(false);
                mPresenter.returnRequested();
            }

            @Override
            public void onNegativeAnswer() {

            }
        });
    }

    @Override
    public void showDeleteDialog(User operator) {
        final AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getContext());

        deleteDialogBuilder.setTitle(R.string.delete);
        // The message ends with the operator's name and a question mark. Only the positive button
        // calls delete, and the negative button just closes the dialog.
        deleteDialogBuilder.setMessage(getString(R.string.reallyDeleteOwner) + " " + operator.getName() + "?");
        deleteDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mPresenter.delete();
            }
        });
        deleteDialogBuilder.setNegativeButton("Cancel", null);
        AlertDialog deleteDialog = deleteDialogBuilder.create();
        deleteDialog.show();
    }

    @Override
    public void startEditSignatureActivity() {
        startActivityForResult(new Intent(getActivity(), SignatureActivity.class), RC_EDIT_SIGNATURE);
    }

    @Override
    public void startEditCompanyActivity(User operator) {
        Intent intent = new Intent(getActivity(), EditCompanyActivity.class);
        // The current company is passed only when the operator has one, so the company editor can
        // start from it. The result arrives under RC_EDIT_COMPANY.
        if (operator != null && operator.getCompany() != null) {
            intent.putExtra("apCompanyKey", operator.getCompany());
        }
        startActivityForResult(intent, RC_EDIT_COMPANY);
    }

    @Override
    public void finishOperatorEditing(User operator) {
        // Navigation back goes through the hosting activity, which is cast to SettingsActivity,
        // and only when an activity is attached.
        if (getActivity() != null) {
            ((SettingsActivity) getActivity()).navigateBack();
        }
    }

    private void initEditTextWatcher() {
        // Only afterTextChanged acts: any edit to the name marks the operator as changed in the
        // presenter. The check guards against edits before the presenter has been set.
        mTextChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPresenter != null) {
                    mPresenter.valueChanged(true);
                }
            }
        };
        mNameEditText.addTextChangedListener(mTextChanged);
    }

    private void removeEditTextWatcher() {
        // Removes the watcher created by the most recent initEditTextWatcher call.
        mNameEditText.removeTextChangedListener(mTextChanged);
    }

    private void startSelectSignatureImageActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, RC_SELECT_SIGNATURE_IMAGE);
    }


    private String saveUriContentToFile(Uri uri) {

        // Returns null when no activity is attached or when decoding or writing failed.
        // Otherwise the new file's path is returned.
        if (getActivity() == null) {
            CLog.e(TAG, new Throwable("Activity is null - cannot resolve content"));
            return null;
        }
        // The bitmap is decoded on its own, and a second stream is opened below only to read the
        // EXIF header.
        Bitmap bitmap = BitmapResolver.getBitmap(getActivity().getContentResolver(), uri);

        ExifInterface exif = null;
        InputStream exifInputStream = null;


        // Read the EXIF data to determine the rotation of the selected image
        try {
            exifInputStream = getActivity().getContentResolver().openInputStream(uri);
            // A null stream from the resolver leaves exif null, so the rotation stays 0.
            exif = exifInputStream != null ? new ExifInterface(exifInputStream) : null;
        } catch (IOException e) {
            CLog.e(TAG, e);
        } finally {
            if (exifInputStream != null) {
                try {
                    exifInputStream.close();
                } catch (IOException e) {
                    CLog.e(TAG, e);
                }
            }
        }

        int rotation = 0;

        if (exif != null) {
            // For example, a photo stored with a 90-degree orientation tag yields a rotation the
            // resize step applies, so the signature appears upright.
            rotation = ExifImageFileHelper.getImageRotationForFile(exif);
        }

        Bitmap outBitmap;
        if (bitmap != null) {
            // The image is scaled with the size value 256 and the EXIF rotation. The source is
            // recycled only when the helper returned a different bitmap, because recycling the
            // returned instance would leave nothing to compress.
            outBitmap = ImageProcessingHelper.resizeBitmap(bitmap, 256, rotation);
            if (outBitmap != bitmap) {
                bitmap.recycle();
            }
        } else {
            outBitmap = null;
        }

        // Each pick gets a new file path from SignaturePathProvider, so earlier signature files
        // are not overwritten here.
        File outFile = new File(SignaturePathProvider.getNewSignatureFile());
        FileOutputStream outFileOutputStream = null;
        boolean written = false;
        try {
            outFileOutputStream = new FileOutputStream(outFile);
            if (outBitmap != null) {
                // PNG is lossless, so compress ignores the quality value 80. written is true only
                // when compression reported success.
                written = outBitmap.compress(Bitmap.CompressFormat.PNG, 80, outFileOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outFileOutputStream != null) {
                    outFileOutputStream.close();
                }
                if (outBitmap != null) {
                    // The output bitmap is recycled after writing, because only the file path is
                    // handed on.
                    outBitmap.recycle();
                }
            } catch (IOException e) {
                // A failed close also counts as failure, so the path of a possibly incomplete file
                // is not returned.
                written = false;
                e.printStackTrace();
            }
        }

        return written ? outFile.getAbsolutePath() : null;
    }

    private void saveCurrentInputsToModel() {

        // The name is trimmed, and a null Editable becomes an empty string, so the presenter never
        // receives null. For example, "  Max  " becomes "Max".
        String name = mNameEditText.getText() != null ? mNameEditText.getText().toString().trim() : "";
        mPresenter.setName(name);

    }

    private void fillInputsWithClosureData(User operator) {
        mNameEditText.setText(operator.getName());

        if (operator.getCompany() != null) {
            // The dropdown row is found through the adapter's getPosition, which matches the
            // operator's company against the listed companies.
            int position = mCompanyDropdownAdapter.getPosition(operator.getCompany());
            mCompanyDropdown.setListSelection(position);
            // Passing false sets the localized label without filtering, so the suggestion list
            // does not pop open.
            mCompanyDropdown.setText(operator.getCompany().getLocalizedString(
                    operator.getCompany().getLabel(), getContext()), false);
        }


    }
}
