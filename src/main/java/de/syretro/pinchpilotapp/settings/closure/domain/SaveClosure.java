/*
 * Saves a unit under test through ForceMeterDataSource, refusing the default closure and reporting
 * barcode clashes. A request whose database id equals DEFAULT_CLOSURE's id fails with
 * ERROR_DEFAULT_OBJECT before the data source is called. Otherwise saveClosure reports one of four
 * outcomes. An insert or an update becomes a ResponseValue with the row id and an update flag. A
 * barcode already in use becomes ERROR_BARCODE_NOT_UNIQUE, carrying the id of the UUT that holds
 * the barcode. Any other failure becomes ERROR_GENERIC.
 */
package de.syretro.pinchpilotapp.settings.closure.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;

/**
 * A {@link ExtendedUseCase} which saves a UUT object into data source.
 */
public class SaveClosure extends ExtendedUseCase<SaveClosure.RequestValues,
        SaveClosure.ResponseValue, SaveClosure.Error> {

    /**
     * public constants
     */
    public static final String ERROR_GENERIC = "unknown";
    public static final String ERROR_DEFAULT_OBJECT = "defaultobject";
    /**
     * This key is the only one for which Error.getBarcodeUUT() is set.
     */
    public static final String ERROR_BARCODE_NOT_UNIQUE = "codeNotUnique";

    /**
     * Data source to write into database
     */
    private final ForceMeterDataSource mSource;

    /**
     * Default constructor
     *
     * @param source Data source to write into database
     */
    public SaveClosure(ForceMeterDataSource source) {
        mSource = source;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // An unsaved UUT with a null id does not equal the default id and proceeds to saveClosure.
        if (Closure.DEFAULT_CLOSURE.getId().equals(values.getUut().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(SaveClosure.ERROR_DEFAULT_OBJECT));
        } else {
            mSource.saveClosure(values.getUut(), new ForceMeterDataSource.SaveClosureCallback() {
                @Override
                public void onSaveSuccessful(long id) {
                    // An insert gives the new row's id, and isUpdate is false.
                    getUseCaseCallback().onSuccess(new ResponseValue(
                            id, false));
                }

                @Override
                public void onUpdate(long id) {
                    // An update of an existing row reports its id, and isUpdate is true.
                    getUseCaseCallback().onSuccess(new ResponseValue(
                            id, true));
                }

                @Override
                public void onBarcodeNotUnique(long id) {
                    // The id passed in belongs to the existing UUT that already has this barcode.
                    // It is attached to the error so the caller can refer to that UUT.
                    SaveClosure.Error err = new Error(ERROR_BARCODE_NOT_UNIQUE);
                    err.setBarcodeUUT(id);
                    getUseCaseCallback().onError(err);
                }

                @Override
                public void onSaveFailed() {
                    // Any remaining failure carries no barcode id, so getBarcodeUUT() returns
                    // null.
                    getUseCaseCallback().onError(
                            new SaveClosure.Error(ERROR_GENERIC));
                }
            });
        }
    }

    /**
     * The key says which failure occurred; the barcode id is filled in only for
     * ERROR_BARCODE_NOT_UNIQUE.
     */
    public static class Error implements ExtendedUseCase.Error {

        /**
         * Error code
         */
        private final String mErrorKey;

        /**
         * In case of barcode not unique barcode UUT is the reference
         * of the existing UUT having the ID "mBarcodeUUT"
         */
        private Long mBarcodeUUT;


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

        /**
         * Returns null unless setBarcodeUUT was called, which in executeUseCase happens only in
         * the barcode case.
         */
        public Long getBarcodeUUT() {
            return mBarcodeUUT;
        }

        public void setBarcodeUUT(Long barcodeUUT) {
            mBarcodeUUT = barcodeUUT;
        }

    }

    /**
     * The primitive id from the callback is boxed into a Long. The update flag lets the caller
     * tell an insert from an update.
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
     * Wraps the UUT to save; its database id decides whether the default check refuses it.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final UnitUnderTest mUut;

        /**
         * Default constructor
         *
         * @param uut Uut to save
         */
        public RequestValues(final UnitUnderTest uut) {
            mUut = uut;
        }

        public UnitUnderTest getUut() {
            return mUut;
        }
    }

}
