/*
 * Deletes a unit under test through ForceMeterDataSource and refuses the default closure. If the
 * request's database id equals DEFAULT_CLOSURE's id, the use case reports ERROR_DEFAULT_OBJECT
 * without calling the data source. Otherwise the data source's delete callback is translated into
 * success with a null response, or into ERROR_GENERIC.
 */
package de.syretro.pinchpilotapp.settings.closure.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;

/**
 * A {@link ExtendedUseCase} which deletes a UUT object from data source.
 */
public class DeleteClosure extends ExtendedUseCase<DeleteClosure.RequestValues,
        DeleteClosure.ResponseValue, DeleteClosure.Error> {

    // public constants
    public static final String ERROR_GENERIC = "unknown";
    /**
     * Callers distinguish outcomes by comparing getErrorKey() against these keys.
     */
    public static final String ERROR_DEFAULT_OBJECT = "defaultobject";

    /**
     * Data source to write into database
     */
    private final ForceMeterDataSource mMeasurementDataSource;

    /**
     * Default constructor
     * @param measurementDataSource Data source to write into database
     */
    public DeleteClosure(ForceMeterDataSource measurementDataSource) {
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // equals is called on the default id, so a UUT with a null database id does not match and
        // is passed on to the data source.
        if (Closure.DEFAULT_CLOSURE.getId().equals(values.getUut().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(DeleteClosure.ERROR_DEFAULT_OBJECT));
        } else {
            mMeasurementDataSource.deleteClosure(values.getUut(),
                    new ForceMeterDataSource.DeleteCallback() {
                        @Override
                        public void onDeleteSuccess() {
                            // The response is null, so callers must not read anything from the
                            // result.
                            getUseCaseCallback().onSuccess(null);
                        }

                        @Override
                        public void onDeleteFailed() {
                            // A failure reported by the data source carries no detail beyond the
                            // generic key.
                            getUseCaseCallback().onError(new DeleteClosure.Error(ERROR_GENERIC));
                        }
                    });
        }
    }

    /**
     * Carries only the key describing why the deletion was refused or failed.
     */
    public static class Error implements ExtendedUseCase.Error {
        private final String mErrorKey;

        /**
         * Standard constructor to set the error key
         *
         * @param key Error key
         */
        public Error(String key) {
            mErrorKey = key;
        }

        public String getErrorKey() {
            return mErrorKey;
        }
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        // Nothing
    }

    /**
     * Wraps the UUT whose database id decides between refusing and deleting.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final UnitUnderTest mUut;

        /**
         * Default constructor
         *
         * @param uut Uut to delete
         */
        public RequestValues(final UnitUnderTest uut) {
            mUut = uut;
        }

        public UnitUnderTest getUut() {
            return mUut;
        }
    }

}
