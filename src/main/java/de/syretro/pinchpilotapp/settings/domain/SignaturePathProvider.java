/*
 * Builds paths for signature PNG files in the application's file directory. It gives either a
 * fresh unique name on each call or one fixed temporary name that is reused. Only the temporary
 * path makes sure the directory exists. Neither method creates the file itself.
 */
package de.syretro.pinchpilotapp.settings.domain;

import de.syretro.pinchpilotapp.utilities.ApplicationFilePath;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.File;
import java.util.UUID;

public class SignaturePathProvider {

    /**
     * Resolved once, when the class is loaded, and shared by both path methods.
     */
    public static final File APP_PATH = ApplicationFilePath.getInstance().getApplicationFilePath();
    private static final String EMPTY_FILE = "tmp_signature.png";
    private static final String TAG = "SignaturePathProvider";
    private static final String FILE_PREFIX = "sig_";
    private static final String FILE_EX = ".png";

    public static String getNewSignatureFile() {
        // Gives a path such as APP_PATH/sig_<random UUID>.png. The directory is not checked or
        // created here.
        final File sigFile = new File(APP_PATH, FILE_PREFIX + UUID.randomUUID().toString() +
                FILE_EX);
        return sigFile.getPath();
    }

    public static String getTemporaryPath() {
        setupAppPath(APP_PATH);
        final File sigFile = new File(APP_PATH, EMPTY_FILE);
        return sigFile.getPath();
    }

    private static void setupAppPath(final File appPath) {
        // A failed mkdirs is only logged, and the caller still gets the path, so a later write to
        // it may fail.
        if (!appPath.exists()) {
            final boolean res = appPath.mkdirs();

            if (!res) {
                CLog.e(TAG, new IllegalStateException("Couldn't create dir: " + appPath));
            }
        }
    }

}
