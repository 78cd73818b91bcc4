/*
 * Writes a stored measurement to a PPDX file. It loads the sequence for the given result id from
 * the force meter data source, opens the target file and serializes the sequence into it. Every
 * outcome is reported from within the data source callback, and each failure stage maps to its own
 * ResponseErrorMessage wrapped in Error.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.services.file.PPDXSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GeneratePPDXFile extends ExtendedUseCase<GeneratePPDXFile.RequestValues, GeneratePPDXFile.ResponseValue, GeneratePPDXFile.Error> {

    private final ForceMeterDataSource mSource;

    public GeneratePPDXFile(ForceMeterDataSource source) {
        this.mSource = source;
    }


    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Everything below runs inside the data source callbacks; executeUseCase itself reports
        // nothing directly.
        mSource.getMeasurement(requestValues.getResultId(), new ForceMeterDataSource.GetMeasurementCallback() {
            @Override
            public void onGetMeasurementLoaded(StoredSequence data) {
                OutputStream outputStream = null;
                try {
                    // FileOutputStream creates or truncates the file; an inaccessible path throws
                    // FileNotFoundException, an IOException, which is caught before any
                    // serialization.
                    outputStream = new FileOutputStream(requestValues.getFilepath());
                } catch (IOException e) {
                    // Returning here matters because the later block closes the stream, which is
                    // still null at this point.
                    getUseCaseCallback().onError(new Error(ResponseErrorMessage.FILE_ACCESS_NOT_POSSIBLE_ERROR));
                    return;
                }
                try {
                    PPDXSerializer.serialize(data, outputStream);
                    getUseCaseCallback().onSuccess(null);
                } catch (IOException e) {
                    getUseCaseCallback().onError(new Error(ResponseErrorMessage.PARSING_IO_ERROR));
                } finally {
                    // The stream is closed whether serialization succeeded or not. A close failure
                    // sends FILE_CLOSING_ERROR after the success or parsing error already sent, so
                    // a caller can receive two callbacks.
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        getUseCaseCallback().onError(new Error(ResponseErrorMessage.FILE_CLOSING_ERROR));
                    }
                }
            }

            @Override
            public void onDataNotAvailable() {
                // No stored sequence for the id yields NO_SEQUENCE_ERROR, and no file is opened.
                getUseCaseCallback().onError(new Error(ResponseErrorMessage.NO_SEQUENCE_ERROR));
            }
        });
    }

    /**
     * One value per failure stage: loading, opening, closing and serializing.
     */
    private enum ResponseErrorMessage {
        NO_SEQUENCE_ERROR,
        FILE_ACCESS_NOT_POSSIBLE_ERROR,
        FILE_CLOSING_ERROR,
        PARSING_IO_ERROR;
    }

    public static class Error implements ExtendedUseCase.Error {
        private final ResponseErrorMessage msg;

        public Error(ResponseErrorMessage msg) {
            this.msg = msg;
        }

        public ResponseErrorMessage getMsg() {
            return msg;
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {

        /**
         * Boxed Long, handed unchanged to the data source lookup.
         */
        private final Long mResultId;
        private final File mFilepath;

        public RequestValues(Long resultId, File filepath) {
            this.mResultId = resultId;
            this.mFilepath = filepath;
        }

        public Long getResultId() {
            return mResultId;
        }

        public File getFilepath() {
            return mFilepath;
        }
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        public ResponseValue() {}
    }
}
