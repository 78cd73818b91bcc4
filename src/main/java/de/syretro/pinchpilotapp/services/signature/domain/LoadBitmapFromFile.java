/*
 * Decodes an image file into a bitmap as a use case, used at startup to show a previously saved
 * signature. A null path, a missing file, a directory or an undecodable file each end in onError
 * with a debug log. Only a decoded bitmap reaches onSuccess. The presenter treats every error as
 * "nothing stored" and only logs it.
 */
package de.syretro.pinchpilotapp.services.signature.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;

import java.io.File;

/**
 * Load a bitmap from a file
 */

public class LoadBitmapFromFile extends UseCase<LoadBitmapFromFile.RequestValues, LoadBitmapFromFile.ResponseValue> {
    private static final String TAG = "LoadBitmapFromFile";

    public LoadBitmapFromFile() {
    }

    /**
     * Decodes the file into a bitmap.
     */
    @Override
    protected void executeUseCase(LoadBitmapFromFile.RequestValues requestValues) {
        // A null path is expected when the screen opens without a file, so it is handled before
        // building a File, which would throw on null.
        if (requestValues.getFilePath() != null) {
            File signatureFile = new File(requestValues.getFilePath());
            // Existence is checked first so a missing file logs a clearer reason than a failed
            // decode.
            if (!signatureFile.exists() || signatureFile.isDirectory()) {
                Log.d(TAG, "LoadSignature: signature file does not exists");
                getUseCaseCallback().onError();
                return;
            }
            // Default options decode at full size with no sampling.
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap signatureBitmap = BitmapFactory.decodeFile(requestValues.getFilePath(), options);
            // decodeFile returns null when the data is not a readable image, which is reported as
            // an error.
            if (signatureBitmap != null)
                getUseCaseCallback().onSuccess(new ResponseValue(signatureBitmap));
            else {
                Log.d(TAG, "LoadSignature: failed to decode file");
                getUseCaseCallback().onError();
            }

        } else {
            Log.d(TAG, "LoadSignature: signature file is null");
            getUseCaseCallback().onError();
        }
    }


    /**
     * Path of the file to load.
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


    /**
     * The decoded bitmap.
     */
    public static class ResponseValue implements UseCase.ResponseValue {

        /**
         * Handed straight to the view to draw the stored signature.
         */
        private final Bitmap bitmap;

        ResponseValue(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
