/*
 * Drives the company-editing screen by holding the company being edited and a flag for unsaved
 * changes. It runs the load, save and delete use cases through the shared handler and passes their
 * results to the view. Starting the presenter loads the list. Selections and field edits change
 * the held company, and each successful save or delete reloads the list so the view is refreshed.
 * The held company and the flag survive recreation through the Bundle hooks.
 */
package de.syretro.pinchpilotapp.settings.company;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.DeleteCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.LoadCompanies;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.SaveCompany;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.ByteArrayOutputStream;

public class EditCompanyPresenter implements EditCompanyContract.Presenter {
    private static final String TAG = "EditCompanyPres";
    private static final String SER_COMPANY_KEY = "serCompanyKey";
    private static final String SER_VALUECHANGED_KEY = "serValueChangedKey";

    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final LoadCompanies mLoadCompanyUC;
    private final SaveCompany mSaveCompanyUC;
    private final DeleteCompany mDeleteCompanyUC;
    /**
     * Null means nothing is selected, and loadCompanies then falls back to the first listed
     * company.
     */
    private ExecutingCompany mCompany = null;
    /**
     * Blocks insert and return until the user confirms discarding. It is set by valueChanged and
     * by logo edits, and cleared after a successful save.
     */
    private boolean mValueChanged = false;

    private final EditCompanyContract.View mView;
    private boolean mIsRunning = false;

    EditCompanyPresenter(ExtendedUseCaseHandler useCaseHandler, LoadCompanies loadCompanyUC,
                         SaveCompany saveCompanyUC, DeleteCompany deleteCompanyUC,
                         EditCompanyContract.View editCompanyFragment) {
        mUseCaseHandler = useCaseHandler;
        mLoadCompanyUC = loadCompanyUC;
        mSaveCompanyUC = saveCompanyUC;
        mDeleteCompanyUC = deleteCompanyUC;
        mView = editCompanyFragment;
        // Registers with the view so that its user actions call back into this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        CLog.d(TAG, "start: ");
        // Guards against a second start, which would dispatch a second list load.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            loadCompanies();
            setRunning(true);
        }
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
        } else {
            CLog.d(TAG, "stop: ");
            setRunning(false);
        }
    }

    @Override
    public void valueChanged(boolean changed) {
        mValueChanged = changed;
    }

    @Override
    public void insertRequested() {
        // With unsaved edits the current company is kept and the view asks to discard, so the
        // edits are not silently replaced.
        if (mValueChanged) {
            mView.showDiscardChangesBeforeInserting();
        } else {
            // A new company has a null database id, which is how deleteRequested recognises an
            // entry that was never stored.
            mCompany = new ExecutingCompany();
            mView.enableInserting(true);
            mView.showCompany(mCompany);
        }
    }

    @Override
    public void deleteRequested() {
        // Nothing stored can be deleted here, so the unsaved entry is dropped and insert mode
        // ends. The reload then selects the first listed company.
        if (mCompany == null || mCompany.getDatabaseId() == null) {
            mCompany = null;
            mView.enableInserting(false);
            loadCompanies();
        } else  if (mCompany.getDatabaseId().equals(new ExecutingCompany(Company.DEFAULT_COMPANY).getDatabaseId())) {
            mView.showDeletingNotPermitted();
        } else {
            // The actual delete runs only once the dialog calls delete().
            mView.showDeleteDialog(mCompany);
        }
    }

    @Override
    public void returnRequested() {
        if (mValueChanged) {
            mView.showDiscardChangesBeforeFinishing();
        } else {
            mView.finishCompanyEditing(mCompany);
        }
    }

    @Override
    public void setSelectedCompany(ExecutingCompany company) {
        mCompany = company;
        mView.showCompany(mCompany);
    }

    /**
     * setName and setAddress leave mValueChanged alone; only valueChanged, logo edits and a
     * successful save change it.
     */
    @Override
    public void setName(String name) {
        mCompany.setLabel(name);
    }

    @Override
    public void setAddress(String address) {
        mCompany.setAddress(address);
    }

    @Override
    public void setLogo(ByteArrayOutputStream logo) {
        // Logo edits mark the change themselves and redraw the company so the view shows the new
        // image.
        mValueChanged = true;
        mCompany.setLogo(logo.toByteArray());
        mView.showCompany(mCompany);
    }

    @Override
    public void dismissLogo() {
        mValueChanged = true;
        mCompany.setLogo(null);
        mView.showCompany(mCompany);
    }

    @Override
    public void save() {
        if (mCompany != null) {
            mUseCaseHandler.execute(mSaveCompanyUC, new SaveCompany.RequestValues(mCompany),
                    new ExtendedUseCase.UseCaseCallback<SaveCompany.ResponseValue, SaveCompany.Error>() {
                        @Override
                        public void onSuccess(SaveCompany.ResponseValue response) {
                            // In both the update and insert cases, the returned id is stored so
                            // that a later save targets the same row. Because mCompany stays
                            // non-null, the reload keeps this company shown.
                            if (response.isUpdate()) {
                                mView.showUpdateSuccess();
                            } else {
                                mView.showSaveSuccess();
                            }
                            mValueChanged = false;
                            mCompany.setDatabaseId(response.getId());
                            loadCompanies();
                        }

                        @Override
                        public void onError(SaveCompany.Error error) {
                            // Maps the use case's error key strings to view messages.
                            switch (error.getErrorKey()) {
                                case "Error on insert":
                                    mView.showSaveFailed();
                                    break;

                                case "Error on default":
                                    mView.showChangingNotPermitted();
                                    break;
                            }
                        }
                    }
            );
        } else {
            CLog.e(TAG, new Throwable("Save not started because mCompany is null"));
        }
    }

    @Override
    public void delete() {
        mUseCaseHandler.execute(mDeleteCompanyUC, new DeleteCompany.RequestValues(mCompany),
                new ExtendedUseCase.UseCaseCallback<DeleteCompany.ResponseValue, DeleteCompany.Error>() {
            @Override
            public void onSuccess(DeleteCompany.ResponseValue response) {
                mView.showDeleteSuccess();
                // Clearing the selection before reloading makes loadCompanies show the first
                // company, e.g. list [A, B] after a delete shows A.
                mCompany = null;
                loadCompanies();
            }

            @Override
            public void onError(DeleteCompany.Error error) {
                switch (error.getErrMessage()) {
                    case "err_db":
                        mView.showDeleteFailed();
                        break;

                    case "err_default":
                        mView.showDeletingNotPermitted();
                        break;
                }
            }
        });
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Uses ExecutingCompany's Parcelable format; a null mCompany is stored as null.
        outState.putParcelable(SER_COMPANY_KEY, mCompany);
        outState.putBoolean(SER_VALUECHANGED_KEY, mValueChanged);
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // Each value is applied only if its key is present, so missing entries keep the current
        // state.
        if (savedState.containsKey(SER_COMPANY_KEY)) {
            mCompany = savedState.getParcelable(SER_COMPANY_KEY);
        }
        if (savedState.containsKey("apCompanyKey")) {
            mCompany = savedState.getParcelable("apCompanyKey");
        }
        if (savedState.containsKey(SER_VALUECHANGED_KEY)) {
            mValueChanged = savedState.getBoolean(SER_VALUECHANGED_KEY);
        }
    }

    private void loadCompanies() {
        // Passes no request values. On success it fills the list, then keeps the current selection
        // or defaults to the first entry. An empty list leaves the selection and the shown company
        // untouched.
        mUseCaseHandler.execute(mLoadCompanyUC, null, new UseCase.UseCaseCallback<LoadCompanies.ResponseValue>() {
            @Override
            public void onSuccess(LoadCompanies.ResponseValue response) {
                mView.fillCompanyList(response.getCompanies());
                if (response.getCompanies().size() != 0) {
                    if (mCompany == null) {
                        mCompany = response.getCompanies().get(0);
                    }
                    mView.showCompany(mCompany);
                }
            }

            @Override
            public void onError() {
                // todo decide what to do on error
            }
        });
    }

    /**
     * Reflects start/stop calls only; it does not track whether a load is still running.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean running) {
        mIsRunning = running;
    }

}
