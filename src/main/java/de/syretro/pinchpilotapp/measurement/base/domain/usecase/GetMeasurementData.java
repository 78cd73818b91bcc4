/*
 * Hands the current measurement value list from the value cache to the caller. Alongside it goes a
 * flag that is true while the connected device is in the Taring state. Only the success callback
 * is called. The list is passed on exactly as the cache returns it, with no null or empty check.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

import java.util.ArrayList;

public class GetMeasurementData extends UseCase<GetMeasurementData.RequestValues, GetMeasurementData.ResponseValue> {

    private final MeasurementValueCache measurementValueCache;
    private final DeviceDataCache mDeviceCache;

    public GetMeasurementData(MeasurementValueCache valueCache, DeviceDataCache deviceCache) {
        this.measurementValueCache = valueCache;
        mDeviceCache = deviceCache;
    }

    @Override
    protected void executeUseCase(GetMeasurementData.RequestValues values) {
        // The zeroing flag comes from comparing the device state with Taring via equals, so every
        // other state gives false.
        getUseCaseCallback().onSuccess(new ResponseValue(measurementValueCache.getMeasurementValuesAsDoubleList(),
                mDeviceCache.getDevice().getState().equals(DeviceState.Taring)));
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final ArrayList<Double> mValues;
        /**
         * Holds the device state as it was when this response was built; it does not follow later
         * state changes.
         */
        private final boolean mIsZeroing;

        public ResponseValue(ArrayList<Double> values, boolean isZeroing) {
            mValues = values;
            mIsZeroing = isZeroing;
        }

        public ArrayList<Double> getValues() {
            return mValues;
        }

        public boolean IsZeroing() { return mIsZeroing; }
    }
}
