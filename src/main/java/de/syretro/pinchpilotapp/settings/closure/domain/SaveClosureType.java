/*
 * Saves a closure type through ForceMeterDataSource and refuses the default type. A type whose
 * database id equals DEFAULT_TYPE's id fails with ERROR_DEFAULT_OBJECT, and the data source is not
 * called. Otherwise saveClosureType reports one of three outcomes. An insert or an update becomes
 * a ResponseValue holding the row id and whether it was an update. A failure becomes
 * ERROR_GENERIC.
 */
package de.syretro.pinchpilotapp.settings.closure.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.ClosureType;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

/**
 * A {@link ExtendedUseCase} which saves a type of UUT object into data source.
 */
public class SaveClosureType extends ExtendedUseCase<SaveClosureType.RequestValues,
        SaveClosureType.ResponseValue, SaveClosureType.Error> {

    /**
     * public constants
     */
    public static final String ERROR_DEFAULT_OBJECT = "defaultobject";
    /**
     * Unlike SaveClosure, this use case has no barcode key; the only keys are the default-object
     * key and the generic one.
     */
    public static final String ERROR_GENERIC = "unknown";

    /**
     * Data source to write into database
     */
    private final ForceMeterDataSource mMeasurementDataSource;

    /**
     * Default constructor
     *
     * @param measurementDataSource Data source to write into database
     */
    public SaveClosureType(ForceMeterDataSource measurementDataSource) {
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // A type with a null database id does not match the default id and is saved through the
        // data source.
        if (ClosureType.DEFAULT_TYPE.getId().equals(values.getType().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(SaveClosureType.ERROR_DEFAULT_OBJECT));
        } else {
            // The data source decides between insert and update and reports which one happened
            // through the matching callback.
            mMeasurementDataSource.saveClosureType(values.getType(),
                    new ForceMeterDataSource.SaveClosureTypeCallback() {
                        @Override
                        public void onSaveSuccessful(long id) {
                            // A new row reports isUpdate false, and an updated row (below) reports
                            // true, each with the row id.
                            getUseCaseCallback().onSuccess(new ResponseValue(
                                    id, false));
                        }

                        @Override
                        public void onUpdateSuccessful(long id) {
                            getUseCaseCallback().onSuccess(new ResponseValue(
                                    id, true));
                        }

                        @Override
                        public void onSaveFailed() {
                            // A failed save yields only the generic key, with no further detail.
                            getUseCaseCallback().onError(
                                    new Error(ERROR_GENERIC));
                        }
                    });
        }
    }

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

    /**
     * Holds the saved row's id, boxed from the callback's long, and whether the row already
     * existed.
     */
    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        private final Long mId;
        private final boolean mIsUpdate;

        public ResponseValue(final Long id, boolean isUpdate) {
            mId = id;
            mIsUpdate = isUpdate;
        }

        public Long getId() {
            return mId;
        }

        public boolean isUpdate() {
            return mIsUpdate;
        }
    }

    /**
     * The single type in the request is checked against the default and then saved.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final UnitUnderTestType type;

        /**
         * Default constructor
         *
         * @param type Uut type to save
         */
        public RequestValues(final UnitUnderTestType type) {
            this.type = type;
        }

        public UnitUnderTestType getType() {
            return type;
        }
    }

}
