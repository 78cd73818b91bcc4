package de.syretro.pinchpilotapp.settings.closure;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

import java.util.List;

/**
 * @brief This is the contract class that defines the communication between
 * the view and the presenter for editing closures.
 *
 */
public interface EditClosureContract {

    /**
     * Screen side of closure editing. The presenter decides what is shown and calls these methods.
     */
    interface View extends BaseView<Presenter> {

        void showClosure(UnitUnderTest _unitUnderTest);

        void showDeleteDialog(UnitUnderTest _unitUnderTest);

        void refreshClosureList(List<UnitUnderTest> unitUnderTestList);

        void refreshClosureTypeList(List<UnitUnderTestType> unitUnderTestTypeList);

        void refreshCustomerList(List<Customer> customerList);

        /**
         * The id is a boxed Long, so callers may pass null.
         */
        void finishClosureEditing(Long resultClosureTypeId);

        /**
         * @brief Enables editing or only displays the closure data.
         *
         * @param _enable true = enables inserting, false = disables inserting.
         */
        void enableInserting(boolean _enable);

        void openEditClosureTypeActivity(UnitUnderTestType unitUnderTestType);

        void openEditCostumerActivity(Customer customer);

        void showChangingNotPermitted();

        void showDeletingNotPermitted();

        void showBarcodeAlreadyExistsDialog(long barcode);

        void showSaveSuccess();

        void showSaveFailed();

        void showUpdateSuccess();

        void showDeleteSuccess();

        void showDeleteFailed();

        void showDiscardChangesBeforeAdding();

        /**
         * The flag tells whether finishing was triggered by the back button.
         */
        void showDiscardChangesBeforeFinishing(boolean isBackPressed);
    }

    /**
     * Logic side of closure editing. The view forwards user input and lifecycle events here.
     */
    interface Presenter extends BasePresenter {

        /**
         * Pairs with onRestoreInstanceState, which reads back the state stored into the same
         * Bundle.
         */
        void onSaveInstanceState(Bundle outState);

        void onRestoreInstanceState(Bundle savedInstanceState);

        void setName(String _name);

        void setDescription(String _description);

        void setScanCode(String _scanCode);

        void setSerialNumber(String _serialNumber);

        /**
         * These setters select the closure, customer or closure type that is currently shown.
         */
        void setShownClosure(UnitUnderTest _closure);

        void setShownCustomer(Customer _customer);

        void setShownClosureType(UnitUnderTestType _closureType);

        /**
         * Asks for deletion. delete performs it, and showDeleteDialog lies between the two.
         */
        void deleteRequested();

        void editClosureTypesRequested();

        void editCustomerRequested();

        /**
         * @brief Requests returning to the previous screen.
         *
         */
        void returnRequested();

        /**
         * @brief Requests inserting a new closure.
         *
         */
        void insertRequested();

        /**
         * @brief Called when a value has changed.
         *
         * @param _dialogMode Are the values coming from a dialog?
         */
        void valueChanged(boolean _dialogMode);

        void save();

        void delete();

        void stop();
    }
}
