package de.syretro.pinchpilotapp.utilities;

import java.io.File;

/**
 * Singleton that holds a {@link File} pointing to a directory
 * on the app specific storage
 * <p>
 * The file path has to be set before it is retrieved
 */
@SuppressWarnings({"unused", "WeakerAccess", "FieldCanBeLocal"})
public class ApplicationFilePath {

    /**
     * Debugging tag
     */
    private static final String TAG = "ApplicationFilePath";

    /**
     * The file location which will be returned of {@link ApplicationFilePath#getApplicationStringPath()}
     */
    private File mFilePath = null;

    /**
     * Class instance singleton
     */
    private static ApplicationFilePath sINSTANCE;

    /**
     * Private constructor for the singleton
     */
    private ApplicationFilePath() {

    }

    /**
     * Getter for class instance; instantiates instance if not yet done
     *
     * @return class instance - and backuped filepath if set beforehand
     */
    public static ApplicationFilePath getInstance() {
        // Lazily created. The path lives only in this instance, so it has to be set again in every
        // new process.
        if (sINSTANCE == null) {
            sINSTANCE = new ApplicationFilePath();
        }
        return sINSTANCE;
    }

    /**
     * Setter for filepath used for getting measure files
     *
     * @param filePath - the filepath to set
     */
    public void setFilePath(File filePath) {
        //set filepath
        mFilePath = filePath;
    }

    /**
     * Getter for the {@link #mFilePath}
     *
     * @return - the string path of {@link #mFilePath}; null if {@link #mFilePath} isn't set
     */
    public String getApplicationStringPath() {
        // Logs to Crashlytics and returns null instead of throwing, so callers must check the
        // result.
        if (mFilePath == null) {
            CLog.e(TAG, new Throwable("Cannot retrieve application file path - not set"));
            return null;
        }
        return mFilePath.getPath();
    }

    /**
     * Getter for {@link #mFilePath}
     *
     * @return the {@link #mFilePath}
     */
    public File getApplicationFilePath() {
        // Call only after setFilePath with a non-null file; new File(null) throws
        // NullPointerException.
        return new File(getApplicationStringPath());
    }
}
