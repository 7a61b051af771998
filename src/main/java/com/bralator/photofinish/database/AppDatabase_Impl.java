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

import m1.d_2;
import m1.i_2;
import m1.l_2;

import r1.c_2;

/**
 * Database implementation for the tables Run, Session and Time. A table added to it must be added
 * to the schema check, to the table list in c() and to the DAO getters.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile, so a DAO assigned under the lock is seen fully built by threads that read it
     * without the lock.
     */
    public volatile SessionDaoImpl sessionDao;
    public volatile RunDaoImpl runDao;
    public volatile TimeDaoImpl timeDao;

    @Override
    public final q1.b_2 d(d_2 config) {
        final l_2 openHelper = new l_2(
                config, new l_2.a_2() {
            // Checks that the existing tables match the entities
            @Override
            public final l_2.b_2 a(r1.a_2 _db) {
                // Expected Run schema: four columns, no foreign keys, no indices. Any difference
                // from what _db holds fails validation.
                final HashMap<String, o1.d_2.a_2> _columnsRun = new HashMap<String, o1.d_2.a_2>(4);
                _columnsRun.put("id", new o1.d_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsRun.put("sessionid", new o1.d_2.a_2("sessionid", "INTEGER", true, 0, null, 1));
                _columnsRun.put("name", new o1.d_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsRun.put("additional_info", new o1.d_2.a_2("additional_info", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysRun = new HashSet(0);
                final HashSet _indicesRun = new HashSet(0);
                final o1.d_2 _infoRun = new o1.d_2("Run", _columnsRun, _foreignKeysRun, _indicesRun);
                final o1.d_2 _existingRun = o1.d_2.a(_db, "Run");
                // A mismatch here means Session and Time are never checked, so only the first bad
                // table is reported.
                if (!_infoRun.equals(_existingRun)) {
                    return new l_2.b_2("Run(com.bralator.photofinish.model.Run).\n"
                            + " Expected:\n" + _infoRun + "\n"
                            + " Found:\n" + _existingRun, false);
                }
                // Expected Session schema: four columns, no foreign keys, no indices.
                final HashMap<String, o1.d_2.a_2> _columnsSession = new HashMap<String, o1.d_2.a_2>(4);
                _columnsSession.put("id", new o1.d_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsSession.put("name", new o1.d_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsSession.put("datetime", new o1.d_2.a_2("datetime", "INTEGER", false, 0, null, 1));
                _columnsSession.put("previewImage", new o1.d_2.a_2("previewImage", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysSession = new HashSet(0);
                final HashSet _indicesSession = new HashSet(0);
                final o1.d_2 _infoSession = new o1.d_2("Session", _columnsSession, _foreignKeysSession, _indicesSession);
                final o1.d_2 _existingSession = o1.d_2.a(_db, "Session");
                if (!_infoSession.equals(_existingSession)) {
                    return new l_2.b_2("Session(com.bralator.photofinish.model.Session).\n"
                            + " Expected:\n" + _infoSession + "\n"
                            + " Found:\n" + _existingSession, false);
                }
                // Expected Time schema: four columns, no foreign keys, no indices.
                final HashMap<String, o1.d_2.a_2> _columnsTime = new HashMap<String, o1.d_2.a_2>(4);
                _columnsTime.put("id", new o1.d_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsTime.put("runid", new o1.d_2.a_2("runid", "INTEGER", true, 0, null, 1));
                _columnsTime.put("value", new o1.d_2.a_2("value", "INTEGER", false, 0, null, 1));
                _columnsTime.put("imageAfter", new o1.d_2.a_2("imageAfter", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysTime = new HashSet(0);
                final HashSet _indicesTime = new HashSet(0);
                final o1.d_2 _infoTime = new o1.d_2("Time", _columnsTime, _foreignKeysTime, _indicesTime);
                final o1.d_2 _existingTime = o1.d_2.a(_db, "Time");
                if (!_infoTime.equals(_existingTime)) {
                    return new l_2.b_2("Time(com.bralator.photofinish.model.Time).\n"
                            + " Expected:\n" + _infoTime + "\n"
                            + " Found:\n" + _existingTime, false);
                }
                // Reached only when all three tables match.
                return new l_2.b_2(null, true);
            }
        });
        final Context context = config.b;
        // A null context fails here with IllegalArgumentException, before any helper is created.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        ((c_2) config.a).getClass();
        return new r1.b_2(context, config.c, openHelper, false);
    }

    @Override
    public final i_2 c() {
        // There are no shadow tables or views. The names passed after them must cover every table
        // validated in d().
        final HashMap<String, Set<String>> _shadowTablesMap = new HashMap<String, Set<String>>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new i_2(this, _shadowTablesMap, _viewTables, "Run","Session","Time");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> g() {
        // Each DAO maps to an empty list, so no type converters are registered for any of them.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(SessionDao.class, Collections.emptyList());
        _typeConvertersMap.put(RunDao.class, Collections.emptyList());
        _typeConvertersMap.put(TimeDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends n1.a_2>> f() {
        // Always empty. No auto-migration specs exist.
        final HashSet<Class<? extends n1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends n1.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List e() {
        // Always an empty list.
        return Arrays.asList(new n1.b_2[0]);
    }

    @Override
    public final RunDao getRunDao() {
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
    public final SessionDao getSessionDao() {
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
    public final TimeDao getTimeDao() {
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
