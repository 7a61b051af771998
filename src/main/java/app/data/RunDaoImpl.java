/*
 * Reads and writes Run rows through one Room database handle that every method shares. insertRun
 * and delete each run one statement inside a transaction. getRunsWithTimes reads a session's runs
 * and puts each run id in a map with an empty list. __fetchRelationshipTimeAsAppDataTime then
 * fills those lists from the Time table, and each run is paired with its list. getRun finds a
 * run's session id and reuses getRunsWithTimes, keeping only the matching entry.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DAO over the Run table. Each public method runs its body between the same opening calls and a
 * finally that always calls __db.endTransaction(), even when the body throws.
 */
public final class RunDaoImpl implements RunDao {
    /**
     * Used for every query and transaction here, and handed to the insertion adapter.
     */
    public final androidx.room.RoomDatabase __db;
    public final RunInsertionAdapter insertionAdapter;

    public RunDaoImpl(final androidx.room.RoomDatabase database) {
        this.__db = database;
        this.insertionAdapter = new RunInsertionAdapter(database);
        new AtomicBoolean(false);
    }

    @Override
    public long insertRun(Run run) {
        // Open a transaction on the writable database
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        long _result;
        try {
            // Runs the adapter's INSERT OR IGNORE and returns the new row id; the Android SQLite
            // insert gives -1 when the row is ignored.
            _result = insertionAdapter.insertAndReturnId(run);
            // Marked only after the insert returns; if it throws, endTransaction rolls the work
            // back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    @Override
    public ArrayList<RunWithTimes> getRunsWithTimes(long sessionId) {
        // The session id is bound as a number and matched with LIKE, which has no wildcard here,
        // so a row matches when its sessionid has the same text form as that number.
        final String _sql = "SELECT * FROM Run WHERE sessionid LIKE ?";
        final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sessionId);
        // Open a transaction on the writable database
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        ArrayList<RunWithTimes> _result;
        try {
            final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, true);
            try {
                final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfSessionid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sessionid");
                final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfAdditionalInfo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "additional_info");
                // Maps each run id to the list its times will go into; these same list objects end
                // up inside the returned RunWithTimes.
                final androidx.collection.LongSparseArray<ArrayList<Time>> _collectionTimes = new androidx.collection.LongSparseArray<ArrayList<Time>>();
                while (_cursor.moveToNext()) {
                    final long _key = _cursor.getLong(_cursorIndexOfId);
                    // A repeated id keeps its first list instead of getting a second one.
                    if (_collectionTimes.get(_key) == null) {
                        _collectionTimes.put(_key, new ArrayList<Time>());
                    }
                }
                // Rewinds to before the first row so the second loop's moveToNext starts again at
                // row one.
                _cursor.moveToPosition(-1);
                // Must come before the second pass, because it fills the lists in place and the
                // second pass only hands them on.
                __fetchRelationshipTimeAsAppDataTime(_collectionTimes);
                _result = new ArrayList<RunWithTimes>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Run _tmpRun;
                    // A Run is built unless all four columns are null; the nullable text columns
                    // turn NULL into null strings.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSessionid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAdditionalInfo))) {
                        _tmpRun = new Run(_cursor.getLong(_cursorIndexOfId),_cursor.getLong(_cursorIndexOfSessionid),_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),_cursor.isNull(_cursorIndexOfAdditionalInfo) ? null : _cursor.getString(_cursorIndexOfAdditionalInfo));
                    } else {
                        _tmpRun = null;
                    }
                    final ArrayList<Time> _tmpTimesCollection = (ArrayList<Time>) _collectionTimes.get(_cursor.getLong(_cursorIndexOfId));
                    final ArrayList<Time> _tmpTimes;
                    // Falls back to a fresh empty list when the id has no entry in the map.
                    if (_tmpTimesCollection == null) {
                        _tmpTimes = new ArrayList<Time>();
                    } else {
                        _tmpTimes = _tmpTimesCollection;
                    }
                    final RunWithTimes _item = new RunWithTimes(_tmpRun,_tmpTimes);
                    _result.add(_item);
                }
                // Reached only after every row is read, so a throw while reading leaves the
                // transaction unmarked.
                __db.setTransactionSuccessful();
            } finally {
                _cursor.close();
                _stmt.release();
            }
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    /**
     * Adds to each list in _map the Time rows whose runid equals that list's key; keys with no
     * Time rows keep their empty list.
     */
    public final void __fetchRelationshipTimeAsAppDataTime(final androidx.collection.LongSparseArray<ArrayList<Time>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        // Query in batches of at most 999 keys
        if (_map.size() > 999) {
            androidx.collection.LongSparseArray<ArrayList<Time>> _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Time>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipTimeAsAppDataTime(_tmpInnerMap);
                    // Starts a new chunk after each full one so the next 999 keys don't mix with
                    // keys already queried.
                    _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Time>>(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the partial last chunk, which is skipped when the key count is an exact
            // multiple of 999.
            if (_tmpIndex > 0) {
                __fetchRelationshipTimeAsAppDataTime(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`runid`,`value`,`imageAfter` FROM `Time` WHERE `runid` IN (");
        final int _inputSize = _map.size();
        // One placeholder per key, comma-separated, so 3 keys give IN (?,?,?).
        for (int i = 0; i < _inputSize; i++) {
            _stringBuilder.append("?");
            if (i < _inputSize - 1) {
                _stringBuilder.append(",");
            }
        }
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds keys in the map's index order to positions 1 through n, lined up with the
        // placeholders.
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false);
        try {
            final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "runid");
            // Without a runid column the lists stay as they are, and the finally still closes the
            // cursor.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed positions follow the column order in the SELECT text built above.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfRunid = 1;
            final int _cursorIndexOfValue = 2;
            final int _cursorIndexOfImageAfter = 3;
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Time> _tmpRelation = (ArrayList<Time>) _map.get(_tmpKey);
                // A row whose runid has no list in the map is skipped.
                if (_tmpRelation != null) {
                    final Time _item_1;
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final long _tmpRunId;
                    _tmpRunId = _cursor.getLong(_cursorIndexOfRunid);
                    final Long _tmpValue;
                    // A NULL value column becomes a null Long, not 0.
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

    @Override
    public ArrayList<RunWithTimes> getRun(long runId) {
        // The run's session gives its runs with their times; the one with this id is kept.
        final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire("SELECT sessionid FROM Run WHERE id = ?", 1);
        _stmt.bindLong(1, runId);
        final ArrayList<RunWithTimes> _result = new ArrayList<RunWithTimes>();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false);
        try {
            // An unknown run id yields no row, so the result stays empty.
            if (_cursor.moveToFirst()) {
                // The session lookup opens no transaction of its own; getRunsWithTimes opens one
                // to read that session's runs and times.
                for (RunWithTimes _item : getRunsWithTimes(_cursor.getLong(0))) {
                    // Keeps entries whose run id equals runId and drops the session's other runs.
                    if (_item.run.id == runId) {
                        _result.add(_item);
                    }
                }
            }
        } finally {
            _cursor.close();
            _stmt.release();
        }
        return _result;
    }

    @Override
    public void delete(Run run) {
        __db.assertNotSuspendingTransaction();
        // Only run.id is bound and the other fields play no part; an id with no row deletes
        // nothing and raises no error.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `Run` WHERE `id` = ?");
        _stmt.bindLong(1, run.id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
