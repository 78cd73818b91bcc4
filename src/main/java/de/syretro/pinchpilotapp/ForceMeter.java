/*
 * Sets up app-wide services when the process starts: it initializes the I/O manager, opens the
 * database session and initializes the time-zone library. It then writes the version string into
 * default shared preferences and reconciles the stored block number with the database, so new
 * results continue after the highest recorded block. The block step reads the result table, so it
 * runs after the database check; onTerminate releases the I/O manager.
 */
package de.syretro.pinchpilotapp;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.squareup.leakcanary.RefWatcher;
import com.norlelin.terminalio.TIOManager;

import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.dao.ResultDao;
import de.syretro.pinchpilotapp.data.local.DAOSessionContainer;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

public class ForceMeter extends Application {

  private static final String TAG = "ForceMeter";
  private RefWatcher mRefWatcher;

  @Override
  public void onCreate() {
    super.onCreate();

    CLog.d(TAG, "Initialize com.telit.terminalio.TIOManager");
    TIOManager.initialize(this.getApplicationContext());

    // A null session is only logged, and startup goes on.
    if(DAOSessionContainer.getInstance(this).getDaoSession() != null){
        CLog.i(TAG, "Database successfully initialized");
    } else {
        CLog.e(TAG, new Throwable("Failed to initialize database"));
    }

    AndroidThreeTen.init(this);

    // This must be called after the Application.oncreate() method
    initializeBuildNumber();

    // This method must be called after the database initialization
    initializeBlockNumber();

  }

  @Override
  public void onTerminate() {
    TIOManager.getInstance().done();
    super.onTerminate();
  }

  public static RefWatcher getRefWatcher(Context context) {
      return ((ForceMeter)context.getApplicationContext()).mRefWatcher;
  }

  private void initializeBlockNumber() {

      MeasurementPreferenceCache mPCache = MeasurementPreferenceCache.getInstance();

      mPCache.loadPreferences(this);

      // Sorting by block number descending and limiting to one row gives the highest stored block,
      // or an empty list when no results exist.
      List<Result> results = DAOSessionContainer.getInstance(this).getDaoSession().getResultDao()
              .queryBuilder().orderDesc(ResultDao.Properties.BlockNumber).limit(1).list();

      if(results.size() > 0) {
          CLog.i(TAG, "Highest blockNumber  in database=" + results.get(0).getBlockNumber());
      }

      // Check if database blockNumber is higher than blockNumber in shared preferences
      if((results.size() > 0) && (results.get(0).getBlockNumber() > (mPCache.getPreferences().getBlockNumber()))) {

          // For example, if the preference holds 3 and the database maximum is 5, the next block
          // becomes 6. Otherwise the stored value is kept, unless it is negative, in which case it
          // resets to 0.
          CLog.i(TAG, "Preference blockNumber lower (" + mPCache.getPreferences().getBlockNumber() +"), than highest in database");

          // Continue after the highest database blockNumber
          mPCache.getPreferences().setBlockNumber(results.get(0).getBlockNumber() + 1);

      } else if(mPCache.getPreferences().getBlockNumber() < 0) {
          // No valid blockNumber stored yet
          mPCache.getPreferences().setBlockNumber(0);
      }

      // Persists the reconciled number so the cache and the stored preferences agree.
      mPCache.savePreferences(this);

      CLog.i(TAG, "blockNumber initialized with: " + mPCache.getPreferences().getBlockNumber());
  }

  private void initializeBuildNumber() {
      // Builds a string such as "1.2.4 (311)" from VERSION_NAME and VERSION_CODE; apply writes it
      // asynchronously.
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
              .edit()
              .putString(getString(R.string.preference_version_key),
                      BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")")
              .apply();
  }
}
