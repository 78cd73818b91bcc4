/*
 * Publishes a finished PDF file to the Downloads collection of the primary external volume and
 * returns the content Uri of the new entry. The entry is inserted first with its display name, the
 * PDF MIME type and a pending flag, the file bytes are then streamed into it, and the flag is
 * cleared last.
 */
package de.syretro.pinchpilotapp.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A class for publishing contents to the MediaStore.
 */
public class MediaStorePublisher {
    public static Uri publishPDF(ContentResolver resolver, String fileDisplayName, File pdfFile) throws IOException {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileDisplayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, FileOperationHelper.MIME_TYPE_PDF);
        // While IS_PENDING is 1 the MediaStore hides the entry from other apps, so none of them
        // sees a half-written PDF.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri collection = MediaStore.Downloads.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
        );
        Uri item = resolver.insert(collection, values);

        // The PDF is written while the entry is still pending.
        try (OutputStream out = resolver.openOutputStream(item)) {
            Files.copy(pdfFile.toPath(), out);
        }

        // Clearing the values first makes the update change only the pending flag and leaves name
        // and type as inserted.
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(item, values, null, null);
        return item;
    }

    public static void publishPPDX() {
        // TODO: not yet implemented
    }
}
