/*
 * Defines the two sides of the company editing screen. View holds the calls that show results,
 * dialogs and data, and Presenter holds the calls the view makes for user actions, state saving
 * and field values. EditCompanyActivity implements View and receives its Presenter through
 * setPresenter, which View inherits from BaseView.
 */
package de.syretro.pinchpilotapp.settings.company;

import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;

import java.io.ByteArrayOutputStream;
import java.util.List;

public interface EditCompanyContract {

    interface View extends BaseView<EditCompanyContract.Presenter> {

        void showSaveSuccess();

        void showUpdateSuccess();

        void showDeletingNotPermitted();

        void showChangingNotPermitted();

        void showSaveFailed();

        void fillCompanyList(List<ExecutingCompany> companies);

        void enableInserting(boolean enable);

        void showDiscardChangesBeforeInserting();

        void showDiscardChangesBeforeFinishing();

        void showDeleteDialog(ExecutingCompany company);

        void showDeleteSuccess();

        void showDeleteFailed();

        void finishCompanyEditing(ExecutingCompany company);

        void showCompany(ExecutingCompany company);
    }

    interface Presenter extends BasePresenter {

        void deleteRequested();

        void insertRequested();

        void returnRequested();

        void dismissLogo();

        void save();

        void delete();

        void setSelectedCompany(ExecutingCompany company);

        void onSaveState(Bundle outState);

        void onRestoreState(Bundle inState);

        /**
         * The activity passes true after each text edit and false whenever it fills or resets the
         * fields, so the flag tracks unsaved user edits.
         */
        void valueChanged(boolean changed);

        void stop();

        void setName(String name);

        void setAddress(String address);

        /**
         * Receives the logo as JPEG bytes that the activity has already rotated and scaled.
         */
        void setLogo(ByteArrayOutputStream buffer);
    }
}
