package de.syretro.pinchpilotapp.settings.closure;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;

import java.util.List;

/**
 * Couples the customer editing screen with its presenter. The View receives its presenter through
 * BaseView and shows feedback, dialogs, the customer list and the selected customer. The Presenter
 * takes user requests, field values and instance-state bundles.
 */
public interface EditCustomerContract {
    interface Presenter extends BasePresenter {
        /**
         * delete runs the deletion itself after the user confirms; deleteRequested is the menu
         * request that may first show that confirmation through showDeleteDialog.
         */
        void delete();

        void insertRequested();

        void deleteRequested();

        void returnRequested();

        void onSaveInstanceState(Bundle outState);

        void onRestoreInstanceState(Bundle outState);

        void stop();

        void setShownCustomer(Customer kCustomer);

        void save();

        /**
         * The view passes true on address edits and false after the user confirms discarding,
         * before repeating the insert or return request.
         */
        void valueChanged(boolean kValueChanged);

        void setName(String kName);

        void setAddress(String kAddress);
    }

    interface View extends BaseView<Presenter> {
        void showSaveSuccess();

        void showUpdateSuccess();

        void showSaveFailed();

        /**
         * May receive null or an unsaved customer; the view decides whether anything is returned
         * to the caller.
         */
        void finishCustomerEditing(Customer customer);

        void refreshCustomerList(List<Customer> kCustomers);

        void showCustomer(Customer kCustomer);

        void showDeleteDialog(Customer kCustomer);

        void showDeleteSuccess();

        void showDeleteFailed();

        void enableInserting(boolean kInserting);

        void showDiscardChangesBeforeInserting();

        void showDiscardChangesBeforeFinishing();

        void showDeletingNotPermitted();

        void showChangingNotPermitted();
    }
}
