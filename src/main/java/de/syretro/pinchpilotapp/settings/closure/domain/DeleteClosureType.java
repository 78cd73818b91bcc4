/*
 * Deletes a closure type through ForceMeterDataSource while protecting the default type. When the
 * request's type has the same database id as ClosureType.DEFAULT_TYPE, the use case answers with
 * ERROR_DEFAULT_OBJECT and the data source is not called. Otherwise deleteClosureType runs, and
 * its callback becomes either a success with a null response or an error keyed ERROR_GENERIC.
 */
package de.syretro.pinchpilotapp.settings.closure.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

/**
 * A {@link ExtendedUseCase} which deletes a type of UUT object from data source.
 */
public class DeleteClosureType extends ExtendedUseCase<DeleteClosureType.RequestValues,
        DeleteClosureType.ResponseValue, DeleteClosureType.Error> {

    // public constants
    public static final String ERROR_GENERIC = "unknown";
    /**
     * These keys are what getErrorKey() returns, and callers branch on them.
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
    public DeleteClosureType(ForceMeterDataSource measurementDataSource) {
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // The comparison is called on the default type's id, so a type without a database id does
        // not match and reaches the data source.
        if (ClosureType.DEFAULT_TYPE.getId().equals(values.getClosureType().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(DeleteClosureType.ERROR_DEFAULT_OBJECT));
        } else {
            mMeasurementDataSource.deleteClosureType(values.getClosureType(),
                    new ForceMeterDataSource.DeleteCallback() {
                        @Override
                        public void onDeleteSuccess() {
                            // Nothing is returned on success; the result passed on is null.
                            getUseCaseCallback().onSuccess(null);
                        }

                        @Override
                        public void onDeleteFailed() {
                            // Every data source failure maps to the same generic key.
                            getUseCaseCallback().onError(new DeleteClosureType.Error(ERROR_GENERIC));
                        }
                    });
        }
    }

    /**
     * Holds just the error key fixed at construction.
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
     * The type inside the request is both checked against the default and handed to the data
     * source for deletion.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final UnitUnderTestType mClosureType;

        /**
         * Default constructor
         *
         * @param type Uut type to delete
         */
        public RequestValues(final UnitUnderTestType type) {
            mClosureType = type;
        }

        public UnitUnderTestType getClosureType() {
            return mClosureType;
        }
    }

}
