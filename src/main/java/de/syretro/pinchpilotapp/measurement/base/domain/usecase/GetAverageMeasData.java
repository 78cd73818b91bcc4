/*
 * Computes the mean of the last readings in the live value list over a requested time window and
 * reports it through the use-case callback. The window length in samples is the requested seconds
 * times the data rate from the preference cache. The readings come from the value cache as a list
 * of doubles. Without a running live measurement the result is 0. With one running, a null or
 * empty reading list is reported as an error.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;

import java.util.ArrayList;

public class GetAverageMeasData extends UseCase<GetAverageMeasData.RequestValues, GetAverageMeasData.ResponseValue> {

    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementPreferenceCache mMeasurementPreferenceCache;

    public GetAverageMeasData(MeasurementValueCache measurementValueCache, MeasurementPreferenceCache measurementPreferenceCache) {
        mMeasurementValueCache = measurementValueCache;
        mMeasurementPreferenceCache = measurementPreferenceCache;
    }

    @Override
    protected void executeUseCase(final GetAverageMeasData.RequestValues values) {

        if (mMeasurementValueCache.isLiveMeasurementRunning()) {
            ArrayList<Double> dataValues = mMeasurementValueCache.getMeasurementValuesAsDoubleList();

            if (dataValues == null) {
                getUseCaseCallback().onError();
                return;
            }

            // Window size in samples: 0.5 s at a rate of 100 gives 50. The cast truncates, so 0.3
            // s at rate 1 gives 0, which the clamp below raises to 1 so the final division never
            // divides by zero.
            int counts = (int) (values.getTimeInSec() * mMeasurementPreferenceCache.getPreferences().getDataRate().getRate());
            int arraySize = dataValues.size();
            counts = counts < 1 ? 1 : counts;

            if (arraySize == 0) {
                getUseCaseCallback().onError();
                return;
            }

            // With fewer stored readings than the window asks for, all of them are averaged: 50
            // requested with 30 stored averages indices 0 to 29 and divides by 30.
            if (counts > arraySize) {
                counts = arraySize;
            }

            double average = 0;

            // Sums only the last counts entries of the list, starting at index arraySize - counts.
            for (int i = arraySize - counts; i < arraySize; i++) {
                average += dataValues.get(i);
            }

            getUseCaseCallback().onSuccess(new ResponseValue(average / counts));
        } else {
            //No live measurement, average is 0
            getUseCaseCallback().onSuccess(new ResponseValue(0));
        }
    }

    public static class RequestValues implements UseCase.RequestValues {

        private final double timeInSec;

        public RequestValues(double timeInSec) {
            this.timeInSec = timeInSec;
        }

        public double getTimeInSec() {
            return timeInSec;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final double average;

        public ResponseValue(double average) {
            this.average = average;
        }

        public double getAverage() {
            return average;
        }
    }
}
