/*
 * Declares the contract between the measurement control screen and its presenter. The View side
 * shows or hides the start, stop, discard and save controls and displays outcome messages. The
 * Presenter side receives the control button, discard and save actions and calls back into the
 * View.
 */
package de.syretro.pinchpilotapp.measurement.control.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerType;

interface MeasurementControlContract {

	interface View extends BaseView<Presenter> {


		void showStartControl();

		void showStopControl();

		void showDiscardControl();

		void hideAllControls();

		/**
		 * saved is true after a successful save and false after a failed one.
		 */
		void showSaveMessage(boolean saved);

		void showMeasurementFinishedOptionsControl();

		void hideMeasurementFinishedOptionsControl();


		void showResultFiltered();

        void showDiscardMessage(boolean removed);

        void showWrongAssemblyMessage(SpacerType typeLeft, SpacerType typeRight);

		void showStartFailedMessage();

		void logFirebaseMeasuringEvent(String sensorType);

		void showMeasurementTooShort();

        /**
         * resId is an Android string resource id, for example R.string.value_queue_full.
         */
        void showErrorMessage(int resId);
    }

	interface Presenter extends BasePresenter {

		void measurementControlButtonHit();

		void discardSingleMeasurement();

		void saveMeasurement();

    }


}
