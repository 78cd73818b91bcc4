/*
 * Deletes a signature file as a use case. It reports success when the file is removed or was never
 * there, and reports error only when the delete call fails. On success the presenter clears the
 * drawing and shows a deleted message.
 */
package de.syretro.pinchpilotapp.services.signature.domain;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;

import java.io.File;

/**
 * Dismiss Signature file
 */

public class DismissSignature extends UseCase<DismissSignature.RequestValues, DismissSignature.ResponseValue> {



    public DismissSignature() {

    }

    /**
     * Deletes the signature file if it exists.
     */
    @Override
    protected void executeUseCase(DismissSignature.RequestValues requestValues) {
        File signatureFile = new File(requestValues.getFilePath());
        // Missing paths and directories are left alone and count as success, so dismissing a
        // signature that was never saved still clears the view.
        if (signatureFile.exists() && !signatureFile.isDirectory()) {
            boolean fileDeleted = signatureFile.delete();
            if (fileDeleted)
                getUseCaseCallback().onSuccess(new ResponseValue());
            else
                getUseCaseCallback().onError();
            return;
        }
        // Reached only when nothing needed deleting.
        getUseCaseCallback().onSuccess(new ResponseValue());
    }


    /**
     * Path of the signature file to delete.
     */
    public static class RequestValues implements UseCase.RequestValues {

        private final String mFilePath;

        public RequestValues(String filePath) {

            mFilePath = filePath;
        }

        String getFilePath() {
            return mFilePath;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
