/*
 * Keeps one closure type (a UnitUnderTestType) as the current selection, copies field edits from
 * the view into it, and runs load, save and delete use cases through the ExtendedUseCaseHandler,
 * passing the results back to the view. On start, and after each successful save or delete,
 * loadClosureTypes refreshes the view's list and shows the current type, or the first loaded one
 * if none is selected. mClosureType and mValueChanged are shared by the field setters, the use
 * case callbacks and the insert, delete and return requests. Those requests read mValueChanged to
 * decide whether to ask before discarding edits.
 */
package de.syretro.pinchpilotapp.settings.closure;

import android.os.Bundle;

import androidx.annotation.NonNull;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadClosureTypes;
import de.syretro.pinchpilotapp.settings.closure.domain.DeleteClosureType;
import de.syretro.pinchpilotapp.settings.closure.domain.SaveClosureType;
import de.syretro.pinchpilotapp.utilities.CLog;

public class EditClosureTypePresenter implements EditClosureTypeContract.Presenter {

    private static final String TAG = "EditCloTypPres";

    // use cases
    private final LoadClosureTypes mLoadClosureTypesUC;
    private final SaveClosureType mSaveClosureTypeUC;
    private final DeleteClosureType mDeleteClosureTypeUC;

    // presented view
    private final EditClosureTypeContract.View mView;

    // local fields
    private boolean mIsRunning = false;
    /**
     * Set by the view through valueChanged and cleared whenever a type is newly shown;
     * insertRequested and returnRequested show a discard prompt instead of acting while it is
     * true.
     */
    private boolean mValueChanged = false;
    /**
     * The type being shown and edited; the field setters change this object in place, and null
     * makes the next successful non-empty load select the first entry.
     */
    private UnitUnderTestType mClosureType = null;

    // utilities
    private final ExtendedUseCaseHandler mExtendedUseCaseHandler;

    public EditClosureTypePresenter(@NonNull ExtendedUseCaseHandler kExtendedUseCaseHandler,
                             @NonNull LoadClosureTypes kLoadClosureTypesUC,
                             @NonNull SaveClosureType kSaveClosureTypesUC,
                             @NonNull DeleteClosureType kDeleteClosureTypesUC,
                             @NonNull EditClosureTypeContract.View kEditClosureTypeView) {

        mExtendedUseCaseHandler = kExtendedUseCaseHandler;
        mLoadClosureTypesUC = kLoadClosureTypesUC;
        mSaveClosureTypeUC = kSaveClosureTypesUC;
        mDeleteClosureTypeUC = kDeleteClosureTypesUC;
        mView = kEditClosureTypeView;

        // The presenter hands itself to the view during construction, so the view has its
        // presenter before start or any other call arrives.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Repeated start calls without a stop in between are ignored, so they do not queue a
        // second load.
        if(isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
            return;
        }

        CLog.d(TAG, "start: ");

        loadClosureTypes();
        setRunning(true);
    }

    @Override
    public void stop() {
        if(!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
            return;
        }

        CLog.d(TAG, "stop: ");
        setRunning(false);
    }

    @Override
    public void setShownClosureType(UnitUnderTestType kClosureType) {
        mClosureType = kClosureType;
        mView.showClosureType(mClosureType);
        // A freshly selected type counts as unchanged, so leaving or inserting right after a
        // selection does not prompt to discard.
        mValueChanged = false;
    }

    @Override
    public void saveClosureType() {

        // Saving needs a selected type; with none selected, only an error is logged and no use
        // case runs.
        if(mClosureType != null) {
            mExtendedUseCaseHandler.execute(mSaveClosureTypeUC,
                    new SaveClosureType.RequestValues(mClosureType),
                    new ExtendedUseCase.UseCaseCallback<SaveClosureType.ResponseValue, SaveClosureType.Error>() {
                        @Override
                        public void onSuccess(SaveClosureType.ResponseValue response) {
                            // The response says whether an existing record was overwritten or a
                            // new one inserted, and that picks the success message.
                            if (response.isUpdate()) {
                                mView.showUpdateSuccess();
                            } else {
                                mView.showSaveSuccess();
                            }

                            // Storing the returned id gives a newly inserted type a database id,
                            // so deleteRequested will later offer the delete dialog for it. The
                            // reload that follows keeps this object shown because mClosureType is
                            // not null.
                            mClosureType.setDatabaseId(response.getId());
                            loadClosureTypes();
                            mView.enableInserting(false);
                        }

                        @Override
                        public void onError(SaveClosureType.Error error) {

                            // The error key picks the message: "defaultobject" means the type may
                            // not be changed; "unknown" and any other key fall to the generic
                            // failure message.
                            switch (error.getErrorKey()) {
                                case "defaultobject": {
                                    mView.showChangingNotPermitted();
                                    break;
                                }
                                case "unknown":
                                default: {
                                    mView.showSaveFailed();
                                }
                            }
                        }
                    });
        } else {
            CLog.e(TAG, new Throwable("Save not started because mClosureType is null"));
        }
    }

    @Override
    public void deleteClosureType() {

        mExtendedUseCaseHandler.execute(mDeleteClosureTypeUC,
                new DeleteClosureType.RequestValues(mClosureType),
                new ExtendedUseCase.UseCaseCallback<DeleteClosureType.ResponseValue, DeleteClosureType.Error>() {
                    @Override
                    public void onSuccess(DeleteClosureType.ResponseValue response) {
                        mView.showDeleteSuccess();
                        // Clearing the selection before reloading makes the load show the first
                        // remaining type, or leave the view untouched if the list is empty.
                        mClosureType = null;
                        loadClosureTypes();
                    }

                    @Override
                    public void onError(DeleteClosureType.Error error) {
                        switch (error.getErrorKey()) {
                            case "defaultobject": {
                                mView.showDeletingNotPermitted();
                                break;
                            }
                            case "unknown":
                            default: {
                                mView.showDeleteFailed();
                            }
                        }
                    }
                });
    }

    @Override
    public void setName(String kName) {
        mClosureType.setTypeName(kName);
    }

    @Override
    public void setDescription(String kDescription) {
        mClosureType.setDescription(kDescription);
    }

    @Override
    public void setFactoryNo(String kFactoryNo) {
        mClosureType.setFactoryNumber(kFactoryNo);
    }

    @Override
    public void setManufacturer(String kManufacturer) {
        mClosureType.setManufacturer(kManufacturer);
    }

    @Override
    public void valueChanged(boolean kValueChanged) {
        mValueChanged = kValueChanged;
    }

    @Override
    public void insertRequested() {
        // While edits are unsaved, only the discard prompt appears; the view is expected to reset
        // the flag and call this again once the user confirms.
        if (mValueChanged) {
            mView.showDiscardChangesBeforeInserting();
        } else {
            // A blank type with no database id replaces the selection; deleteRequested treats such
            // a type as unsaved and drops it without a dialog.
            mClosureType = new UnitUnderTestType();

            mView.enableInserting(true);
            mView.showClosureType(mClosureType);
        }
    }

    @Override
    public void deleteRequested() {
        // Only a type that has a database id gets the delete dialog; an unsaved new type, or no
        // selection, is simply dropped, inserting mode ends and the list is reloaded.
        if(mClosureType != null && mClosureType.getDatabaseId() != null) {
            mView.showDeleteDialog(mClosureType);
        } else {
            mClosureType = null;
            mView.enableInserting(false);
            loadClosureTypes();
        }
    }

    @Override
    public void returnRequested() {
        if (mValueChanged) {
            mView.showDiscardChangesBeforeFinishing();
        } else {
            // The current type, which may be null or unsaved, goes back to the view to decide what
            // to return.
            mView.finishClosureTypeEditing(mClosureType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match onRestoreInstanceState; putParcelable requires UnitUnderTestType to
        // be Parcelable.
        outState.putParcelable("uutTypeKey", mClosureType);
    }

    @Override
    public void onRestoreInstanceState(Bundle instanceState) {
        // Only the model is restored here; because mClosureType is then non-null, the load in
        // start shows this object rather than the first list entry.
        mClosureType = instanceState.getParcelable("uutTypeKey");
    }

    /**
     * The load needs no request values (null), and its callback is the plain UseCase callback,
     * which reports errors without an error object.
     */
    private void loadClosureTypes() {
        mExtendedUseCaseHandler.execute(mLoadClosureTypesUC, null,
                new UseCase.UseCaseCallback<LoadClosureTypes.ResponseValue>() {

                    @Override
                    public void onSuccess(LoadClosureTypes.ResponseValue kResponse) {
                        mView.refreshClosureTypeList(kResponse.getTypes());

                        // With an empty list, the selection, the shown values and the change flag
                        // all stay as they were.
                        if(kResponse.getTypes().size() != 0) {
                            if(mClosureType == null) {
                                // An existing selection is kept even if the loaded list holds
                                // another copy of it; only when nothing is selected does the first
                                // entry become current.
                                mClosureType = (UnitUnderTestType) kResponse.getTypes().get(0);
                            }
                            mView.showClosureType(mClosureType);
                            mValueChanged = false;
                        }
                    }

                    @Override
                    public void onError() {
                        // errors are ignored
                    }
                });
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean kRunning) {
        mIsRunning = kRunning;
    }
}
