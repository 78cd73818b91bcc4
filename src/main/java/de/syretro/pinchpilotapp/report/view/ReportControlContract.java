/*
 * The view side shows or hides the controls, toggles the signature button, opens the comment
 * dialog and reports two failures. The presenter side takes button presses, stop, and the edited
 * comment together with its measurement id.
 */
package de.syretro.pinchpilotapp.report.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;

/**
 * Contract between {@link ReportControlPresenter} and {@link ReportControlView}. Defines
 * interaction with the UI
 */
public interface ReportControlContract {

    interface View extends BaseView<Presenter> {

        void showControl();

        void hideControl();

        void showUserSignature(boolean show);

        void showAddCommentDialog(String currentCommentString, long measurementId);

        void informSaveCommentFailed();

        /**
         * ReportControlPresenter calls this when the stored picture count is already four or more.
         */
        void informTooMuchPictures();
    }

    interface Presenter extends BasePresenter {

        void shareButtonHit();

        void addPhotoButtonHit();

        void addSignatureButtonHit();

        void stop();


        void addCommentButtonHit();

        void addedComment(String comment, long id);
    }
}
