package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DAO over the Run table. Each public method runs its body between the same opening calls and a
 * finally that always calls __db.h(), even when the body throws.
 */
public final class RunDaoImpl implements RunDao {
    public final m1.k_2 __db;
    public final RunInsertionAdapter insertionAdapter;

    public RunDaoImpl(final m1.k_2 database) {
        this.__db = database;
        this.insertionAdapter = new RunInsertionAdapter(database);
        new AtomicBoolean(false);
    }

    @Override
    public long insertRun(Run run) {
        // Open a transaction on the writable database
        __db.b();
        __db.a();
        __db.a();
        final q1.a_2 _database = __db.c.U();
        __db.d.c(_database);
        // Whichever branch runs, the outer finally still calls __db.h() afterwards.
        if (_database.p0()) {
            _database.Q();
        } else {
            _database.f();
        }
        long _result;
        try {
            final RunInsertionAdapter _adapter = insertionAdapter;
            final q1.e _statement = _adapter.a();
            try {
                _adapter.c(_statement, run);
                // _result is assigned only here. If binding or execution throws, the exception
                // propagates and nothing is returned.
                _result = _statement.D0();
            } finally {
                // Release the shared statement
                if (_statement == _adapter.c) {
                    _adapter.a.set(false);
                }
            }
            // Reached only if the insert did not throw; on failure, control goes straight to the
            // outer finally.
            __db.c.U().N();
        } finally {
            __db.h();
        }
        return _result;
    }

    @Override
    public ArrayList<RunWithTimes> getRunsWithTimes(long sessionId) {
        // A bound number contains no LIKE wildcards, so this matches rows whose sessionid compares
        // equal as text.
        final String _sql = "SELECT * FROM Run WHERE sessionid LIKE ?";
        final m1.m_2 _stmt = m1.m_2.i(1, _sql);
        int _argIndex = 1;
        _stmt.L(_argIndex, sessionId);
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
        ArrayList<RunWithTimes> _result;
        try {
            final Cursor _cursor = o1.c_2.a(__db, _stmt, true);
            try {
                final int _cursorIndexOfId = o1.b_2.b(_cursor, "id");
                final int _cursorIndexOfSessionid = o1.b_2.b(_cursor, "sessionid");
                final int _cursorIndexOfName = o1.b_2.b(_cursor, "name");
                final int _cursorIndexOfAdditionalInfo = o1.b_2.b(_cursor, "additional_info");
                // Maps each run id to its times. The map is filled over two passes of the same
                // cursor.
                final q.e<ArrayList<Time>> _collectionTimes = new q.e<ArrayList<Time>>();
                // The first pass creates one empty list per distinct run id. A repeated id keeps
                // the list made for its first row.
                while (_cursor.moveToNext()) {
                    final long _key = _cursor.getLong(_cursorIndexOfId);
                    if (_collectionTimes.d(null, _key) == null) {
                        _collectionTimes.g(new ArrayList<Time>(), _key);
                    }
                }
                // Rewinds to before the first row, so the second loop starts again at row 0.
                _cursor.moveToPosition(-1);
                // Must run before the second pass, so each list already holds its times when it is
                // wrapped.
                __fetchRelationshipTimeAsAppDataTime(_collectionTimes);
                // One entry per cursor row, so duplicate run ids give duplicate entries sharing
                // one list.
                _result = new ArrayList<RunWithTimes>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Run _tmpRun;
                    // A Run is built unless all four columns are null. A null name or
                    // additional_info stays null.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSessionid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAdditionalInfo))) {
                        _tmpRun = new Run(_cursor.getLong(_cursorIndexOfId),_cursor.getLong(_cursorIndexOfSessionid),_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),_cursor.isNull(_cursorIndexOfAdditionalInfo) ? null : _cursor.getString(_cursorIndexOfAdditionalInfo));
                    } else {
                        _tmpRun = null;
                    }
                    final ArrayList<Time> _tmpTimesCollection = (ArrayList<Time>) _collectionTimes.d(null, _cursor.getLong(_cursorIndexOfId));
                    final ArrayList<Time> _tmpTimes;
                    // Falls back to an empty list when the map has no entry for this id.
                    if (_tmpTimesCollection == null) {
                        _tmpTimes = new ArrayList<Time>();
                    } else {
                        _tmpTimes = _tmpTimesCollection;
                    }
                    final RunWithTimes _item = new RunWithTimes(_tmpRun,_tmpTimes);
                    _result.add(_item);
                }
                // Reached only after every row has been read without throwing.
                __db.c.U().N();
            } finally {
                _cursor.close();
                _stmt.n();
            }
        } finally {
            __db.h();
        }
        return _result;
    }

    /**
     * Appends each Time whose runid is a key of _map to that key's list. Rows with other runid
     * values are skipped.
     */
    public final void __fetchRelationshipTimeAsAppDataTime(final q.e<ArrayList<Time>> _map) {
        // An empty map sends no query, and the lists stay as they are.
        if (_map.e()) {
            return;
        }
        // Query in batches of at most 999 keys
        if (_map.i() > 999) {
            q.e<ArrayList<Time>> _tmpInnerMap = new q.e<ArrayList<Time>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.i();
            while (_mapIndex < _limit) {
                _tmpInnerMap.g((ArrayList<Time>) _map.j(_mapIndex), _map.f(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipTimeAsAppDataTime(_tmpInnerMap);
                    _tmpInnerMap = new q.e<ArrayList<Time>>(999);
                    _tmpIndex = 0;
                }
            }
            // Flushes the last partial batch. This is skipped when the key count is an exact
            // multiple of 999.
            if (_tmpIndex > 0) {
                __fetchRelationshipTimeAsAppDataTime(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`runid`,`value`,`imageAfter` FROM `Time` WHERE `runid` IN (");
        final int _inputSize = _map.i();
        // Adds one ? per key, separated by commas; 3 keys give "(?,?,?)".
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
            final int _itemKeyIndex = o1.b_2.a(_cursor, "runid");
            // If the result has no runid column, no times are attached and the lists keep their
            // prior contents.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed positions follow the column order of the SELECT above, so change both
            // together.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfRunid = 1;
            final int _cursorIndexOfValue = 2;
            final int _cursorIndexOfImageAfter = 3;
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Time> _tmpRelation = (ArrayList<Time>) _map.d(null, _tmpKey);
                if (_tmpRelation != null) {
                    final Time _item_1;
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final long _tmpRunId;
                    _tmpRunId = _cursor.getLong(_cursorIndexOfRunid);
                    final Long _tmpValue;
                    // A NULL value stays null rather than reading as 0.
                    if (_cursor.isNull(_cursorIndexOfValue)) {
                        _tmpValue = null;
                    } else {
                        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
                    }
                    final String _tmpImageAfter;
                    if (_cursor.isNull(_cursorIndexOfImageAfter)) {
                        _tmpImageAfter = null;
                    } else {
                        _tmpImageAfter = _cursor.getString(_cursorIndexOfImageAfter);
                    }
                    _item_1 = new Time(_tmpId,_tmpRunId,_tmpValue,_tmpImageAfter);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
