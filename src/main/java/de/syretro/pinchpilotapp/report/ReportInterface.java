package de.syretro.pinchpilotapp.report;

import de.syretro.pinchpilotapp.report.domain.FileType;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Storage of report file paths, attachments and comments for measurements and results.
 */
public interface ReportInterface {

    /**
     * Saves filePath for the measurement. callback reports onSuccess or onFailed.
     */
    void storeFilePathForMeasurement(long measurementId, String filePath, WritePathCallback callback);

    interface WritePathCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Loads a String with the filepath to a specific attachment of a Measurement. The callback
     * gets notified on success or failure.
     *
     * @param measurementId    id of measurement
     * @param getPathCallback callback-function to deliver result
     */
    void getFilePathForMeasurement(long measurementId, getPathCallback getPathCallback);

    interface getPathCallback {
        void onPathLoaded(String path);

        void onFailed();
    }

    /**
     * Stores an attachment for a result
     *
     * @param resultId of result
     * @param outputStream Stream with data of attachment
     * @param callback     callback-function to deliver result
     */
    void storeAttachmentForResult(long resultId, FileType fileType, ByteArrayOutputStream outputStream, WritePathCallback callback);

    /**
     * Stores the comment of a result
     *
     * @param resultId Id of measurement
     * @param comment  comment to store
     * @return success of operation
     */
    boolean storeCommentForMeasurement(long resultId, String comment);

    /**
     * Loads a list of byte arrays with the attachments for a specific result. The callback is used to recognize when processing is done.
     *
     * @param resultId   id of result
     */
    void loadAttachmentsForResult(long resultId, FileType fileType, ReportInterface.LoadAttachmentCallback callback);

    /**
     * Loads the count of attachmentds for a specific result
     *
     * @param resultId id of result
     * @return count of attached object
     */
    long getCountOfAttachmentsForResult(long resultId, FileType fileType);

    /** Callback called when loading the list of Attachemnts is finished */
    interface LoadAttachmentCallback {
        /**
         * fileBytes holds one byte array per attachment, all of type fileType.
         */
        void onAttachmentLoaded(List<byte[]> fileBytes, FileType fileType);

        void onLoadingFailed();

        /**
         * Reported instead of onAttachmentLoaded when there is nothing to load.
         */
        void onNothingToLoad();
    }

}
