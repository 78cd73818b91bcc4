/*
 * Checks under Robolectric what application start leaves behind, reading the database through raw
 * SQL and greenDAO and reading the default SharedPreferences. Each test runs under the
 * ResetAppState rule. NewProcess simulates a restart by running that rule's teardown and calling
 * ForceMeter.onCreate again, so a test can change stored rows or preferences and observe what the
 * next start does with them. rowCounts snapshots every user table so that a start can be compared
 * before and after.
 */
package de.syretro.pinchpilotapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.local.DAODataSource;
import de.syretro.pinchpilotapp.data.local.DAOSessionContainer;
import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailView;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.view.ForceGaugeView;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.view.InspectionView;
import de.syretro.pinchpilotapp.measurement.instruction.view.MeasurementInstructionView;
import de.syretro.pinchpilotapp.report.domain.FileType;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 1: the start opens and seeds the database, keeps the block number above the stored results,
 * stores the version and shows the home screen. A second start is a new process on the same files
 * directory: the singletons are dropped and ForceMeter.onCreate runs again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h1180dp")
public class StartTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /** Drops the process-wide state like a process end, then starts the application again. */
    private static class NewProcess extends ResetAppState {
        /**
         * Reuses the rule's teardown in the middle of a test, then calls onCreate on the same
         * application object; files on disk stay while the in-memory state is rebuilt.
         */
        void start() {
            after();
            ((ForceMeter) RuntimeEnvironment.getApplication()).onCreate();
        }
    }

    private static DaoSession session() {
        // Looked up on every call instead of kept in a field, so after a simulated restart the
        // current session is used.
        return DAOSessionContainer.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int storedBlockNumber() {
        // The -99 default differs from every value asserted here (0, 7, 8, 12), so an absent key
        // fails those assertions.
        return preferences().getInt(
                RuntimeEnvironment.getApplication().getString(R.string.preference_block_number_key), -99);
    }

    private static void storeBlockNumber(int blockNumber) {
        // commit writes synchronously, so the value is stored before the next simulated start
        // reads it.
        preferences().edit().putInt(RuntimeEnvironment.getApplication()
                .getString(R.string.preference_block_number_key), blockNumber).commit();
    }

    private static long queryLong(String sql) {
        try (Cursor cursor = session().getDatabase().rawQuery(sql, null)) {
            // Fails the test instead of reading from an empty cursor.
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /** Row count of every table of the database file. */
    private static Map<String, Long> rowCounts() {
        Map<String, Long> counts = new TreeMap<>();
        // Names come from sqlite_master, excluding SQLite's internal tables and Android's locale
        // table.
        try (Cursor cursor = session().getDatabase().rawQuery("SELECT name FROM sqlite_master "
                + "WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), 0L);
            }
        }
        // Counts run only after the name cursor is closed; the TreeMap keeps tables sorted by
        // name, so failure messages list them in a stable order.
        for (String table : counts.keySet()) {
            counts.put(table, queryLong("SELECT COUNT(*) FROM \"" + table + "\""));
        }
        return counts;
    }

    @Test
    public void firstStartSeedsDatabaseStoresVersionAndShowsHome() {
        ForceMeter app = (ForceMeter) RuntimeEnvironment.getApplication();
        // The start creates the database file in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "fm-app-data.db").isFile());
        assertEquals(20, queryLong("PRAGMA user_version"));

        DaoSession session = session();
        assertEquals(Owner.DEFAULT_OWNER.getLabel(), session.getOwnerDao().loadAll().get(0).getLabel());
        assertEquals(1, session.getClosureTypeDao().count());
        assertEquals("no_closure_set", session.getClosureDao().load(1L).getLabel());
        assertEquals(Operator.DEFAULT_OPERATOR.getLabel(), session.getOperatorDao().load(0L).getLabel());
        assertEquals(4, session.getMeasureTypeDao().count());
        assertEquals(GuidelineType.values().length, session.getGuidelineDao().count());
        assertEquals(CheckType.values().length, session.getRuleTypeDao().count());
        // Only the presence of seeded inspections and test points is checked, not their number.
        assertTrue(session.getForceInspectionDao().count() > 0);
        assertTrue(session.getTestPointDao().count() > 0);
        assertEquals(FileType.values().length, session.getAttachmentTypeDao().count());

        // The example: its own closure and one stored result with its measurements and curves.
        List<Closure> closures = session.getClosureDao().loadAll();
        // Two closures: the seeded one with id 1, and the example's own, which this test expects
        // second in loadAll order.
        assertEquals(2, closures.size());
        List<Result> results = session.getResultDao().loadAll();
        assertEquals(1, results.size());
        Result example = results.get(0);
        // The example result refers to that second closure through its door id.
        assertEquals(closures.get(1).getId(), example.getDoor());
        assertNotNull(example.getTestPointInstance());
        assertFalse(example.getMeasurementList().isEmpty());
        // One curve for each single measurement, none for the mean row (measure type -1).
        assertEquals(example.getMeasurementList().size() - 1, session.getProfileDao().count());

        // The block number continues after the example's block.
        assertEquals(example.getBlockNumber() + 1, storedBlockNumber());
        // The stored version is the version name, a space, and the version code in parentheses.
        assertEquals(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")",
                preferences().getString(app.getString(R.string.preference_version_key), null));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs queued main-thread work so that the tabs and cards exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_header_measurement), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab_header_results), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.tab_header_reporting), tabs.getTabAt(2).getText());
        assertNotNull(tabs.getTabAt(0).getIcon());

        assertNotNull(activity.findViewById(R.id.settingsButton));
        assertTrue(activity.findViewById(R.id.meas_control_FAB) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.save_FAB) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.discard_FAB) instanceof FloatingActionButton);

        assertTrue(activity.findViewById(R.id.device_card_view) instanceof BLEDeviceDetailView);
        assertTrue(activity.findViewById(R.id.measurement_inspection_card_view) instanceof InspectionView);
        assertTrue(activity.findViewById(R.id.measurement_instruction_card_view)
                instanceof MeasurementInstructionView);
        assertTrue(activity.findViewById(R.id.force_gauge) instanceof ForceGaugeView);
        // The force gauge on the home screen is expected to end at 1000.
        assertEquals(1000, ((ForceGaugeView) activity.findViewById(R.id.force_gauge)).getEndValue());
    }

    @Test
    public void secondStartAddsNothingToTheSeededDatabase() {
        // Counts are taken before the restart, to be compared with the counts after it.
        Map<String, Long> afterFirstStart = rowCounts();

        new NewProcess().start();

        // Equal maps mean no table gained or lost rows and none appeared or vanished, so a second
        // start does not seed again.
        assertEquals(afterFirstStart, rowCounts());
        assertEquals(1, session().getResultDao().count());
    }

    @Test
    public void startKeepsBlockNumberAboveHighestStoredBlock() {
        // A result stored in block 7.
        Result stored = session().getResultDao().loadAll().get(0);
        // Block 7 becomes the highest block among the stored results.
        stored.setBlockNumber(7);
        session().getResultDao().update(stored);

        // Lower than the database: continue after its highest block.
        storeBlockNumber(5);
        new NewProcess().start();
        // The stored 5 is below the highest block 7, so the start writes 7 + 1 = 8.
        assertEquals(8, storedBlockNumber());

        // Equal to the database's highest block: kept.
        storeBlockNumber(7);
        new NewProcess().start();
        assertEquals(7, storedBlockNumber());

        // Higher than the database: kept.
        storeBlockNumber(12);
        new NewProcess().start();
        assertEquals(12, storedBlockNumber());

        // No results and nothing valid stored: starts at 0.
        DAODataSource.getInstance(RuntimeEnvironment.getApplication()).deleteMeasurement(stored.getId(), null);
        // The only result was deleted just above, so there is no stored block to continue from and
        // the stored -1 is replaced by 0.
        storeBlockNumber(-1);
        new NewProcess().start();
        assertEquals(0, storedBlockNumber());
    }

    @Test
    public void upgradeFromVersion19DropsRetiredTablesAndKeepsData() {
        // These tables must exist in a freshly created database and be gone after the upgrade.
        String[] retired = {"CLOSURE_LOCATION", "USED_CLOSURE", "OBJECT_TYPE", "MEAS_OBJECT",
                "PROJECT", "PASS"};
        for (String table : retired) {
            // Each retired table appears exactly once in sqlite_master before the upgrade.
            assertEquals(1, queryLong("SELECT COUNT(*) FROM sqlite_master WHERE name = '" + table + "'"));
        }
        // Lowering user_version makes the next start treat the file as version 19 and upgrade it
        // to 20.
        session().getDatabase().execSQL("PRAGMA user_version = 19");
        Map<String, Long> before = rowCounts();

        new NewProcess().start();

        assertEquals(20, queryLong("PRAGMA user_version"));
        Map<String, Long> after = rowCounts();
        for (String table : retired) {
            assertFalse(table, after.containsKey(table));
            // The retired tables are removed from the earlier snapshot, so the comparison below
            // checks that every other table kept its row count.
            before.remove(table);
        }
        assertEquals(before, after);
    }
}
