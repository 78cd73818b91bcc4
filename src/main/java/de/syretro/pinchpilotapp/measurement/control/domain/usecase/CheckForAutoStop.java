/*
 * Decides whether a measurement should stop automatically by passing all cached measurement values
 * to the value cache's timer. Without a timer the use case reports an error. Otherwise it reports
 * the timer's verdict in a ResponseValue.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

public class CheckForAutoStop extends UseCase<CheckForAutoStop.RequestValues, CheckForAutoStop.ResponseValue> {
    private final MeasurementValueCache measValCache;

    public CheckForAutoStop(MeasurementValueCache measValCache) {
        this.measValCache = measValCache;
    }


    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // A null timer ends the call with onError, and no ResponseValue is built.
        if(measValCache.getTimer() == null) {
            getUseCaseCallback().onError();
            return;
        }

        // The timer receives the whole cached value list as doubles on every run, not only the
        // newest sample.
        boolean autostop = measValCache.getTimer().checkIncomingValues(measValCache.getMeasurementValuesAsDoubleList());

        getUseCaseCallback().onSuccess(new ResponseValue(autostop));
    }


    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private boolean autoStopRequired;

        public ResponseValue(boolean autoStopRequired) {
            this.autoStopRequired = autoStopRequired;
        }

        public boolean isAutoStopRequired() {
            return autoStopRequired;
        }
    }
}
