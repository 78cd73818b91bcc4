/*
 * Backs a customer editing screen by keeping the currently shown Customer, applying the view's
 * edits to it, and running the load, save and delete use cases through the handler. It updates the
 * view from the use case callbacks. start loads the customer list, and each successful load
 * selects the first customer if none is selected and clears the dirty flag. A successful save or
 * delete reloads the list, so the view's list and selection follow the data source. The dirty flag
 * set through valueChanged makes inserting and returning ask the view to confirm discarding first.
 * mCustomer is carried across recreation through the bundle methods.
 */
package de.syretro.pinchpilotapp.settings.closure;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase.LoadCustomers;
import de.syretro.pinchpilotapp.settings.closure.domain.DeleteCustomer;
import de.syretro.pinchpilotapp.settings.closure.domain.SaveCustomer;
import de.syretro.pinchpilotapp.utilities.CLog;

public class EditCustomerPresenter implements EditCustomerContract.Presenter {

    private static final String TAG = "EditCustomerPres";
    /**
     * Bundle key under which onSaveInstanceState stores mCustomer and onRestoreInstanceState reads
     * it back.
     */
    private static final String BUNDLE_KEY_CUSTOMER = "customerKey";

    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final LoadCustomers mLoadCustomersUC;
    private final SaveCustomer mSaveCustomerUC;
    private final DeleteCustomer mDeleteCustomerUC;
    private final EditCustomerContract.View mView;

    /**
     * Dirty flag set by the view through valueChanged. start clears it, and so does every load
     * that returns at least one customer.
     */
    private boolean mValueChanged = false;
    private boolean mIsRunning;

    /**
     * Customer shown and edited by the view. It is null before the first load selects one, after a
     * successful delete, and after deleteRequested drops an unsaved customer.
     */
    private Customer mCustomer = null;

    /**
     * Constructor.
     *
     * @param useCaseHandler    Use cases handler
     * @param loadCustomersUC   Use case
     * @param saveCustomerUC    Use case
     * @param deleteCustomerUC  Use case
     * @param view              The view
     */
    public EditCustomerPresenter(
            ExtendedUseCaseHandler useCaseHandler,
            LoadCustomers loadCustomersUC,
            SaveCustomer saveCustomerUC,
            DeleteCustomer deleteCustomerUC,
            EditCustomerContract.View view) {

        mUseCaseHandler = useCaseHandler;
        mLoadCustomersUC = loadCustomersUC;
        mSaveCustomerUC = saveCustomerUC;
        mDeleteCustomerUC = deleteCustomerUC;
        mView = view;

        // The presenter registers itself with the view while it is being constructed, so the view
        // holds it before start is called.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // A second start without a stop returns here, so the list is not reloaded and the dirty
        // flag is not cleared again.
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
            return;
        }
        CLog.d(TAG, "start: ");
        mValueChanged = false;

        loadCustomers();
        setRunning(true);
    }

    @Override
    public void stop() {
        if (! isRunning()) {
            CLog.i(TAG, "stop: presenter not running; cannot stop");
            return;
        }
        CLog.d(TAG, "stop: ");

        setRunning(false);
    }

    @Override
    public void valueChanged(boolean changed) {
        mValueChanged = changed;
    }

    @Override
    public void insertRequested() {
        // With unsaved edits, the view is asked to confirm discarding them, and mCustomer is left
        // as it is.
        if (mValueChanged) {
            mView.showDiscardChangesBeforeInserting();
        } else {
            // A new Customer starts without a database id. save therefore inserts it, and
            // deleteRequested treats it as unsaved.
            mCustomer = new Customer();

            mView.enableInserting(true);
            mView.showCustomer(mCustomer);
        }
    }

    @Override
    public void deleteRequested() {
        // A customer that was never saved has nothing to delete in the data source. It is dropped,
        // insert mode ends, and the reload selects the first listed customer because mCustomer is
        // now null.
        if (mCustomer == null || mCustomer.getDatabaseId() == null) {
            mCustomer = null;
            mView.enableInserting(false);
            loadCustomers();
        } else {
            // Only a saved customer gets a confirmation dialog; the deletion itself runs in
            // delete().
            mView.showDeleteDialog(mCustomer);
        }
    }

    @Override
    public void returnRequested() {
        if (mValueChanged) {
            mView.showDiscardChangesBeforeFinishing();
        } else {
            // mCustomer is handed over as it is and may be null if nothing was loaded.
            mView.finishCustomerEditing(mCustomer);
        }
    }

    @Override
    public void setShownCustomer(Customer customer) {
        // Replaces the selection and shows it; the dirty flag is left for the view to manage.
        mCustomer = customer;
        mView.showCustomer(mCustomer);
    }

    /**
     * Precondition: a customer must be shown, because mCustomer is dereferenced without a null
     * check.
     */
    @Override
    public void setName(String name) {
        //noinspection ConstantConditions
        mCustomer.setLabel(name);
    }

    /**
     * The same precondition as setName applies: mCustomer must not be null.
     */
    @Override
    public void setAddress(String address) {
        //noinspection ConstantConditions
        mCustomer.setAddress(address);
    }

    @Override
    public void save() {
        // Without a customer no use case runs. The condition is logged as an error with a
        // Throwable so that the stack trace is recorded.
        if (mCustomer != null) {
            mUseCaseHandler.execute(mSaveCustomerUC, new SaveCustomer.RequestValues(mCustomer),
                    new ExtendedUseCase.UseCaseCallback<SaveCustomer.ResponseValue, SaveCustomer.Error>() {
                        @Override
                        public void onSuccess(SaveCustomer.ResponseValue result) {
                            // isUpdate tells an update of an existing row apart from an insert, so
                            // the view can show the matching message.
                            if (result.isUpdate()) {
                                mView.showUpdateSuccess();
                            } else {
                                mView.showSaveSuccess();
                            }
                            //noinspection ConstantConditions
                            mCustomer.setDatabaseId(result.getId());
                            // Storing the returned id turns a newly inserted customer into a saved
                            // one, so later saves update it and deleteRequested shows the dialog.
                            // The reload then keeps this non-null selection and clears the dirty
                            // flag.
                            loadCustomers();
                        }

                        @Override
                        public void onError(SaveCustomer.Error e) {
                            // ERROR_DEFAULT_OBJECT means the default owner was targeted. Every
                            // other key, including ERROR_INSERT, shows the generic failure.
                            switch (e.getErrorKey()) {
                                case SaveCustomer.ERROR_DEFAULT_OBJECT:
                                    mView.showChangingNotPermitted();
                                    break;
                                case SaveCustomer.ERROR_INSERT:
                                default:
                                    mView.showSaveFailed();
                            }
                        }
            });
        } else {
            CLog.e(TAG, new Throwable("Save not started because mCustomer is null"));
        }
    }

    @Override
    public void delete() {
        // Precondition: mCustomer must not be null, because DeleteCustomer reads its database id
        // without a check.
        mUseCaseHandler.execute(mDeleteCustomerUC, new DeleteCustomer.RequestValues(mCustomer),
                new ExtendedUseCase.UseCaseCallback<DeleteCustomer.ResponseValue, DeleteCustomer.Error>() {
                    @Override
                    public void onSuccess(DeleteCustomer.ResponseValue result) {
                        mView.showDeleteSuccess();
                        // Clearing the selection makes the following reload show the first
                        // customer of the new list.
                        mCustomer = null;
                        loadCustomers();
                    }

                    @Override
                    public void onError(DeleteCustomer.Error e) {
                        // The default owner gives its own message; ERROR_GENERIC and any other key
                        // fall through to the generic failure.
                        switch (e.getErrorKey()) {
                            case DeleteCustomer.ERROR_DEFAULT_OBJECT:
                                mView.showDeletingNotPermitted();
                                break;
                            case DeleteCustomer.ERROR_GENERIC:
                            default:
                                mView.showDeleteFailed();
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the customer is stored; mValueChanged and the running state are not kept in the
        // bundle.
        outState.putParcelable(BUNDLE_KEY_CUSTOMER, mCustomer);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored customer survives the next load, because loadCustomers only replaces a null
        // selection.
        mCustomer = savedInstanceState.getParcelable(BUNDLE_KEY_CUSTOMER);
    }

    /**
     * Loads the list of customers.
     */
    private void loadCustomers() {
        // LoadCustomers is called with null request values.
        mUseCaseHandler.execute(mLoadCustomersUC, null,
                new UseCase.UseCaseCallback<LoadCustomers.ResponseValue>() {
                    @Override
                    public void onSuccess(LoadCustomers.ResponseValue result) {
                        mView.refreshCustomerList(result.getCustomers());
                        // An empty list still refreshes the view, but the selection and the dirty
                        // flag are left unchanged.
                        if (result.getCustomers().size() != 0) {
                            // An existing selection is kept. For example, with a list of A and B
                            // and mCustomer null, A becomes the selection and is shown.
                            if (mCustomer == null) {
                                mCustomer = result.getCustomers().get(0);
                            }
                            mView.showCustomer(mCustomer);

                            // Reset the dirty flag, since the loaded customer is not really
                            // changed yet.
                            mValueChanged = false;
                        }
                    }

                    @Override
                    public void onError() {
                        // Just ignore, do nothing
                    }
                });
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean bValue) {
        mIsRunning = bValue;
    }
}
