package de.syretro.pinchpilotapp.services.signature.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Use case to save signature paths into a bitmap file.
 */

public class SaveSignatureToBitmap extends UseCase<SaveSignatureToBitmap.RequestValues, SaveSignatureToBitmap.ResponseValue> {
    private static final String TAG = "SaveSignatureUC";
    /**
     * Evenly spaced samples taken along each path to estimate its bounds. Points between two
     * samples are not checked.
     */
    final private static int POINTS_PER_PATH = 100;
    /**
     * Margin in source units added around a sampled extreme, so strokes at the edge are not cut
     * off.
     */
    final private static int PATH_PADDING = 15;

    public SaveSignatureToBitmap() {
    }

    /**
     * Main method to save content
     */
    @Override
    protected void executeUseCase(SaveSignatureToBitmap.RequestValues requestValues) {
        // Without a path nothing can be read or written, so this fails before touching the file
        // system.
        if (requestValues.filePath == null) {
            getUseCaseCallback().onError();
            return;
        }
        // Also null when the file exists but pictureRect has no area. The file is then rewritten
        // with the new paths only.
        Bitmap imageToSign = null;
        // check if a file already exists where the signature should be saved
        imageToSign = getStoredSignature();
        OutputStream out;
        if (imageToSign == null) {
            // no signature file exists, so check is signature files need to be created
            if (requestValues.added.size() == 0) {
                getUseCaseCallback().onSuccess(new ResponseValue(requestValues.filePath));
                return;

            }

            File signatureFile = new File(requestValues.filePath);
            try {
                if (!signatureFile.createNewFile() && !signatureFile.isFile()) {
                    CLog.e(TAG, new Throwable("Creating file returned false"));
                    getUseCaseCallback().onError();
                    return;
                }
            } catch (IOException e) {
                CLog.e(TAG, e);
                getUseCaseCallback().onError();
                return;
            }
        }
        try {
            // Opening the stream truncates the file. Any stored image must already be decoded into
            // memory, which getStoredSignature did above.
            out = new FileOutputStream(requestValues.filePath);
        } catch (FileNotFoundException e) {
            CLog.e(TAG, e);
            getUseCaseCallback().onError();
            return;
        }

        // calculate source and destination rect of the original draw and of the signature coordinates

        RectF sourceRect = getSourceRect();
        // The bitmap takes the size of the source rect, so the output grows when strokes go past
        // the picture rect.
        RectF destRect = getDestRect(sourceRect);

        // and create bitmap with boundaries and create canvas on bitmap

        Matrix mx = new Matrix();

        // Adding 0.5 before the int cast rounds to the nearest value, e.g. a width of 199.6
        // becomes 200.
        Bitmap mutableBitmap = Bitmap.createBitmap((int) (destRect.width() + 0.5f), (int) (destRect.height() + 0.5f), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mutableBitmap);
        // With equal sizes, CENTER gives scale 1, so the matrix only shifts source coordinates
        // into the bitmap.
        mx.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.CENTER);

        // rescale picture rect accordingly

        mx.mapRect(requestValues.pictureRect);

        // get picture rect an draw source bitmap on canvas

        Rect myRect = new Rect();
        // mapRect changed the request's pictureRect in place, so it now holds bitmap coordinates.
        requestValues.pictureRect.round(myRect);
        // The stored image is stretched into the mapped picture rect, so new strokes land on it
        // where they were drawn.
        if (imageToSign != null)
            canvas.drawBitmap(imageToSign, new Rect(0, 0, imageToSign.getWidth(), imageToSign.getHeight()), requestValues.pictureRect, null);


        // draw paths

        for (Path p : requestValues.added) {
            // transform rewrites each Path in place, so the caller's path objects end up in bitmap
            // coordinates.
            p.transform(mx);
            canvas.drawPath(p, requestValues.paint);
        }

        // write final bitmap to file

        mutableBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);

        // PNG is lossless, so compress ignores the quality value 80.
        try {
            out.close();
        } catch (IOException e) {
            CLog.e(TAG, e);
            getUseCaseCallback().onError();
            return;
        }

        getUseCaseCallback().onSuccess(new ResponseValue(requestValues.filePath));

    }

    /**
     * Get maximum rectangle from all paths. Approximate path by going
     * along the path in POINTS_PER_PATH steps.
     *
     * @return RectF with maximum coordinates.
     */
    private RectF getPathMaximumRect() {
        // Starts inverted so the first sample sets left and top. Right and bottom start at 0, so
        // they never drop below 0. With no paths the rect stays (MAX, MAX, 0, 0).
        RectF maximumRect = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, 0, 0);

        // run loop for all paths

        for (Path p : getRequestValues().added) {
            // forceClosed is false, so open strokes are measured without a closing segment back to
            // their start.
            PathMeasure pm = new PathMeasure(p, false);

            float aCoordinates[] = {0f, 0f};
            float length = pm.getLength();

            // walk along the path and record maximum coordinates

            for (int i = 0; i < POINTS_PER_PATH; i++) {
                // Sample i lies at length * i / 99, so i = 0 is the start and i = 99 the end. For
                // a length of 198, samples fall every 2 units.
                pm.getPosTan(length / (POINTS_PER_PATH - 1) * i, aCoordinates, null);
                if (aCoordinates[0] < maximumRect.left)
                    maximumRect.left = aCoordinates[0] - PATH_PADDING;
                if (aCoordinates[0] > maximumRect.right)
                    maximumRect.right = aCoordinates[0] + PATH_PADDING;
                if (aCoordinates[1] < maximumRect.top)
                    maximumRect.top = aCoordinates[1] - PATH_PADDING;
                if (aCoordinates[1] > maximumRect.bottom)
                    maximumRect.bottom = aCoordinates[1] + PATH_PADDING;
            }
        }

        return maximumRect;
    }

    /**
     * Get source rectangle of paths and bitmap rectangle.
     *
     * @return Rect with maximum coordinates.
     */
    private RectF getSourceRect() {
        // The result is the union of picture and path bounds, so neither the stored image nor any
        // stroke is clipped.
        RectF retRect = new RectF();
        RectF pathRect = getPathMaximumRect();
        RectF pictureRect = getRequestValues().pictureRect;
        // A picture rect that is zero in both width and height means there is no image area, so
        // the paths alone set the bounds.
        if (pictureRect.width() == 0 && pictureRect.height() == 0)
            return pathRect;

        // choose maximum coordinates

        retRect.left = pictureRect.left < pathRect.left ? pictureRect.left : pathRect.left;
        retRect.top = pictureRect.top < pathRect.top ? pictureRect.top : pathRect.top;
        retRect.right = pictureRect.right > pathRect.right ? pictureRect.right : pathRect.right;
        retRect.bottom = pictureRect.bottom > pathRect.bottom ? pictureRect.bottom : pathRect.bottom;

        return retRect;
    }

    /**
     * Get destination rectangle for the signature.
     *
     * @param sourceRect source rectangle whose size is used
     * @return Rect converted to destination coordinates.
     */
    private RectF getDestRect(RectF sourceRect) {
        // Same size, placed at the origin. Example: source (40,10)-(240,110) gives
        // (0,0)-(200,100), a shift by (-40,-10).
        return new RectF(0, 0, sourceRect.width(), sourceRect.height());
    }

    /**
     * Retrieve stored signature as a bitmap if it exists.
     *
     * @return the stored signature as a bitmap or null if none exists.
     */
    private Bitmap getStoredSignature() {

        File imageFile = new File(getRequestValues().filePath);
        // The stored file is reused only when the picture rect has area. Otherwise null is
        // returned and the save starts from a blank bitmap.
        if (imageFile.exists() && !imageFile.isDirectory()) {

            // if we already have a signature or a rectangle for opening the signature space is already set

            if (getRequestValues().pictureRect.width() > 0 &&
                    getRequestValues().pictureRect.height() > 0) {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight, without allocating pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getRequestValues().filePath, bmOptions);
                bmOptions.inJustDecodeBounds = false;
                // The second pass decodes the pixels at a sample size chosen for the picture rect,
                // rounded to whole pixels.
                bmOptions.inSampleSize = calculateInSampleSize(bmOptions, (int) (getRequestValues().pictureRect.width() + 0.5f), (int) (getRequestValues().pictureRect.height() + 0.5f));

                return (BitmapFactory.decodeFile(getRequestValues().filePath, bmOptions));
            }

        }
        return null;
    }

    /**
     * Calculate downsampling factor for bitmap to avoid OOM exception
     *
     * @param options   with height and width
     * @param reqWidth  target width
     * @param reqHeight target height
     * @return the sample size as a power of 2
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {

        // Raw picture height and width
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means no downsampling. It is also the result when the image is no larger than
        // requested.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // find the largest power of 2 that is smaller than requested size
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles while both halved sides still reach the request, so neither side ends up
            // below it. Example: 4000x3000 for 500x400 gives 4, i.e. 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Request values with the path to the file where the signature should be stored,
     * the drawn paths, the picture rectangle and the paint.
     */
    public static class RequestValues implements UseCase.RequestValues {

        private final String filePath;
        private final List<Path> added;
        /**
         * The use case reads these fields directly. During a save, pictureRect and the paths are
         * changed in place.
         */
        private final RectF pictureRect;
        private final Paint paint;

        public RequestValues(String filePath, List<Path> added, RectF pictureRect, Paint paint) {
            this.filePath = filePath;
            this.added = added;
            this.pictureRect = pictureRect;
            this.paint = paint;
        }

    }

    /**
     * Returns the file path of the signature.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private final String filePath;

        ResponseValue(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
