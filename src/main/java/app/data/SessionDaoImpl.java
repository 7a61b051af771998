/*
 * Reads and writes Session rows through one Room database handle. getSessionsWithRuns reads every
 * session, newest datetime first, and puts each session id in a map with an empty list.
 * __fetchRelationshipRunAsAppDataRun fills those lists from the Run table, and each session is
 * then paired with its list. insertSession writes one session in a transaction through
 * SessionInsertionAdapter, while getSession reads the rows for a single id without opening one.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DAO over the Session table. Its methods follow the same open, try, and finally __db.endTransaction() sequence
 * as RunDaoImpl.
 */
public final class SessionDaoImpl implements SessionDao {
    /**
     * Shared by every method here and handed to the insertion adapter.
     */
    public final androidx.room.RoomDatabase __db;
    public final SessionInsertionAdapter insertionAdapter;

    public SessionDaoImpl(final androidx.room.RoomDatabase database) {
        this.__db = database;
        this.insertionAdapter = new SessionInsertionAdapter(database);
        new AtomicBoolean(false);
    }

    @Override
    public ArrayList<SessionWithRuns> getSessionsWithRuns() {
        // SQLite sorts NULL below every other value, so sessions with no datetime come last in
        // this descending order.
        final String _sql = "SELECT * FROM Session ORDER BY datetime DESC";
        // The query has no placeholders, so it takes zero arguments; the statement is released in
        // the inner finally.
        final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Open a transaction on the writable database
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        ArrayList<SessionWithRuns> _result;
        try {
            final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, true);
            try {
                final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfDatetime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
                final int _cursorIndexOfPreviewImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
                // Maps each session id to the list of its runs; these list objects go straight
                // into the returned SessionWithRuns.
                final androidx.collection.LongSparseArray<ArrayList<Run>> _collectionRuns = new androidx.collection.LongSparseArray<ArrayList<Run>>();
                while (_cursor.moveToNext()) {
                    final long _key = _cursor.getLong(_cursorIndexOfId);
                    // Only the first occurrence of an id gets a list.
                    if (_collectionRuns.get(_key) == null) {
                        _collectionRuns.put(_key, new ArrayList<Run>());
                    }
                }
                // Back to before the first row so the building loop sees every session again.
                _cursor.moveToPosition(-1);
                // Fills the lists in place, so it must come before the building loop, which only
                // hands them on.
                __fetchRelationshipRunAsAppDataRun(_collectionRuns);
                _result = new ArrayList<SessionWithRuns>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Session _tmpSession;
                    final long _tmpId;
                    // A Session is built unless all four columns are null; name, datetime and
                    // previewImage turn NULL into null.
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
                            // Boxed into a Long, which keeps null and 0 apart.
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
                    final ArrayList<Run> _tmpRunsCollection = (ArrayList<Run>) _collectionRuns.get(_cursor.getLong(_cursorIndexOfId));
                    final ArrayList<Run> _tmpRuns;
                    // A session id with no entry in the map gets a fresh empty list.
                    if (_tmpRunsCollection == null) {
                        _tmpRuns = new ArrayList<Run>();
                    } else {
                        _tmpRuns = _tmpRunsCollection;
                    }
                    final SessionWithRuns _item = new SessionWithRuns(_tmpSession,_tmpRuns);
                    _result.add(_item);
                }
                // Reached only after all rows are read, so a throw leaves the transaction unmarked
                // and endTransaction rolls it back.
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
     * Adds to each list in _map the Run rows whose sessionid equals that list's key; sessions with
     * no runs keep their empty list.
     */
    public final void __fetchRelationshipRunAsAppDataRun(final androidx.collection.LongSparseArray<ArrayList<Run>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        // Query in batches of at most 999 keys
        if (_map.size() > 999) {
            androidx.collection.LongSparseArray<ArrayList<Run>> _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Run>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipRunAsAppDataRun(_tmpInnerMap);
                    // Each full chunk is replaced by a new map, so no key is sent in two queries.
                    _tmpInnerMap = new androidx.collection.LongSparseArray<ArrayList<Run>>(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the leftover chunk, which is skipped when the key count divides evenly by 999.
            if (_tmpIndex > 0) {
                __fetchRelationshipRunAsAppDataRun(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`sessionid`,`name`,`additional_info` FROM `Run` WHERE `sessionid` IN (");
        final int _inputSize = _map.size();
        // Builds one placeholder per key, so 2 keys give IN (?,?).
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
        // Binds keys in index order to positions 1 through n, lined up with the placeholders.
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false);
        try {
            final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "sessionid");
            // If the result lacks a sessionid column, the lists are left untouched.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These positions match the column order in the SELECT text above.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfSessionid = 1;
            final int _cursorIndexOfName = 2;
            final int _cursorIndexOfAdditionalInfo = 3;
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Run> _tmpRelation = (ArrayList<Run>) _map.get(_tmpKey);
                // Runs whose sessionid has no list here are passed over.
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
                    // Appends to the list the caller holds, which is how the results reach
                    // getSessionsWithRuns.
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
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        long _result;
        try {
            // Returns the new row id; the Android SQLite insert gives -1 when OR IGNORE skips the
            // row.
            _result = insertionAdapter.insertAndReturnId(session);
            // Set only after the insert returns, so if the insert throws, endTransaction rolls it
            // back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    @Override
    public ArrayList<Session> getSession(long id) {
        final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM Session WHERE id = ?", 1);
        _stmt.bindLong(1, id);
        // Checks for a suspending transaction but opens none, so the read runs on its own.
        __db.assertNotSuspendingTransaction();
        final ArrayList<Session> _result = new ArrayList<Session>();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false);
        try {
            // Each lookup throws if its column is missing from the result.
            final int _id = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _name = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _datetime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
            final int _previewImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "previewImage");
            // Every matching row is added, and no matching row leaves the list empty.
            while (_cursor.moveToNext()) {
                // id is read as it is, while the other three columns turn NULL into null.
                _result.add(new Session(_cursor.getLong(_id), _cursor.isNull(_name) ? null : _cursor.getString(_name),
                        _cursor.isNull(_datetime) ? null : _cursor.getLong(_datetime),
                        _cursor.isNull(_previewImage) ? null : _cursor.getString(_previewImage)));
            }
        } finally {
            // Runs even if building a Session throws.
            _cursor.close();
            _stmt.release();
        }
        return _result;
    }
}
