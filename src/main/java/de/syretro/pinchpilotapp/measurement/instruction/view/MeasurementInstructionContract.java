/*
 * Declares the two sides of the measurement-instruction card: the presenter receives user actions
 * such as picking a point, asking for point details or stopping, and the view renders
 * instructions, the point list and selection state.
 */
package de.syretro.pinchpilotapp.measurement.instruction.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.instruction.domain.MeasurementInstruction;

import java.util.List;

public interface MeasurementInstructionContract {

    interface Presenter extends BasePresenter {

        /**
         * Called when the user picks a dropdown item, and by the view itself when it falls back to
         * the first point.
         */
        void selectPoint(MeasurementLocation location);

        void infoRequested();

        void stop();
    }

    interface View extends BaseView<Presenter> {

        void showGuidelineInstruction(MeasurementInstruction measurementInstruction);

        void showUserDefinedInstruction(MeasurementInstruction measurementInstruction);

        /**
         * The presenter enables selection only while the active sequence holds no single
         * measurements.
         */
        void enablePointSelection(boolean enable);

        void showNoData();

        void updatePointList(List<MeasurementLocation> measurementLocation);

        void showSelectedPoint(MeasurementLocation measurementLocation);

        void showLocationDescription(MeasurementLocation currentLocation);
    }
}
