package de.syretro.pinchpilotapp.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * A helper class for file operations.
 */
public class FileOperationHelper {
    private static final String AUTHORITY = "de.syretro.forcemeter.fileprovider";

    private static final String TAG = "FileOperationHelper";

    private static final String APP_PATH_FOR_EXTERNALLY_AVAILABLE_FILES = "DriveTest";
    private static final String APP_PATH_FOR_REPORTS = "reports";
    private static final String APP_PATH_FOR_PPDX = "ppdx-files";

    public static final String MIME_TYPE_PDF = "application/pdf";
    public static final String MIME_TYPE_XML = "application/xml";

    public static final String PDF_FILE_EXTENSION = ".pdf";
    public static final String PPDX_FILE_EXTENSION = ".ppdx";

    /**
     * Creates a filename for a measurement using the title of the directive, the label of the
     * unit under test, the name of the location and the time of the first measured force.
     *
     * @param sequence the sequence
     * @param fileExtension the file extension
     * @return filename
     */
    public static String generateFileNameForSequence(StoredSequence sequence, String fileExtension) {
        // Without measurements there is no first time stamp, so a fixed fallback name is returned.
        // The Throwable is logged so the stack trace shows the caller.
        if (sequence.getSingleMeasurements().size() != 0) {
            return generateFileNameForSequence(
                    sequence.getDirectiveName(),
                    sequence.getUnitUnderTest().getLabel(),
                    sequence.getLocation().getName(),
                    sequence.getSingleMeasurements().get(0).getTime(),
                    fileExtension);
        } else {
            CLog.e(TAG, new Throwable("generateFileNameForSequence: no measurements available"));
            return "forcemeterdata" + fileExtension;
        }
    }

    /**
     * Creates a well-ordered filename for a measurement file.
     *
     * @param directiveName the name of directive
     * @param productName the name of product
     * @param locationName the name of location
     * @param measurementTime the measurement time
     * @param fileExtension the extension of a file (+dot)
     * @return the file name
     */
    private static String generateFileNameForSequence(String directiveName, String productName,
                                                      String locationName, Long measurementTime,
                                                      String fileExtension) {

        // Each non-null part is followed by "_", and null parts leave no separator. Example: "Door
        // Test", "A/1", "Hall, 2" and a null time with ".pdf" give "door_test_a-1_hall__2_.pdf".
        // The trailing "_" remains whenever the time is null.
        StringBuilder builder = new StringBuilder();
        if (directiveName != null) {
            builder.append(directiveName);
            builder.append("_");
        }

        if(productName != null){
            builder.append(productName);
            builder.append("_");
        }

        if(locationName != null){
            builder.append(locationName);
            builder.append("_");
        }

        if (measurementTime != null) {
            // Hyphens replace the colons of a clock time so the result stays usable as a file
            // name.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
            // Uses the device's default zone, so the same measurement gets different names on
            // devices set to different zones.
            ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(measurementTime), ZoneId.systemDefault());
            builder.append(dateTimeFormatter.format(zonedDateTime));
        }

        // The "." replacement runs before the extension is appended, so only the extension keeps
        // its dot. Spaces are already replaced when trim runs, so trim only strips other leading
        // or trailing control characters.
        return builder.toString().toLowerCase()
                .replace(" ", "_")
                .replace(",", "_")
                .replace("/", "-")
                .replace(".", "_")
                .trim() + fileExtension;

    }

    /**
     * Gets the File object of the standard directory for report PDFs.
     * @return the directory (does not need to exist)
     */
    public static File getReportsDirectory() {

        // Despite "does not need to exist", this tries to create the directory. A failure is only
        // logged, so the returned File may still be missing. On Android 10 and higher the base is
        // the relative MediaStore path, so this File is relative as well.
        String path = getPublicAppDirectory() + File.separator +
                APP_PATH_FOR_REPORTS;
        File rdir = new File(path);

        if (!rdir.exists() && !rdir.mkdirs()) {
            CLog.e(TAG, new Throwable("Failed to store measurement to public directory."));
        }

        return rdir;
    }

    /**
     * Gets the File object of the standard directory for ppdx files.
     * @return the directory (does not need to exist)
     */
    public static File getPpdxDirectory(){

        // Same rules as getReportsDirectory: creation is attempted, a failure is only logged, and
        // the path is relative on Android 10 and higher.
        String path = getPublicAppDirectory() + File.separator +
                APP_PATH_FOR_PPDX;
        File rdir = new File(path);

        if (!rdir.exists() && !rdir.mkdirs()) {
            CLog.e(TAG, new Throwable("Failed to store measurement to public directory."));
        }

        return rdir;
    }

    /**
     * Returns the external storage directory as a String.
     * Note that this is used before Android 10 /Q.
     * @return the path
     */
    private static String getPublicAppDirectoryLegacy() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                APP_PATH_FOR_EXTERNALLY_AVAILABLE_FILES;
    }

    /**
     * Returns the path for the MediaStore publication.
     * Note that this is used on Android 10 /Q and higher.
     * @return the path
     */
    private static String getMediaStoreEntry() {
        // Relative path with no storage root in front, unlike the legacy variant, which is
        // absolute.
        return Environment.DIRECTORY_DOCUMENTS + File.separator +
                APP_PATH_FOR_EXTERNALLY_AVAILABLE_FILES;
    }

    /**
     * Returns the path to the public directory.
     * Depends on the used Android version.
     * @return the path to the public directory
     */
    private static String getPublicAppDirectory() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getMediaStoreEntry();
        } else {
            return getPublicAppDirectoryLegacy();
        }
    }

    /**
     * Gets the uri for a file.
     * @param context the app context
     * @param file the file to share
     * @return the uri for this file
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a FileProvider declaration, and the file must lie under one of
        // that provider's configured paths, or FileProvider throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Gets the File object of the standard directory for documents that should be temporarily
     * shared with other apps.
     * @return the directory (does not need to exist)
     */
    public static File getTemporarySharingDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so callers must
        // handle null.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * Only the fully mounted state counts as writable; a read-only mount counts as readable only.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * An existing dst is overwritten. The nested try blocks close both streams even when copying
     * fails.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, and never 0 for a non-empty buffer, so "> 0"
                // ends exactly at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
