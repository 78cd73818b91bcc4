/*
 * Brings an existing greenDAO database up to the current schema by running an ordered list of
 * version steps. onUpgrade builds the list with getMigrations, which sorts the steps by target
 * version. It then refuses a target version that no step reaches, and runs every step whose
 * version is above the stored one, in ascending order. Each step is a small Migration that alters
 * or drops tables through the open Database handle and keeps no state of its own.
 */
package de.syretro.pinchpilotapp.data.local;

import android.content.Context;
import android.util.Log;

import de.syretro.pinchpilotapp.data.dao.ClosureLocationDao;
import de.syretro.pinchpilotapp.data.dao.CompanyDao;
import de.syretro.pinchpilotapp.data.dao.DaoMaster;
import de.syretro.pinchpilotapp.data.dao.ForceInspectionDao;
import de.syretro.pinchpilotapp.data.dao.GuidelineDao;
import de.syretro.pinchpilotapp.data.dao.MeasObjectDao;
import de.syretro.pinchpilotapp.data.dao.ObjectTypeDao;
import de.syretro.pinchpilotapp.data.dao.OperatorDao;
import de.syretro.pinchpilotapp.data.dao.PassDao;
import de.syretro.pinchpilotapp.data.dao.ProjectDao;
import de.syretro.pinchpilotapp.data.dao.TestPointDao;
import de.syretro.pinchpilotapp.data.dao.UsedClosureDao;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    private static final String TAG = "DatabaseUpgradeHelper";

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The list comes back sorted, so its last entry is the highest version any step can reach.
        List<Migration> migrations = getMigrations();
        // Only the highest step is compared against the target: a newVersion of 21 against a last
        // step of 20 throws before any table is touched.
        if (migrations.size() > 0 &&
                migrations.get(migrations.size() - 1).getVersion() != newVersion) {
            throw new IllegalArgumentException("Migration to database version" + newVersion +
                    "does not exist");
        }
        // Steps run one after another in ascending order, so a later step sees the tables an
        // earlier one changed; from oldVersion 17 the loop skips V15 to V17 and runs V18, V19 and
        // V20.
        for (Migration migration : migrations) {
            if (oldVersion < migration.getVersion()) {
                migration.runMigration(db);
            }
        }
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV15());
        migrations.add(new MigrationV16());
        migrations.add(new MigrationV17());
        migrations.add(new MigrationV18());
        migrations.add(new MigrationV19());
        migrations.add(new MigrationV20());
        // Sorting by version makes the run order independent of the order of the add calls above.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration lhs, Migration rhs) {
                return lhs.getVersion().compareTo(rhs.getVersion());
            }
        });
        return migrations;
    }

    /**
     * A single upgrade step; getVersion is the schema version the database has once runMigration
     * completes, and it is the key for both the sort and the comparison with oldVersion.
     */
    private interface Migration {
        Integer getVersion();
        void runMigration(Database db);
    }

    private static class MigrationV15 implements Migration {
        @Override
        public Integer getVersion() {
            return 15;
        }
        @Override
        public void runMigration(Database db) {
            Log.i(TAG, "Upgraded from Schema Version 14 to 15");
            // Column names come from the generated DAO properties, so the SQL uses the same names
            // the entity mapping reads.
            String addColumnString = "ALTER TABLE OPERATOR ADD COLUMN " +
                    OperatorDao.Properties.FilePath.columnName + " TEXT";
            db.execSQL(addColumnString);
        }
    }

    private static class MigrationV16 implements Migration {
        @Override
        public Integer getVersion() {
            return 16;
        }
        @Override
        public void runMigration(Database db) {
            CLog.i(TAG, "Upgraded from Schema Version 15 to 16");
            // DEFAULT 0 fills the new column for rows that already exist, so test points stored
            // before this step read as 0.
            String addColumnString = "ALTER TABLE TEST_POINT ADD COLUMN " +
                    TestPointDao.Properties.Optional.columnName + " INTEGER DEFAULT 0";
            db.execSQL(addColumnString);
        }
    }

    private static class MigrationV17 implements Migration {
        @Override
        public Integer getVersion() {
            return 17;
        }
        @Override
        public void runMigration(Database db) {
            CLog.i(TAG, "Upgraded from Schema Version 16 to 17");
            String addColumnString = "ALTER TABLE COMPANY ADD COLUMN " +
                    CompanyDao.Properties.Logo.columnName + " BLOB";
            db.execSQL(addColumnString);
        }
    }

    private static class MigrationV18 implements Migration {
        @Override
        public Integer getVersion() {
            return 18;
        }

        @Override
        public void runMigration(Database db) {
            CLog.i(TAG, "Upgraded from Schema Version 17 to 18");
            // The column is added to the INSPECTION table under the name taken from
            // ForceInspectionDao; existing rows get version 1 from the default.
            String addColumnString = "ALTER TABLE INSPECTION ADD COLUMN " +
                    ForceInspectionDao.Properties.Version.columnName + " INTEGER DEFAULT 1";
            db.execSQL(addColumnString);
        }

    }

    private static class MigrationV19 implements Migration {
        @Override
        public Integer getVersion() {
            return 19;
        }

        @Override
        public void runMigration(Database db) {
            CLog.i(TAG, "Upgraded from Schema Version 18 to 19");
            CLog.i(TAG, "Adding version and active to tables GUIDELINE");
            // Two separate ALTER statements are used because SQLite adds one column per ALTER
            // TABLE; both defaults are 1, so every guideline already stored gets version 1 and is
            // marked active.
            String addVersionColumnString = "ALTER TABLE GUIDELINE ADD COLUMN " +
                    GuidelineDao.Properties.Version.columnName + " INTEGER DEFAULT 1";
            db.execSQL(addVersionColumnString);
            String addActiveColumnString = "ALTER TABLE GUIDELINE ADD COLUMN " +
                    GuidelineDao.Properties.Active.columnName + " BOOL DEFAULT 1";
            db.execSQL(addActiveColumnString);
        }

    }

    private static class MigrationV20 implements Migration {
        @Override
        public Integer getVersion() {
            return 20;
        }

        @Override
        public void runMigration(Database db) {
            CLog.i(TAG, "Upgraded from Schema Version 19 to 20");
            CLog.i(TAG, "Dropping the following " +
                    " tables (ClosureLocation, UsedClosure, ObjectType, MeasObject, Project and Pass)");

            // Passing true makes each drop tolerate a table that is already missing, so this step
            // does not fail on a database that lacks some of these tables.
            ClosureLocationDao.dropTable(db, true);
            UsedClosureDao.dropTable(db, true);
            ObjectTypeDao.dropTable(db, true);
            MeasObjectDao.dropTable(db, true);
            ProjectDao.dropTable(db, true);
            PassDao.dropTable(db, true);
        }

    }
}
