/*
 * Exports one stored result as a PPDX file and hands it to the FileSharer. The sequence is fetched
 * asynchronously by id. On arrival it is serialized into a stream that the sharer opens on the
 * request's file path, the stream is closed, and only then is the same path shared. Each failure
 * ends with onError carrying one ResponseErrorMessage, and success reports null as the response
 * value.
 */
package de.syretro.pinchpilotapp.result.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.services.file.FileSharer;
import de.syretro.pinchpilotapp.services.file.PPDXSerializer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SharePPDXForResult
        extends ExtendedUseCase<SharePPDXForResult.RequestValues, SharePPDXForResult.ResponseValue, SharePPDXForResult.Error> {

    private final ForceMeterDataSource mSource;
    private final FileSharer mSharer;


    public SharePPDXForResult(ForceMeterDataSource source, FileSharer fileSharer) {
        mSource = source;
        mSharer = fileSharer;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        mSource.getMeasurement(requestValues.getResultId(), new ForceMeterDataSource.GetMeasurementCallback() {
            @Override
            public void onGetMeasurementLoaded(StoredSequence measurement) {

                // write ppdx
                OutputStream outputStream = null;
                // The path is taken once and used for both writing and sharing, so the shared
                // file is the one just written. It stays relative: the sharer resolves it inside
                // its sharing directory.
                String ppdxAbsolutePath = requestValues.getPpdxFile().getPath();


                try {
                    // A failure to open the file ends the use case with a file access error before
                    // anything is written; a null stream below gets the same error.
                    outputStream = mSharer.openFileStream(ppdxAbsolutePath);
                } catch (IOException e) {
                    getUseCaseCallback().onError(new Error(ResponseErrorMessage.FILE_ACCESS_NOT_POSSIBLE_ERROR));
                    return;
                }
                if (outputStream != null) {
                    try {

                        PPDXSerializer.serialize(measurement, outputStream);

                    } catch (IOException e) {
                        // The finally block still closes the stream before this return takes
                        // effect, and the file is not shared.
                        getUseCaseCallback().onError(new Error(ResponseErrorMessage.PARSING_IO_ERROR));
                        return;
                    } finally {
                        // Closing happens before sharing, on the success path and the failure path
                        // alike.
                        mSharer.closeFileStream(outputStream);
                    }
                    mSharer.sharePPDXFile(ppdxAbsolutePath);
                    // ResponseValue has no fields, so success passes null rather than an instance.
                    getUseCaseCallback().onSuccess(null);

                } else {
                    getUseCaseCallback().onError(new Error(ResponseErrorMessage.FILE_ACCESS_NOT_POSSIBLE_ERROR));
                }
            }

            @Override
            public void onDataNotAvailable() {
                // This error is raised when the data source has no sequence for the requested id.
                getUseCaseCallback().onError(new Error(ResponseErrorMessage.NO_SEQUENCE_ERROR));
            }
        });
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final Long mResultId;
        private final File mPpdxFile;

        /**
         * The id selects the stored sequence; the file's path is what the sharer opens, writes and
         * then shares.
         */
        public RequestValues(final Long resultId, File ppdxFile) {
            mResultId = resultId;
            mPpdxFile = ppdxFile;
        }

        public Long getResultId() {
            return mResultId;
        }

        public File getPpdxFile() {
            return mPpdxFile;
        }
    }

    private enum ResponseErrorMessage {
        NO_SEQUENCE_ERROR,
        FILE_ACCESS_NOT_POSSIBLE_ERROR,
        PARSING_IO_ERROR
    }

    public static class Error implements ExtendedUseCase.Error {
        private final ResponseErrorMessage msg;

        public Error(ResponseErrorMessage responseErrorMessage) {
            msg = responseErrorMessage;
        }

        public ResponseErrorMessage getMsg() {
            return msg;
        }
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {

    }
}
