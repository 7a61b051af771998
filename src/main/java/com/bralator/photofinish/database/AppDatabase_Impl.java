/*
 * Creates, checks and opens a version-1 SQLite schema of three tables, Run, Session and Time, each
 * keyed by an autoincrement integer id. createOpenHelper wires a RoomOpenHelper delegate whose
 * callbacks build, drop and validate the tables. Its onOpen hands the database to the base class
 * and starts the tracker built by createInvalidationTracker. clearAllTables empties all three
 * tables in one transaction, and each DAO getter lazily creates one DAO per database instance.
 */
package com.bralator.photofinish.database;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.data.RunDao;
import app.data.RunDaoImpl;
import app.data.SessionDao;
import app.data.SessionDaoImpl;
import app.data.TimeDao;
import app.data.TimeDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Database implementation for the tables Run, Session and Time. A table added to it must be added
 * to the schema check, to the table list in createInvalidationTracker() and to the DAO getters.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Stored in the room master table when the database is created and passed to RoomOpenHelper,
     * which compares it with the stored value on each open; a mismatch makes Room refuse the file
     * instead of using a changed schema.
     */
    private static final String IDENTITY_HASH = "e69233e1486666ce7bd31866ceb191cf";

    /**
     * Set lazily by the DAO getters; volatile, so a DAO published under the lock is seen fully by
     * threads that read it on the unlocked fast path.
     */
    public volatile SessionDaoImpl sessionDao;
    public volatile RunDaoImpl runDao;
    public volatile TimeDaoImpl timeDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(1) declares schema version 1; the two strings after the delegate are the
        // identity hash and the legacy hash RoomOpenHelper accepts when checking the stored hash.
        final RoomOpenHelper openHelper = new RoomOpenHelper(
                config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a fresh database file; Run.sessionid and Time.runid are NOT NULL
                // integers with no foreign key, so the schema itself does not tie them to existing
                // rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Run` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionid` INTEGER NOT NULL, `name` TEXT, `additional_info` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `datetime` INTEGER, `previewImage` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `runid` INTEGER NOT NULL, `value` INTEGER, `imageAfter` TEXT)");
                // The master table and its hash row are what later opens compare against
                // IDENTITY_HASH.
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three entity tables are dropped here.
                _db.execSQL("DROP TABLE IF EXISTS `Run`");
                _db.execSQL("DROP TABLE IF EXISTS `Session`");
                _db.execSQL("DROP TABLE IF EXISTS `Time`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // Runs on every open, after creation or migration, so the base class always holds
                // the open database and the tracker is set up before observers of the three tables
                // rely on it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks that the existing tables match the entities
            @Override
            protected final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column is name, SQL type, notNull, primary-key position, default and
                // origin; for example id is NOT NULL at key position 1, the only key column, while
                // name is nullable at position 0.
                final HashMap<String, TableInfo.Column> _columnsRun = new HashMap<String, TableInfo.Column>(4);
                _columnsRun.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsRun.put("sessionid", new TableInfo.Column("sessionid", "INTEGER", true, 0, null, 1));
                _columnsRun.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsRun.put("additional_info", new TableInfo.Column("additional_info", "TEXT", false, 0, null, 1));
                // Run declares no foreign keys and no indices.
                final HashSet _foreignKeysRun = new HashSet(0);
                final HashSet _indicesRun = new HashSet(0);
                final TableInfo _infoRun = new TableInfo("Run", _columnsRun, _foreignKeysRun, _indicesRun);
                // Reads the live table from the file; any difference in a column's type,
                // nullability or key position makes validation fail with the expected and found
                // layouts in the message.
                final TableInfo _existingRun = TableInfo.read(_db, "Run");
                if (!_infoRun.equals(_existingRun)) {
                    return new RoomOpenHelper.ValidationResult(false, "Run(com.bralator.photofinish.model.Run).\n"
                            + " Expected:\n" + _infoRun + "\n"
                            + " Found:\n" + _existingRun);
                }
                // Same check for Session, where datetime is a nullable INTEGER and previewImage is
                // nullable TEXT.
                final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(4);
                _columnsSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSession.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsSession.put("datetime", new TableInfo.Column("datetime", "INTEGER", false, 0, null, 1));
                _columnsSession.put("previewImage", new TableInfo.Column("previewImage", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysSession = new HashSet(0);
                final HashSet _indicesSession = new HashSet(0);
                final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
                final TableInfo _existingSession = TableInfo.read(_db, "Session");
                if (!_infoSession.equals(_existingSession)) {
                    return new RoomOpenHelper.ValidationResult(false, "Session(com.bralator.photofinish.model.Session).\n"
                            + " Expected:\n" + _infoSession + "\n"
                            + " Found:\n" + _existingSession);
                }
                // Same check for Time, where runid, like Run.sessionid, must be NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsTime = new HashMap<String, TableInfo.Column>(4);
                _columnsTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTime.put("runid", new TableInfo.Column("runid", "INTEGER", true, 0, null, 1));
                _columnsTime.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, 1));
                _columnsTime.put("imageAfter", new TableInfo.Column("imageAfter", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysTime = new HashSet(0);
                final HashSet _indicesTime = new HashSet(0);
                final TableInfo _infoTime = new TableInfo("Time", _columnsTime, _foreignKeysTime, _indicesTime);
                final TableInfo _existingTime = TableInfo.read(_db, "Time");
                if (!_infoTime.equals(_existingTime)) {
                    return new RoomOpenHelper.ValidationResult(false, "Time(com.bralator.photofinish.model.Time).\n"
                            + " Expected:\n" + _infoTime + "\n"
                            + " Found:\n" + _existingTime);
                }
                // Reached only when all three tables match; the first mismatch returns early, so
                // the tables after it are not checked.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, "72d1509e32d57784393259793ea0d44d");
        final Context context = config.context;
        // Throws before anything is opened, instead of passing a null context to the configuration
        // builder.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The factory from the configuration opens the named database, and openHelper receives its
        // create, migrate and open callbacks.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(config.name).callback(openHelper).build());
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views. The names passed after them must cover every table
        // validated in createOpenHelper().
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Run","Session","Time");
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each of the three DAOs is listed with an empty list, declaring that none needs a type
        // converter.
        _typeConvertersMap.put(SessionDao.class, Collections.emptyList());
        _typeConvertersMap.put(RunDao.class, Collections.emptyList());
        _typeConvertersMap.put(TimeDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs and no auto migrations are declared, which fits a schema that
        // has only version 1.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, so callers must run this on a background thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together or not at all; if one throws, endTransaction in
            // finally ends the transaction without it being marked successful, so none of them is
            // kept.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Run`");
            _db.execSQL("DELETE FROM `Session`");
            _db.execSQL("DELETE FROM `Time`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, the WAL is checkpointed into the main file, and VACUUM
            // runs only when no outer transaction is still open, because SQLite refuses VACUUM
            // inside a transaction; a caller already in a transaction gets the deletes but no
            // VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final RunDao runDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each creating one, so every caller
        // gets the same RunDaoImpl.
        if (runDao != null) {
            return runDao;
        } else {
            synchronized(this) {
                if(runDao == null) {
                    runDao = new RunDaoImpl(this);
                }
                return runDao;
            }
        }
    }

    @Override
    public final SessionDao sessionDao() {
        // Same lazy, locked creation as runDao(), so there is one SessionDaoImpl per database
        // instance.
        if (sessionDao != null) {
            return sessionDao;
        } else {
            synchronized(this) {
                if(sessionDao == null) {
                    sessionDao = new SessionDaoImpl(this);
                }
                return sessionDao;
            }
        }
    }

    @Override
    public final TimeDao timeDao() {
        // Same pattern again, giving one TimeDaoImpl per database instance.
        if (timeDao != null) {
            return timeDao;
        } else {
            synchronized(this) {
                if(timeDao == null) {
                    timeDao = new TimeDaoImpl(this);
                }
                return timeDao;
            }
        }
    }
}
