/*
 * Defines the MVP pair for the operator-editing screen. The Presenter receives user input, menu
 * actions, activity results and instance-state calls from the View. In return it tells the View
 * what to show: save and permission messages, the company list, the operator and signature,
 * discard and delete dialogs, and which activity to start or when to finish.
 */
package de.syretro.pinchpilotapp.settings.operator;

import android.graphics.Bitmap;
import android.os.Bundle;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.List;

public interface EditOperatorContract {
    interface View extends BaseView<Presenter> {

        void showSaveSuccess();

        void showSaveFailed();

        void showDeletingNotPermitted();

        void showChangingNotPermitted();

        void refreshCompanyList(List<ExecutingCompany> companies);

        void showActiveOperator(User operator);

        void showSignature(Bitmap signature);

        void resetSignatureView();

        void showDiscardChangesBeforeInserting();

        void showDiscardChangesBeforeFinishing();

        void showDeleteDialog(User operator);

        void startEditSignatureActivity();

        void startEditCompanyActivity(User operator);

        void finishOperatorEditing(User operator);

    }

    interface Presenter extends BasePresenter {

        void onSaveInstanceState(Bundle outState);

        /**
         * The bundle comes either from saved instance state or from the launching intent's extras.
         */
        void onRestoreInstanceState(Bundle state);

        void setName(String name);

        void setSignature(String path);

        void resetSignature();

        void returnRequested();

        void setSelectedCompany(ExecutingCompany company);

        void editSignatureRequested();

        void save();

        void insertRequested();

        void deleteRequested();

        void insert();

        void delete();

        void startEditCompanyActivityRequested();

        /**
         * The view reports true after each name edit and false once the user confirms discarding
         * changes.
         */
        void valueChanged(boolean hasValueChanged);

        void stop();
    }
}
