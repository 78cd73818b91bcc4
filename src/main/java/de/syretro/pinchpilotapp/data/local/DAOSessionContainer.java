package de.syretro.pinchpilotapp.data.local;

import android.content.Context;

import de.syretro.pinchpilotapp.data.dao.DaoMaster;
import de.syretro.pinchpilotapp.data.dao.DaoSession;

import java.io.File;

import org.greenrobot.greendao.database.Database;

/**
 * The container wrapping the DAO session.
 */
public class DAOSessionContainer {
    private static final String TAG = "DAOSessionC";
    // The file name of the database
    private static final String DATABASE_FILENAME = "fm-app-data.db";

    // The DAO session
    private DaoSession mDaoSession;
    /**
     * Singleton instance of the container.
     */
    private static volatile DAOSessionContainer daoInstance = null;

    private DAOSessionContainer(final Context context) {
        // Construction is only meant to happen inside getInstance; once an instance is published,
        // any further construction throws.
        if (null != daoInstance) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        File file = determinePath(context);
        // Opening, upgrading and seeding all happen here, so the first getInstance call does the
        // database work on the calling thread.
        mDaoSession = initializeDatabase(context, file);
    }

    /**
     * Initializes the database at the specified path.
     *
     * @param context      The context to get the information from the file system
     * @param databasePath The path to the database
     */
    private DaoSession initializeDatabase(final Context context, final File databasePath) {
        // Create the database if needed
        DaoMaster.OpenHelper helper = new DatabaseUpgradeHelper(context, databasePath.getAbsolutePath());
        Database db = helper.getWritableDb();
        DaoSession daoSession = new DaoMaster(db).newSession();
        // Seeding runs every time a container is created, that is once per process; both of its
        // branches only add rows.
        DAODatabaseInitializer.initializeDatabase(daoSession, context);
        return daoSession;
    }

    /**
     * @param context The context to get the files directory
     * @return the path to the database file.
     */
    private File determinePath(final Context context) {
        // The database lives in the app's private files directory.
        return new File(context.getFilesDir(), DATABASE_FILENAME);
    }

    public static DAOSessionContainer getInstance(final Context context) {
        // Double checked locking pattern
        if (daoInstance == null) { // Check for the first time
            synchronized (DAOSessionContainer.class) {
                // Check for the second time, if there is no instance available... create new one
                if (daoInstance == null) {
                    daoInstance = new DAOSessionContainer(context);
                }
            }
        }
        return daoInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
