/*
 * Defines the database schema as a whole: the same 26 DAO classes appear, in one fixed order, in
 * createAllTables, dropAllTables and the constructor's registrations. The constructor registers
 * every DAO class with AbstractDaoMaster, and newSession passes the resulting config map to a
 * DaoSession, which is how the rest of the app gets its DAOs. OpenHelper ties the schema to
 * Android's database lifecycle: it opens the database at SCHEMA_VERSION and builds all tables when
 * none exist yet.
 */
package de.syretro.pinchpilotapp.data.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 20): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper stores this as the database version. Raising it sends existing databases
     * down the upgrade path, which this class leaves to an OpenHelper subclass.
     */
    public static final int SCHEMA_VERSION = 20;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each call runs its DAO's CREATE TABLE. With ifNotExists true, tables that already exist
        // are skipped, so the method can run against a partly built database.
        MeasureTypeDao.createTable(db, ifNotExists);
        RuleTypeDao.createTable(db, ifNotExists);
        MeasKindDao.createTable(db, ifNotExists);
        PassDao.createTable(db, ifNotExists);
        ClosureTypeDao.createTable(db, ifNotExists);
        GuidelineDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        ResultDao.createTable(db, ifNotExists);
        GaugeDao.createTable(db, ifNotExists);
        OwnerDao.createTable(db, ifNotExists);
        OperatorDao.createTable(db, ifNotExists);
        ClosureDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        MeasurementDao.createTable(db, ifNotExists);
        MeasValueDao.createTable(db, ifNotExists);
        MeasObjectDao.createTable(db, ifNotExists);
        ProfileTypeDao.createTable(db, ifNotExists);
        AttachmentTypeDao.createTable(db, ifNotExists);
        ClosureLocationDao.createTable(db, ifNotExists);
        CompanyDao.createTable(db, ifNotExists);
        ObjectTypeDao.createTable(db, ifNotExists);
        TestPointDao.createTable(db, ifNotExists);
        ProfileDao.createTable(db, ifNotExists);
        SensorDao.createTable(db, ifNotExists);
        ForceInspectionDao.createTable(db, ifNotExists);
        UsedClosureDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops in the same order as creation. With ifExists false a missing table makes its DROP
        // statement fail, so calls for later tables do not run.
        MeasureTypeDao.dropTable(db, ifExists);
        RuleTypeDao.dropTable(db, ifExists);
        MeasKindDao.dropTable(db, ifExists);
        PassDao.dropTable(db, ifExists);
        ClosureTypeDao.dropTable(db, ifExists);
        GuidelineDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        ResultDao.dropTable(db, ifExists);
        GaugeDao.dropTable(db, ifExists);
        OwnerDao.dropTable(db, ifExists);
        OperatorDao.dropTable(db, ifExists);
        ClosureDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        MeasurementDao.dropTable(db, ifExists);
        MeasValueDao.dropTable(db, ifExists);
        MeasObjectDao.dropTable(db, ifExists);
        ProfileTypeDao.dropTable(db, ifExists);
        AttachmentTypeDao.dropTable(db, ifExists);
        ClosureLocationDao.dropTable(db, ifExists);
        CompanyDao.dropTable(db, ifExists);
        ObjectTypeDao.dropTable(db, ifExists);
        TestPointDao.dropTable(db, ifExists);
        ProfileDao.dropTable(db, ifExists);
        SensorDao.dropTable(db, ifExists);
        ForceInspectionDao.dropTable(db, ifExists);
        UsedClosureDao.dropTable(db, ifExists);
    }

    /**
     * A DAO left out of these registrations has no config in daoConfigMap, so sessions built from
     * this master will not provide it.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MeasureTypeDao.class);
        registerDaoClass(RuleTypeDao.class);
        registerDaoClass(MeasKindDao.class);
        registerDaoClass(PassDao.class);
        registerDaoClass(ClosureTypeDao.class);
        registerDaoClass(GuidelineDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(ResultDao.class);
        registerDaoClass(GaugeDao.class);
        registerDaoClass(OwnerDao.class);
        registerDaoClass(OperatorDao.class);
        registerDaoClass(ClosureDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(MeasurementDao.class);
        registerDaoClass(MeasValueDao.class);
        registerDaoClass(MeasObjectDao.class);
        registerDaoClass(ProfileTypeDao.class);
        registerDaoClass(AttachmentTypeDao.class);
        registerDaoClass(ClosureLocationDao.class);
        registerDaoClass(CompanyDao.class);
        registerDaoClass(ObjectTypeDao.class);
        registerDaoClass(TestPointDao.class);
        registerDaoClass(ProfileDao.class);
        registerDaoClass(SensorDao.class);
        registerDaoClass(ForceInspectionDao.class);
        registerDaoClass(UsedClosureDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope keeps one object per row within the session, so loading the
        // same key twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets callers pick another identity scope, for example IdentityScopeType.None, to get a
        // new object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     * Upgrades are left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Passing SCHEMA_VERSION is what makes the platform call onCreate on a new database
            // and the upgrade hook when the stored version is lower.
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on an empty database, where none of
            // the tables can exist yet.
            createAllTables(db, false);
        }
    }

}
