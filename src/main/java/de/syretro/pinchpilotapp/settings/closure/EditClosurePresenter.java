/*
 * Drives the closure editor: it holds the closure currently shown, takes field edits from the
 * view, and runs the load, save and delete use cases through the extended use-case handler,
 * passing their results back to the view. A dirty flag, set by the view or by a type or customer
 * change, decides whether inserting or returning must first ask to discard changes. Starting a
 * stopped presenter, and each successful save or delete, reloads closures, types and customers.
 * That reload shows the first closure when none is held and clears the dirty flag. The field
 * setters dereference mClosure directly, so a load or setShownClosure must supply a closure before
 * they run.
 */
package de.syretro.pinchpilotapp.settings.closure;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadClosures;
import de.syretro.pinchpilotapp.settings.closure.domain.DeleteClosure;
import de.syretro.pinchpilotapp.settings.closure.domain.SaveClosure;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Presenter for editing closures.
 */
public class EditClosurePresenter implements EditClosureContract.Presenter {

    private static final String TAG = "EditClosurePresenter";

    private final EditClosureContract.View mView; // view of the closure editor
    /**
     * True once the user edited a value; cleared on start and after each successful load, and
     * checked by insertRequested and returnRequested.
     */
    private boolean mValueChanged = false; // save, if a value was changed in Activity
    private boolean mIsRunning = false; // save, if the presenter is running
    /**
     * Null until the first load finishes or a closure is set or restored; a closure whose database
     * id is null has not been stored yet.
     */
    private UnitUnderTest mClosure = null; // save current shown closure
    /**
     * Set by the last successful load: true only when the loaded list was non-empty.
     */
    private boolean mClosuresAvailable = false; // save, if a closure is available

    private final ExtendedUseCaseHandler mUseCaseHandler; // handler for starting extended use cases
    private final LoadClosures mLoadClosuresUC; // use-case to load closures from database
    private final DeleteClosure mDeleteClosureUC; // use-case to delete closure inside database
    private final SaveClosure mSaveClosureUC; // use-case to save closure inside database

    public EditClosurePresenter( EditClosureContract.View view,
                                 ExtendedUseCaseHandler useCaseHandler,
                                 LoadClosures loadClosures,
                                 SaveClosure saveClosure,
                                 DeleteClosure deleteClosure ) {
        mView = view;
        mUseCaseHandler = useCaseHandler;
        mLoadClosuresUC = loadClosures;
        mDeleteClosureUC = deleteClosure;
        mSaveClosureUC = saveClosure;
        // Registers with the view, so the view can forward user actions to this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Guards against a second start, so closures are not loaded twice.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            mValueChanged = false;
            // actual start method
            loadClosures();
            // The running flag only gates start and stop; stop does not cancel a load already in
            // flight.
            setRunning(true);
        }
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
        } else {
            CLog.d(TAG, "stop: ");
            // actual stop method
            setRunning(false);
        }
    }

    @Override
    public void setShownClosure(UnitUnderTest uut ) {
        // Does not reset mValueChanged.
        mClosure = uut;
        mView.showClosure(mClosure);
    }

    @Override
    public void setName(String name) {
        // The text setters write straight into mClosure and leave mValueChanged alone; the view
        // reports edits separately through valueChanged.
        mClosure.setLabel(name);
    }

    @Override
    public void setDescription(String description) {
        mClosure.setDescription(description);
    }

    @Override
    public void setScanCode(String code) {
        mClosure.setScannerCode(code);
    }

    @Override
    public void setSerialNumber(String number) {
        mClosure.setSerialNumber(number);
    }

    @Override
    public void setShownClosureType(UnitUnderTestType uutType ) {
        mClosure.setType(uutType);
        // Both the object and its id are stored, which keeps the two in step for saving.
        mClosure.setTypeId(uutType.getDatabaseId());
        mValueChanged = true;
    }

    @Override
    public void setShownCustomer(Customer customer) {
        mClosure.setCustomer(customer);
        mClosure.setCustomerId(customer.getDatabaseId());
        mValueChanged = true;
    }

    @Override
    public void editClosureTypesRequested() {
        mView.openEditClosureTypeActivity(mClosure.getType());
    }

    @Override
    public void editCustomerRequested() {
        mView.openEditCostumerActivity(mClosure.getCustomer());
    }

    @Override
    public void insertRequested() {
        // Unsaved edits must be discarded through the view's dialog before a blank closure
        // replaces the current one.
        if (mValueChanged) {
            mView.showDiscardChangesBeforeAdding();
        } else {
            // A new UnitUnderTest has no database id, so deleteRequested treats it as unsaved and
            // only discards it.
            mClosure = new UnitUnderTest();
            mView.enableInserting(true);
            mView.showClosure(mClosure);
        }
    }

    @Override
    public void deleteRequested() {
        // a newly created closure has no database id yet, so just discard it;
        // else ask to delete it from database
        if (mClosure == null || mClosure.getDatabaseId() == null) {
            // Clearing mClosure lets the following reload pick the first closure in the list
            // again.
            mClosure = null;
            mView.enableInserting(false);
            loadClosures();
        } else {
            mView.showDeleteDialog(mClosure);
        }
    }

    @Override
    public void returnRequested() {
        if (mValueChanged) {
            // The view is told whether any stored closure exists when it asks to discard changes.
            mView.showDiscardChangesBeforeFinishing(
                    mClosuresAvailable);
        } else {
            mView.finishClosureEditing(mClosure.getDatabaseId());
        }
    }

    @Override
    public void valueChanged(boolean valueChanged) {
        mValueChanged = valueChanged;
    }

    @Override
    public void save() {
        if (mClosure != null) {
            // The request carries mClosure itself, so the id returned on success is written back
            // into the same object.
            mUseCaseHandler.execute(mSaveClosureUC, new SaveClosure.RequestValues(mClosure),
                    new ExtendedUseCase.UseCaseCallback<SaveClosure.ResponseValue, SaveClosure.Error>() {
                        @Override
                        public void onSuccess(SaveClosure.ResponseValue response) {

                            // isUpdate only selects which success message is shown.
                            boolean isUpdate = response.isUpdate();

                            if (isUpdate) {
                                mView.showUpdateSuccess();
                            } else {
                                mView.showSaveSuccess();
                            }
                            // set the returned ID to the current closure
                            //noinspection ConstantConditions
                            mClosure.setDatabaseId(response.getId());
                            // Leaves insert mode and reloads. mClosure stays set, so the reload
                            // keeps showing the saved closure instead of the first list entry.
                            mView.enableInserting(false);
                            loadClosures();
                        }

                        @Override
                        public void onError(SaveClosure.Error error) {
                            // show error message
                            switch (error.getErrorKey()) {
                                // Error keys are matched as exact strings; any other key falls
                                // through to the generic failure message.
                                case "codeNotUnique":
                                    // Passes the unit that getBarcodeUUT returns, so the dialog
                                    // can show it.
                                    mView.showBarcodeAlreadyExistsDialog(
                                            error.getBarcodeUUT());
                                    break;
                                case "defaultobject":
                                    mView.showChangingNotPermitted();
                                    break;
                                default:
                                    mView.showSaveFailed();
                            }
                        }
                    });
        } else {
            // No save is attempted while mClosure is null; only a log entry is written.
            CLog.e(TAG, new Throwable("Save not started because mClosure is null"));
        }
    }

    @Override
    public void delete() {
        mUseCaseHandler.execute(mDeleteClosureUC, new DeleteClosure.RequestValues(mClosure),
                new ExtendedUseCase.UseCaseCallback<DeleteClosure.ResponseValue, DeleteClosure.Error>() {
                    @Override
                    public void onSuccess(DeleteClosure.ResponseValue response) {
                        mView.showDeleteSuccess();
                        // Nulling mClosure makes the reload show the first remaining closure, or a
                        // blank one if none is left.
                        mClosure = null;
                        loadClosures();
                    }

                    @Override
                    public void onError(DeleteClosure.Error error) {
                        switch (error.getErrorKey()) {
                            case "defaultobject":
                                mView.showDeletingNotPermitted();
                                break;
                            default:
                                // show error message
                                mView.showDeleteFailed();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the closure object
        outState.putParcelable("uutKey", mClosure);
    }

    /**
     * Reads back the closure stored under the same key by onSaveInstanceState. A later load then
     * keeps showing it rather than the first list entry; if the key is absent, mClosure becomes
     * null.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Load the current closure object
        mClosure =
                savedInstanceState.getParcelable("uutKey");
    }

    // ---------------------------------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------------------------------
    private void loadClosures() {
        // Passes no request values; the callback refreshes all three lists, then decides which
        // closure to show.
        mUseCaseHandler.execute(mLoadClosuresUC, null,
                new UseCase.UseCaseCallback<LoadClosures.ResponseValue>() {
                    @Override
                    public void onSuccess(LoadClosures.ResponseValue response) {
                        mView.refreshClosureList(response.getClosures());

                        mView.refreshClosureTypeList(response.getTypes());

                        mView.refreshCustomerList(response.getCustomers());

                        // Example: if two closures load while mClosure is null, the first one is
                        // shown. An empty list always replaces mClosure with a blank closure, even
                        // one that was restored or just saved.
                        if (response.getClosures().size() != 0) {
                            mClosuresAvailable = true;
                            if (mClosure == null) {
                                // initial start: set current shown closure to first of list
                                mClosure = response.getClosures()
                                        .get(0);
                            }
                        } else {
                            mClosuresAvailable = false;
                            mClosure = new UnitUnderTest();
                        }
                        mView.showClosure(mClosure);
                        // Cleared after showing, so the freshly loaded values count as unchanged.
                        mValueChanged = false;
                    }

                    @Override
                    public void onError() {
                        // show no error, instead show as if not available
                        mClosuresAvailable = false;
                        // A failed load is handled like an empty list, except that the lists are
                        // not refreshed and mValueChanged is kept.
                        mClosure = new UnitUnderTest();
                        mView.showClosure(mClosure);
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // Getter & Setter
    // ---------------------------------------------------------------------------------------------
    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean running) {
        this.mIsRunning = running;
    }
}
