package de.syretro.pinchpilotapp.utilities;

import android.graphics.Bitmap;

/**
 * A class that resizes and rotates Bitmaps.
 */
public class ImageProcessingHelper {

    /**
     * Resize a bitmap so that its largest edge has the specified length.
     *
     * @param initialBitmap the bitmap to resize
     * @param maxLength maximum length of the larger edge after resizing
     * @param angleInDegrees clockwise angle of rotation (use 0 to keep original angle, usually
     *                       values between 0 and 360 are reasonable, but other values will not
     *                       crash the program (0, 90, 180 or 270 are recommended ones)
     * @return modified clone of the initialBitmap
     */
    public static Bitmap resizeBitmap(Bitmap initialBitmap, int maxLength, int angleInDegrees) {

        int width = initialBitmap.getWidth();
        int height = initialBitmap.getHeight();

        // if both edges are smaller than the maximum, do not resize
        if(height < maxLength && width < maxLength) {
            // From here on maxLength holds the target height and width the target width. Setting
            // it to height keeps the original size.
            maxLength = height;
        }
        // if height is the larger edge, scale width with the factor that makes height equal to maxLength
        else if (height > width) {
            // The cast truncates. Example: 3000 wide, 4000 high, maxLength 1000 gives 750 × 1000.
            width = (int)((maxLength * width * 1.0f) / height);
        }
        // if width is the larger edge, scale height with the factor that makes width equal to maxLength
        else {
            // Square bitmaps also land here and become maxLength on both edges. Example: 4000 ×
            // 3000 with maxLength 1000 gives 1000 × 750.
            int initMaxLength = maxLength;
            maxLength = (int)((maxLength * height * 1.0f) / width);
            width = initMaxLength;
        }

        // filter false scales without bilinear filtering.
        Bitmap result = Bitmap.createScaledBitmap(initialBitmap, width, maxLength, false);
        if(angleInDegrees != 0) {
            result = ExifImageFileHelper.rotate(result, angleInDegrees);
        }
        return result;
    }
}
