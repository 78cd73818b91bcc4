package de.syretro.pinchpilotapp.utilities;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image behind a content URI.
 */
public class BitmapResolver {

    private static final String TAG = "BitmapResolver";

    /**
     * @return the decoded bitmap, or null when the content cannot be opened or decoded
     */
    public static Bitmap getBitmap(ContentResolver contentResolver, Uri uri) {
        try (InputStream input = contentResolver.openInputStream(uri)) {
            return input != null ? BitmapFactory.decodeStream(input) : null;
        } catch (IOException e) {
            CLog.e(TAG, e);
            return null;
        }
    }
}
