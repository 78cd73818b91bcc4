/*
 * Defines the contract between the measurement value screen and its presenter: the view draws
 * readings, limits, scale and counts, and the presenter adds stop to the base start.
 */
package de.syretro.pinchpilotapp.measurement.base.view;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;

interface MeasurementValueContract {

    interface View extends BaseView<MeasurementValueContract.Presenter> {

        void showValue(double value);

        void showZeroing();
        void showLimit(double limit);
        void showNoData();
        void showMeasurementCount(int count, int required);
        void showAverageValue(double avgValue);
        void setMaxValueForScale(double maxValue);
        void showMaxValue(double maxValue);
        void hideLimit();
    }

    interface Presenter extends BasePresenter {
        void stop();
    }
}
