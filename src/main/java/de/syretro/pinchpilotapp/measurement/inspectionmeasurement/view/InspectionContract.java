/*
 * Declares the two sides of the inspection screen. View receives lists, selections, dialog
 * requests, the cancel-button state and the mode to display. Presenter receives the user's
 * selections, dialog answers and mode toggle, and its holder starts and stops it.
 * InspectionPresenter implements Presenter and calls setPresenter on the View in its constructor.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */

public interface InspectionContract {

    interface View extends BaseView<Presenter> {

        void showAvailableInspections(List<Inspection> availableInspections);

        void showSelectedInspection(Inspection selectedInspection);

        void showAvailableUUTs(List<UnitUnderTest> unitUnderTests);

        void showSelectedUut(UnitUnderTest unitUnderTest);

        void setSelectionEnabled(boolean enabled);

        void showCancelDialog();

        /**
         * Called with the inspection whose selection was refused because an inspection is
         * unfinished; finishInspectionSetInspection takes that same value to finish the sequence
         * and retry.
         */
        void showFinishInspectionDialogForSetInspection(Inspection selected);

        void showFinishInspectionDialogForSetUUT(UnitUnderTest uut);

        void showFinishInspectionDialogForOpenScan();

        void showNotPossibleWhileRunning();

        /**
         * The first flag says whether an inspection is active, the second whether it may be
         * canceled; with nothing active the presenter passes false, true.
         */
        void updateCancelButton(boolean inspectionActive, boolean inspectionCancelable);

        void updateMode(MeasurementMode mode);
    }

    interface Presenter extends BasePresenter {

        void setSelectedInspection(Inspection inspection);

        void setSelectedUUT(UnitUnderTest unitUnderTest);

        void finishInspectionSetInspection(Inspection inspection);

        void finishInspectionSetUUt(UnitUnderTest uut);

        void finishInspectionOpenScan();

        void finishCancelRequest();

        void openScan();

        void finishInspectionDismissed();

        /**
         * A true value selects Single mode, and false selects Inspection mode.
         */
        void setModeSingle(boolean isChecked);

        void dismissActive();

        /**
         * True from a successful start until the next stop.
         */
        boolean isRunning();

        void stop();

    }


}
