/*
 * Declares the storage operations for closures, closure types, owners, companies, operators,
 * guidelines, inspections, measurements, and their attachments and file paths. Almost every
 * operation hands its outcome to a nested callback interface instead of returning it. Each
 * callback has separate methods for success and for failure or an empty result. Three calls return
 * directly: the attachment count, storing a comment and getOperator. Callers such as
 * ExampleInitializer chain these calls, starting the next request from inside a success callback.
 */
package de.syretro.pinchpilotapp.data.local;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.MeasurementSequenceBase;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Main entry point for accessing force meter data.
 */
public interface ForceMeterDataSource {

    /**
     * Reports only the names of stored guidelines; getDirective loads a single guideline by one of
     * those names.
     */
    void getDirectivesList(@NonNull GetDirectivesListCallback callback);

    void loadClosures(@NonNull LoadClosuresCallback callback);

    void loadClosureTypes(@NonNull LoadClosureTypesCallback callback);

    void loadCompanies(@NonNull LoadCompaniesCallback callback);

    void loadOwners(@NonNull LoadOwnersCallback callback);

    /**
     * Attachments are addressed by measurement id and FileType; an empty result is reported
     * through its own callback method, apart from a failure.
     */
    void loadAttachmentsForResult(long measId, @NonNull FileType type,
                                  @NonNull LoadAttachmentCallback loadCallback);

    /**
     * Answers directly through its return value, unlike the callback-based loading call above.
     */
    long getCountOfAttachmentsForResult(long resultId, @NonNull FileType type);

    /**
     * The callback may be null when the caller does not need to know the outcome.
     */
    void storeAttachmentForResult(long measId, @NonNull FileType type,
            @Nullable ByteArrayOutputStream image, @Nullable WritePathCallback callback);

    /**
     * Takes a list of ResultFilter values and answers with measurement ids together with
     * InspectionGroup entries.
     */
    void getMeasurementList(@NonNull List<ResultFilter> filter,
                            @NonNull GetMeasurementIdsCallback callback);

    /**
     * Takes the same kind of filter list as getMeasurementList and answers with a single
     * InspectionGroup for the given sequence, or with onNotAvailable.
     */
    void getMeasurementPointForSequence(@NonNull MeasurementSequenceBase measurementSequence,
                                              @NonNull List<ResultFilter> passedFilters,
                                              @NonNull LoadMeasurementPointCallback callback);

    /**
     * Reports through the same callback type as a closure lookup, so its result arrives as a
     * UnitUnderTest.
     */
    void getQuickMeasurement(@NonNull GetMeasurementObjectCallback callback);

    /**
     * A lookup that succeeds may still deliver a null path through onPathLoaded, which callers
     * must tell apart from onFailed.
     */
    void getFilePathForMeasurement(long measId, @NonNull GetPathCallback callback);

    void storeFilePathForMeasurement(long measId, @NonNull String filePath,
                                     @Nullable WritePathCallback callback);

    /**
     * Answers with the measured locations together with their Inspection and an optional closure,
     * or with onNoLocationsAvailable.
     */
    void getMeasuredLocations(int hash,
                              @NonNull LoadMeasuredLocationsCallback callback);

    void getMeasurement(@NonNull Long measurementId,
                        @NonNull GetMeasurementCallback callback);

    /**
     * Reports success as a boolean return value; the comment itself may be null.
     */
    boolean storeCommentForMeasurement(long measId, @Nullable String comment);

    /**
     * Direct counterpart of loadOperator: it is declared never to return null, while loadOperator
     * reports failure through its callback instead.
     */
    @NonNull User getOperator(long operatorId);

    void getMeasurementObject(long closureId,
                              @NonNull GetMeasurementObjectCallback callback);

    /**
     * Looks up a closure by scanned code instead of by id, reporting through the same callback
     * type as getMeasurementObject.
     */
    void getMeasurementObjectByScanCode(@NonNull String scanCode,
                                        @NonNull GetMeasurementObjectCallback callback);

    void getMeasurementObjects(@NonNull GetMeasurementObjectsCallback callback);

    void getDirective(@NonNull String guidelineName,
                      @NonNull GetDirectiveCallback callback);

    void saveDirective(@NonNull AbstractGuideline guideline,
                       @NonNull SaveDirectiveCallback callback);

    void loadOperator(long operatorId, @NonNull GetOperatorCallback callback);

    void getInspections(@NonNull LoadInspectionsCallback callback);

    void getInspection(long inspectionId, @NonNull LoadInspectionCallback callback);

    /**
     * A closure save has four possible outcomes in SaveClosureCallback, so callers must handle an
     * update or a duplicate barcode as well as an insert or a failure.
     */
    void saveClosure(@NonNull UnitUnderTest closure,
                     @NonNull SaveClosureCallback callback);

    void saveClosureType(@NonNull UnitUnderTestType type,
                         @NonNull SaveClosureTypeCallback callback);

    void saveCompany(@NonNull ExecutingCompany company,
                     @NonNull SaveCompanyCallback callback);

    void saveOwner(@NonNull Customer owner,
                   @NonNull SaveOwnerCallback callback);

    /**
     * Insert and update report through separate callback types; InsertCallback may hand back a
     * null id.
     */
    void storeOperator(@NonNull User operator, InsertCallback callback);

    void updateOperator(@NonNull User operator, UpdateCallback callback);

    void deleteCompany(@NonNull ExecutingCompany company, DeleteCallback callback);

    void deleteOwner(@NonNull Customer owner, DeleteCallback callback);

    void deleteClosure(@NonNull UnitUnderTest closure, @NonNull DeleteCallback callback);

    void deleteClosureType(@NonNull UnitUnderTestType closureType,
                           DeleteCallback callback);

    void saveMeasurement(@NonNull ActiveSequence sequence,
                         @NonNull SaveMeasurementCallback callback);

    /**
     * deleteMeasurement and deleteAllMeasurements accept a null callback, while deleteClosure
     * requires one.
     */
    void deleteMeasurement(long id, @Nullable DeleteCallback callback);

    void deleteAllMeasurements(@Nullable DeleteCallback callback);

    /**
     * Three outcomes: a failure, nothing stored for the given id and type, or the raw bytes of
     * each attachment together with a FileType.
     */
    interface LoadAttachmentCallback {

        void onLoadingFailed();

        void onNothingToLoad();

        void onAttachmentLoaded(@NonNull List<byte[]> attachments, @NonNull FileType type);
    }

    interface WritePathCallback {

        void onSuccess();

        void onFailed();
    }

    interface GetPathCallback {

        void onPathLoaded(@Nullable String filePath);

        void onFailed();
    }

    interface UpdateCallback {
        void onUpdateSuccessful();

        void onUpdateFailed();
    }

    interface InsertCallback {
        void onInsertSuccessful(@Nullable Long id);

        void onInsertFailed();
    }

    interface GetOperatorCallback {
        void onOperatorLoaded(@NonNull User operator);

        void onLoadingFailed();
    }

    interface LoadCompaniesCallback {
        void onCompaniesLoaded(@NonNull List<ExecutingCompany> companies);

        void onLoadingFailed();
    }

    interface LoadOwnersCallback {
        void onOwnersLoaded(@NonNull List<Customer> owners);

        void onLoadingFailed();
    }

    interface LoadInspectionsCallback {
        void onInspectionLoaded(@NonNull List<Inspection> inspections);

        void onLoadingFailed();
    }

    interface LoadInspectionCallback {
        void onInspectionLoaded(@NonNull Inspection inspection);

        void onLoadingFailed();
    }

    /**
     * The save callbacks for companies, owners and closure types tell an insert apart from an
     * update of an existing row, and both outcomes carry a row id.
     */
    interface SaveCompanyCallback {
        void onSaveSuccessful(long rowId);

        void onUpdateSuccessful(long rowId);

        void onSaveFailed();
    }

    interface SaveOwnerCallback {
        void onSaveSuccessful(long rowId);

        void onUpdateSuccessful(long rowId);

        void onSaveFailed();
    }

    interface LoadClosureTypesCallback {

        void onClosureTypesLoaded(@NonNull List<UnitUnderTestType> closureTypes);

        void onLoadingFailed();
    }

    interface SaveClosureTypeCallback {
        void onSaveSuccessful(long rowId);

        void onUpdateSuccessful(long rowId);

        void onSaveFailed();
    }

    interface LoadClosuresCallback {

        void onClosuresLoaded(@NonNull List<UnitUnderTest> closures);

        void onLoadingFailed();
    }

    /**
     * ExampleInitializer continues only on onSaveSuccessful and treats the other three outcomes as
     * the end of its chain; onBarcodeNotUnique carries an id rather than a message.
     */
    interface SaveClosureCallback {

        void onSaveSuccessful(long cloId);

        void onUpdate(long cloId);

        void onBarcodeNotUnique(long cloBarcodeId);

        void onSaveFailed();
    }

    interface GetMeasurementObjectsCallback {

        void onGetMeasurementObjectsLoaded(@NonNull List<UnitUnderTest> measurementObjects);

        void onDataNotAvailable();
    }

    interface GetMeasurementObjectCallback {

        void onGetMeasurementObjectLoaded(@NonNull UnitUnderTest measurementObject);

        void onDataNotAvailable();
    }

    interface GetMeasurementCallback {

        void onGetMeasurementLoaded(@NonNull StoredSequence measurement);

        void onDataNotAvailable();
    }

    /**
     * The saved id arrives boxed and carries no nullness annotation.
     */
    interface SaveMeasurementCallback {
        void onMeasurementSaved(Long id);
        void onMeasurementSaveFailed();
    }

    /**
     * Delivers the matching ids together with the InspectionGroup entries in a single call.
     */
    interface GetMeasurementIdsCallback {

        void onGetMeasurementLoaded(@NonNull List<Long> measurementIds,
                                    @NonNull List<InspectionGroup> groups);

        void onDataNotAvailable();
    }

    /**
     * Both outcomes carry a guideline name, which lets one callback instance tell several saves
     * apart.
     */
    interface SaveDirectiveCallback {

        void onDirectiveSaved(@NonNull String guidelineName);
        void onSaveDirectiveFailed(@NonNull String guidelineName);
    }

    interface GetDirectivesListCallback {

        void onDirectivesLoaded(@NonNull List<String> guidelineNames);

        void onDataNotAvailable();
    }

    interface GetDirectiveCallback {

        void onDirectiveLoaded(@NonNull AbstractGuideline guideline);

        void onDataNotAvailable();
    }

    interface LoadMeasurementPointCallback {
        void onMeasurementPointLoaded(InspectionGroup group);
        void onNotAvailable();
    }

    /**
     * The closure may be null even when locations are found, while the inspection is declared
     * non-null.
     */
    interface LoadMeasuredLocationsCallback {
        void onLocationsLoaded(
                @NonNull List<MeasurementLocation> measuredPoints,
                @NonNull Inspection inspection,
                @Nullable UnitUnderTest closure);

        void onNoLocationsAvailable();
    }

    /**
     * Shared by all delete operations; it carries no id, so the caller must keep track of what it
     * asked to delete.
     */
    interface DeleteCallback {
        void onDeleteSuccess();
        void onDeleteFailed();
    }

}
