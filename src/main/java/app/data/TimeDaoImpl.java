/*
 * Writes Time rows. insertTime adds one through TimeInsertionAdapter and delete removes one by id,
 * each inside its own transaction on the shared database handle.
 */
package app.data;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TimeDaoImpl implements TimeDao {
    public final androidx.room.RoomDatabase __db;
    public final TimeInsertionAdapter insertionAdapter;

    public TimeDaoImpl(final androidx.room.RoomDatabase database) {
        this.__db = database;
        this.insertionAdapter = new TimeInsertionAdapter(database);
        new AtomicBoolean(false);
    }

    @Override
    public void insertTime(Time time) {
        // Open a transaction on the writable database
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insert, unlike insertAndReturnId, gives no row id back, so callers don't learn the
            // assigned id.
            insertionAdapter.insert(time);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Time time) {
        __db.assertNotSuspendingTransaction();
        // Only time.id is bound; an id with no row removes nothing and raises no error.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `Time` WHERE `id` = ?");
        _stmt.bindLong(1, time.id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
