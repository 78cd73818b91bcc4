/*
 * Declares both sides of the closure type editor. The presenter receives user actions, field
 * values and instance-state calls from the activity. The view shows the lists, single types,
 * dialogs and messages the presenter asks for. The activity passes trimmed field values through
 * the setters before it calls saveClosureType.
 */
package de.syretro.pinchpilotapp.settings.closure;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface EditClosureTypeContract {
    /**
     * Interface defines the methods the Activity can execute on the Presenter
     */
    interface Presenter extends BasePresenter {

        void onSaveInstanceState(Bundle outState);

        void onRestoreInstanceState(Bundle savedInstanceState);

        /**
         * The activity answers showDeleteDialog with deleteClosureType once the user confirms.
         */
        void deleteRequested();

        void insertRequested();

        void saveClosureType();

        void deleteClosureType();

        void returnRequested();

        void valueChanged(boolean valueChanged);

        void setName(String name);

        void setDescription(String trim);

        void setFactoryNo(String trim);

        void setManufacturer(String trim);

        void setShownClosureType(UnitUnderTestType closureType);

        void stop();

    }

    /**
     * Interface defines the methods the Presenter can execute on the Activity
     */
    interface View extends BaseView<Presenter> {

        void showDeleteDialog(UnitUnderTestType customer);

        /**
         * On confirmation, the activity calls valueChanged(false) and then repeats
         * returnRequested; the inserting variant repeats insertRequested instead.
         */
        void showDiscardChangesBeforeFinishing();

        void showDiscardChangesBeforeInserting();

        void showSaveSuccess();

        void showUpdateSuccess();

        void showSaveFailed();

        void showDeleteSuccess();

        void showDeleteFailed();

        void showDeletingNotPermitted();

        void showChangingNotPermitted();

        void enableInserting(boolean enabled);

        /**
         * The activity finishes with a cancelled result when the type is null or has no database
         * id.
         */
        void finishClosureTypeEditing(UnitUnderTestType closureType);

        void showClosureType(UnitUnderTestType closureType);

        void refreshClosureTypeList(List<UnitUnderTestType> closureTypes);
    }
}
