package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DAO over the Session table. Its methods follow the same open, try, and finally __db.h() sequence
 * as RunDaoImpl.
 */
public final class SessionDaoImpl implements SessionDao {
    public final m1.k_2 __db;
    public final SessionInsertionAdapter insertionAdapter;

    public SessionDaoImpl(final m1.k_2 database) {
        this.__db = database;
        this.insertionAdapter = new SessionInsertionAdapter(database);
        new AtomicBoolean(false);
    }

    @Override
    public ArrayList<SessionWithRuns> getSessionsWithRuns() {
        // Newest datetime comes first. SQLite sorts NULL as the smallest value, so sessions
        // without a datetime come last.
        final String _sql = "SELECT * FROM Session ORDER BY datetime DESC";
        final m1.m_2 _stmt = m1.m_2.i(0, _sql);
        // Open a transaction on the writable database
        __db.b();
        __db.a();
        __db.a();
        final q1.a_2 _database = __db.c.U();
        __db.d.c(_database);
        if (_database.p0()) {
            _database.Q();
        } else {
            _database.f();
        }
        ArrayList<SessionWithRuns> _result;
        try {
            final Cursor _cursor = o1.c_2.a(__db, _stmt, true);
            try {
                final int _cursorIndexOfId = o1.b_2.b(_cursor, "id");
                final int _cursorIndexOfName = o1.b_2.b(_cursor, "name");
                final int _cursorIndexOfDatetime = o1.b_2.b(_cursor, "datetime");
                final int _cursorIndexOfPreviewImage = o1.b_2.b(_cursor, "previewImage");
                // Maps each session id to its runs, filled over two passes of the same cursor.
                final q.e<ArrayList<Run>> _collectionRuns = new q.e<ArrayList<Run>>();
                // The first pass creates one empty list per distinct session id. A repeated id
                // keeps its first list.
                while (_cursor.moveToNext()) {
                    final long _key = _cursor.getLong(_cursorIndexOfId);
                    if (_collectionRuns.d(null, _key) == null) {
                        _collectionRuns.g(new ArrayList<Run>(), _key);
                    }
                }
                // Rewinds to before the first row, so the second loop reads every row again from
                // the start.
                _cursor.moveToPosition(-1);
                // Must complete before the second pass, so each wrapped list already holds its
                // runs.
                __fetchRelationshipRunAsAppDataRun(_collectionRuns);
                // One entry per cursor row, keeping the datetime order of the query.
                _result = new ArrayList<SessionWithRuns>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Session _tmpSession;
                    final long _tmpId;
                    // A Session is built unless all four columns are null. Nullable columns stay
                    // null instead of reading as 0 or empty.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDatetime) && _cursor.isNull(_cursorIndexOfPreviewImage))) {
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final Long _tmpDatetime;
                        if (_cursor.isNull(_cursorIndexOfDatetime)) {
                            _tmpDatetime = null;
                        } else {
                            _tmpDatetime = _cursor.getLong(_cursorIndexOfDatetime);
                        }
                        final String _tmpPreviewImage;
                        if (_cursor.isNull(_cursorIndexOfPreviewImage)) {
                            _tmpPreviewImage = null;
                        } else {
                            _tmpPreviewImage = _cursor.getString(_cursorIndexOfPreviewImage);
                        }
                        _tmpSession = new Session(_tmpId,_tmpName,_tmpDatetime,_tmpPreviewImage);
                    } else {
                        _tmpSession = null;
                    }
                    final ArrayList<Run> _tmpRunsCollection = (ArrayList<Run>) _collectionRuns.d(null, _cursor.getLong(_cursorIndexOfId));
                    final ArrayList<Run> _tmpRuns;
                    // Falls back to an empty list when the map has no entry for this id.
                    if (_tmpRunsCollection == null) {
                        _tmpRuns = new ArrayList<Run>();
                    } else {
                        _tmpRuns = _tmpRunsCollection;
                    }
                    final SessionWithRuns _item = new SessionWithRuns(_tmpSession,_tmpRuns);
                    _result.add(_item);
                }
                // Reached only after every row has been read without throwing.
                __db.c.U().N();
            } finally {
                // The cursor is closed even when reading rows throws.
                _cursor.close();
                _stmt.n();
            }
        } finally {
            __db.h();
        }
        return _result;
    }

    /**
     * Appends each Run whose sessionid is a key of _map to that key's list. Rows with other
     * sessionid values are skipped.
     */
    public final void __fetchRelationshipRunAsAppDataRun(final q.e<ArrayList<Run>> _map) {
        // An empty map sends no query.
        if (_map.e()) {
            return;
        }
        // Query in batches of at most 999 keys
        if (_map.i() > 999) {
            q.e<ArrayList<Run>> _tmpInnerMap = new q.e<ArrayList<Run>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.i();
            while (_mapIndex < _limit) {
                _tmpInnerMap.g((ArrayList<Run>) _map.j(_mapIndex), _map.f(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipRunAsAppDataRun(_tmpInnerMap);
                    _tmpInnerMap = new q.e<ArrayList<Run>>(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the final partial batch, unless the key count was an exact multiple of 999.
            if (_tmpIndex > 0) {
                __fetchRelationshipRunAsAppDataRun(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`sessionid`,`name`,`additional_info` FROM `Run` WHERE `sessionid` IN (");
        final int _inputSize = _map.i();
        // Adds one ? per key with commas between; 2 keys give "(?,?)".
        for (int i = 0; i < _inputSize; i++) {
            _stringBuilder.append("?");
            if (i < _inputSize - 1) {
                _stringBuilder.append(",");
            }
        }
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final m1.m_2 _stmt = m1.m_2.i(_argCount, _sql);
        int _argIndex = 1;
        for (int i = 0; i < _map.i(); i++) {
            final long _item = _map.f(i);
            _stmt.L(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = o1.c_2.a(__db, _stmt, false);
        try {
            final int _itemKeyIndex = o1.b_2.a(_cursor, "sessionid");
            // If the result has no sessionid column, no runs are attached.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed positions follow the column order of the SELECT above.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfSessionid = 1;
            final int _cursorIndexOfName = 2;
            final int _cursorIndexOfAdditionalInfo = 3;
            // With no ORDER BY, the order of runs within each list is not specified.
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Run> _tmpRelation = (ArrayList<Run>) _map.d(null, _tmpKey);
                if (_tmpRelation != null) {
                    final Run _item_1;
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final long _tmpSessionId;
                    _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionid);
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final String _tmpAdditionalInfo;
                    if (_cursor.isNull(_cursorIndexOfAdditionalInfo)) {
                        _tmpAdditionalInfo = null;
                    } else {
                        _tmpAdditionalInfo = _cursor.getString(_cursorIndexOfAdditionalInfo);
                    }
                    _item_1 = new Run(_tmpId,_tmpSessionId,_tmpName,_tmpAdditionalInfo);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public long insertSession(Session session) {
        // Open a transaction on the writable database
        __db.b();
        __db.a();
        __db.a();
        final q1.a_2 _database = __db.c.U();
        __db.d.c(_database);
        if (_database.p0()) {
            _database.Q();
        } else {
            _database.f();
        }
        // As in insertRun, _result is set only if the insert does not throw.
        long _result;
        try {
            final SessionInsertionAdapter _adapter = insertionAdapter;
            final q1.e _statement = _adapter.a();
            try {
                _adapter.c(_statement, session);
                _result = _statement.D0();
            } finally {
                // Release the shared statement
                if (_statement == _adapter.c) {
                    _adapter.a.set(false);
                }
            }
            // Reached only if the insert did not throw.
            __db.c.U().N();
        } finally {
            __db.h();
        }
        return _result;
    }
}
