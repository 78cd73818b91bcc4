/*
 * Drives the operator-editing screen around one editable User held in mOperator, together with an
 * unsaved-changes flag and the signature path the operator had before its last signature change.
 * start loads the company list and, unless an operator was already restored, the operator whose id
 * the preferences hold. View events change mOperator and set the flag. save runs SaveOperator; on
 * success it stores the returned id, marks that id as the current operator, clears the flag,
 * dismisses the replaced signature file and reloads the operator. onSaveInstanceState and
 * onRestoreInstanceState carry the operator and the flag across recreation, and when restore runs
 * before start, start keeps the restored operator instead of loading it again.
 */
package de.syretro.pinchpilotapp.settings.operator;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.services.signature.domain.DismissSignature;
import de.syretro.pinchpilotapp.services.signature.domain.LoadBitmapFromFile;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.company.domain.usecases.LoadCompanies;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.settings.operator.domain.usecases.LoadOperatorFromPreference;
import de.syretro.pinchpilotapp.settings.operator.domain.usecases.SaveOperator;
import de.syretro.pinchpilotapp.settings.operator.domain.usecases.SetCurrentOperator;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Presenter for editing operators and appointing chosen operator.
 */
public class EditOperatorPresenter implements EditOperatorContract.Presenter {
    private static final String TAG = "EditOperatorPres";
    /**
     * Bundle keys under which onSaveInstanceState stores the edited operator and the changed flag;
     * onRestoreInstanceState reads them back with the same keys.
     */
    private static final String SER_USER_KEY = "EdOpUserKey";
    private static final String SER_CHANGED_KEY = "EdOpChangedKey";

    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final LoadOperatorFromPreference mLoadOperatorUC;
    private final LoadCompanies mLoadCompaniesUC;
    private final SaveOperator mSaveOperatorUC;
    private final SetCurrentOperator mSetCurrentOperatorUC;
    private final LoadBitmapFromFile mLoadSignatureUC;
    private final DismissSignature mDismissSignatureUC;

    private final EditOperatorContract.View mView;
    /**
     * Operator being edited. It stays null until loadOperator's callback or onRestoreInstanceState
     * supplies one, so setters called from the view rely on one of these having run.
     */
    private User mOperator = null;
    /**
     * Path the operator had before its latest signature change. After a successful save,
     * deletePreviousSignature dismisses that file unless the operator still uses it.
     */
    private String mPreviousSignature = null;
    /**
     * True while edits are unsaved. insertRequested and returnRequested ask the view to confirm
     * discarding while it is set, and a successful save clears it.
     */
    private boolean mValueChanged = false;
    /**
     * Guards start and stop so that repeated calls are only logged.
     */
    private boolean mIsRunning = false;

    EditOperatorPresenter(ExtendedUseCaseHandler useCaseHandler,
                          LoadOperatorFromPreference loadOperatorUC,
                          LoadCompanies loadCompaniesUC,
                          SaveOperator saveOperatorUC,
                          SetCurrentOperator setCurrentOperatorUC,
                          LoadBitmapFromFile loadSignatureUC,
                          DismissSignature dismissSignatureUC,
                          EditOperatorContract.View view) {
        mUseCaseHandler = useCaseHandler;
        mLoadOperatorUC = loadOperatorUC;
        mLoadCompaniesUC = loadCompaniesUC;
        mSaveOperatorUC = saveOperatorUC;
        mSetCurrentOperatorUC = setCurrentOperatorUC;
        mLoadSignatureUC = loadSignatureUC;
        mDismissSignatureUC = dismissSignatureUC;
        mView = view;
        // Registers this presenter with the view so its events are routed here.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // A second start without a stop is ignored, so companies and the operator are not loaded
        // twice.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            loadCompanies();
            // A non-null operator here came from onRestoreInstanceState, and reloading it would
            // replace the unsaved edits.
            if (mOperator == null) {
                loadOperator();
            }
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
    public void setName(String name) {
        mOperator.setName(name);
    }

    @Override
    public void setSelectedCompany(ExecutingCompany company) {
        mValueChanged = true;
        mOperator.setCompany(company);
    }

    @Override
    public void setSignature(String filePath) {
        mValueChanged = true;
        // The old path is kept so that the file can be dismissed once the new signature has been
        // saved.
        mPreviousSignature = mOperator.getFilePath();
        mOperator.setFilePath(filePath);
        // Shows the new signature in the preview.
        loadSignature(mOperator.getFilePath());
    }

    @Override
    public void resetSignature() {
        mValueChanged = true;
        mPreviousSignature = mOperator.getFilePath();
        // A null path means no signature; the preview is cleared at once, without a load.
        mOperator.setFilePath(null);
        mView.resetSignatureView();
    }

    @Override
    public void valueChanged(boolean valueChanged) {
        mValueChanged = valueChanged;
    }

    @Override
    public void insertRequested() {
        // Starting a new operator would drop unsaved edits, so the view asks first and insert runs
        // directly only when nothing changed.
        if (mValueChanged) {
            mView.showDiscardChangesBeforeInserting();
        } else {
            insert();
        }
    }

    @Override
    public void deleteRequested() {
        mView.showDeleteDialog(mOperator);
    }

    @Override
    public void returnRequested() {
        if (mValueChanged) {
            mView.showDiscardChangesBeforeFinishing();
        } else {
            mView.finishOperatorEditing(mOperator);
        }
    }

    @Override
    public void startEditCompanyActivityRequested() {
        mView.startEditCompanyActivity(mOperator);
    }

    @Override
    public void editSignatureRequested() {
        mPreviousSignature = mOperator.getFilePath();
        mView.startEditSignatureActivity();
    }

    @Override
    public void save() {
        CLog.d(TAG, "saveOperator: operator: " + mOperator.toString());

        mUseCaseHandler.execute(mSaveOperatorUC,
                new SaveOperator.RequestValues(mOperator),
                new ExtendedUseCase.UseCaseCallback<SaveOperator.ResponseValue, SaveOperator.Error>() {

                    @Override
                    public void onSuccess(SaveOperator.ResponseValue response) {
                        // For an insert this is the new row id, so later saves update that row;
                        // for an update SaveOperator returns the same id.
                        mOperator.setDatabaseId(response.getId());
                        // Runs after the id is set because setCurrentOperator reads
                        // mOperator.getDatabaseId().
                        setCurrentOperator();
                        mValueChanged = false;

                        mView.showSaveSuccess();
                        // Runs after the save so that an old file is only dismissed once the
                        // operator no longer points at it.
                        deletePreviousSignature();
                        // Reloads the operator from the preferences, so mOperator becomes the
                        // stored copy.
                        loadOperator();
                    }

                    @Override
                    public void onError(SaveOperator.Error error) {
                        // SaveOperator rejects the default operator with ERROR_DEFAULT_OBJECT;
                        // insert and update failures both end up as a failed save.
                        switch (error.getErrorKey()) {
                            case SaveOperator.ERROR_DEFAULT_OBJECT:
                                mView.showChangingNotPermitted();
                                break;
                            default:
                                mView.showSaveFailed();
                        }
                    }
                }
        );
    }

    @Override
    public void insert() {
        mValueChanged = true;
        // Replaces the edited operator with a blank one bound to the default company. The flag
        // stays set, so returning or inserting again asks the user first.
        mOperator = new User(null, null, null,
                new ExecutingCompany(Company.DEFAULT_COMPANY));
        // Clears the signature path and the preview for the new operator.
        resetSignature();
        mView.showActiveOperator(mOperator);
    }

    @Override
    public void delete() {
        mValueChanged = true;
        mOperator = new User(Operator.DEFAULT_OPERATOR);
        // Prevents the saved operator from being overwritten
        mOperator.setDatabaseId(null);
        // Clears any signature path on the default copy and the preview.
        resetSignature();

        mView.showActiveOperator(mOperator);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The operator is stored as a Parcelable, so User has to implement Parcelable.
        outState.putParcelable(SER_USER_KEY, mOperator);
        outState.putBoolean(SER_CHANGED_KEY, mValueChanged);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mOperator = savedInstanceState.getParcelable(SER_USER_KEY);
        mValueChanged = savedInstanceState.getBoolean(SER_CHANGED_KEY);
        // If the bundle holds no operator, mOperator stays null and start loads it.
        if (mOperator != null) {
            // Bitmaps are not kept in the bundle, so the preview is rebuilt from the restored
            // path.
            loadSignature(mOperator.getFilePath());
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Sets the presenters current state.
     *
     * @param isRunning true if the presenter is running
     */
    private void setRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    /**
     * Loads the active operator.
     * If an operator is found its values will be used and the according view will be shown.
     * If no operator is found the default operator will be used.
     */
    private void loadOperator() {
        mUseCaseHandler.execute(mLoadOperatorUC,
                new LoadOperatorFromPreference.RequestValues(),
                new UseCase.UseCaseCallback<LoadOperatorFromPreference.ResponseValue>() {

                    @Override
                    public void onSuccess(LoadOperatorFromPreference.ResponseValue response) {
                        CLog.d(TAG, "loadOperator: operator: " + response.getOperator());

                        mOperator = response.getOperator();
                        // The load can succeed with no operator for the stored id. Unlike onError,
                        // this keeps the default's id, so saving it is rejected by SaveOperator as
                        // the default object.
                        if (mOperator == null) {
                            mOperator = new User(Operator.DEFAULT_OPERATOR);
                        }
                        mView.showActiveOperator(mOperator);
                        loadSignature(mOperator.getFilePath());
                    }

                    @Override
                    public void onError() {
                        // The default is shown and held with a cleared id, so a save inserts a
                        // new row.
                        mOperator = new User(Operator.DEFAULT_OPERATOR);
                        // Prevents the saved operator from being overwritten
                        mOperator.setDatabaseId(null);
                        mView.showActiveOperator(mOperator);
                        loadSignature(mOperator.getFilePath());
                    }
                }
        );
    }

    /**
     * Loads the available companies.
     */
    private void loadCompanies() {
        mUseCaseHandler.execute(mLoadCompaniesUC,
                new LoadCompanies.RequestValues(),
                new UseCase.UseCaseCallback<LoadCompanies.ResponseValue>() {

                    @Override
                    public void onSuccess(LoadCompanies.ResponseValue response) {
                        mView.refreshCompanyList(response.getCompanies());
                        // Updates the active company if it changed
                        if (mOperator != null) {
                            mView.showActiveOperator(mOperator);
                        }
                    }

                    @Override
                    public void onError() {
                        CLog.e(TAG, new Throwable("Error while loading company list"));
                    }
                }
        );
    }

    /**
     * Loads the signature from the path given and shows it in the signature preview
     *
     * @param signaturePath path to the signature image, can be null to reset the signature view
     */
    private void loadSignature(String signaturePath) {
        // A null path clears the preview instead of starting a bitmap load.
        if (signaturePath == null) {
            CLog.d(TAG, "loadSignature: no signature stored");
            mView.resetSignatureView();

        } else {
            mUseCaseHandler.execute(mLoadSignatureUC,
                    new LoadBitmapFromFile.RequestValues(signaturePath),
                    new UseCase.UseCaseCallback<LoadBitmapFromFile.ResponseValue>() {

                        @Override
                        public void onSuccess(LoadBitmapFromFile.ResponseValue response) {
                            mView.showSignature(response.getBitmap());
                        }

                        @Override
                        public void onError() {
                            // A failed load is only logged, and the preview keeps whatever it
                            // showed before.
                            CLog.d(TAG, "loadSignature: No signature stored");
                        }
                    }
            );
        }
    }

    /**
     * Sets the operator as the chosen operator.
     */
    private void setCurrentOperator() {
        // The id is passed as a primitive long, and save has already set it from the response.
        mUseCaseHandler.execute(mSetCurrentOperatorUC,
                new SetCurrentOperator.RequestValues(mOperator.getDatabaseId()),
                new UseCase.UseCaseCallback<SetCurrentOperator.ResponseValue>() {

                    @Override
                    public void onSuccess(SetCurrentOperator.ResponseValue response) {
                        CLog.d(TAG, "Successfully set new operator as chosen operator.");
                    }

                    @Override
                    public void onError() {
                        // The operator row is already stored at this point, but a failure to mark
                        // it as current is still reported to the user as a failed save.
                        mView.showSaveFailed();
                    }
                }
        );
    }

    /**
     * Deletes the signature if its not used by the current operator
     * and there is a signature set before the operator has been saved.
     */
    private void deletePreviousSignature() {
        // Null means there is nothing to dismiss, and an equal path means the file is still in
        // use. For example, previous "a.png" and current "b.png" dismisses "a.png".
        if ((mPreviousSignature != null)
                && !mPreviousSignature.equals(mOperator.getFilePath())) {
            mUseCaseHandler.execute(mDismissSignatureUC,
                    new DismissSignature.RequestValues(mPreviousSignature),
                    new UseCase.UseCaseCallback<DismissSignature.ResponseValue>() {

                        @Override
                        public void onSuccess(DismissSignature.ResponseValue response) {
                            CLog.d(TAG, "deletePreviousSignature: success " + mPreviousSignature);
                            // Cleared only on success, so a later save does not dismiss the same
                            // file again; after a failure the path is kept.
                            mPreviousSignature = null;
                        }

                        @Override
                        public void onError() {
                            CLog.d(TAG, "deletePreviousSignature: failed" + mPreviousSignature);
                        }
                    }
            );
        }
    }
}
