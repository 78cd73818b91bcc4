/*
 * Declares the MVP pair for the report screen. The view starts picture capture or signature entry
 * for an id, shows live view, loading or a refreshed report path. The presenter saves pictures and
 * signed reports per id and handles a recreate request.
 */
package de.syretro.pinchpilotapp.report.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;

public interface ReportContract {

    interface View extends BaseView<Presenter> {

        void takePicture(long measurementSequenceId);

        void addSignature(long id);

        void showLiveView();

        void showReportLoading();

        void refreshReportView(String reportPath);

        void showNoReportAvailable();
    }

    interface Presenter extends BasePresenter {

        void stop();

        void savePictureForReport(String fileNamePlusExtension, long id);

        void saveSignedReport(String signatureToSave, long id);

        void recreateButtonHit();
    }
}
