package de.syretro.pinchpilotapp.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

/**
 * Reads the rotation an image's EXIF data asks for and rotates bitmaps by it.
 */
public class ExifImageFileHelper {

    /**
     * @return the clockwise rotation in degrees (0, 90, 180 or 270) stored in the EXIF orientation
     */
    public static int getImageRotationForFile(ExifInterface exif) {
        return exif.getRotationDegrees();
    }

    /**
     * @return a new bitmap turned clockwise by the given degrees
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
