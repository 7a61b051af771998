package app.data;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TimeDaoImpl implements TimeDao {
    public final m1.k_2 __db;
    public final TimeInsertionAdapter insertionAdapter;

    public TimeDaoImpl(final m1.k_2 database) {
        this.__db = database;
        this.insertionAdapter = new TimeInsertionAdapter(database);
        new AtomicBoolean(false);
    }

    /**
     * Inserts one Time. Unlike insertRun and insertSession, the statement's result is discarded.
     */
    @Override
    public void insertTime(Time time) {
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
        try {
            final TimeInsertionAdapter _adapter = insertionAdapter;
            final q1.e _statement = _adapter.a();
            try {
                _adapter.c(_statement, time);
                // If binding or execution throws, the exception propagates after both finally
                // blocks run.
                _statement.D0();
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
    }
}
