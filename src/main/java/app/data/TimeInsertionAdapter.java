/*
 * Supplies the INSERT statement that TimeDaoImpl.insertTime uses, and binds one Time's fields into
 * it in that statement's column order.
 */
package app.data;

public final class TimeInsertionAdapter extends androidx.room.EntityInsertionAdapter {
    public TimeInsertionAdapter(final androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif turns an id of 0 into NULL; OR IGNORE skips, without an error, a row that breaks
        // a constraint.
        return "INSERT OR IGNORE INTO `Time` (`id`,`runid`,`value`,`imageAfter`) VALUES (nullif(?, 0),?,?,?)";
    }

    /**
     * Positions 1 to 4 follow the column list in createQuery(). value and imageAfter may be null.
     */
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object o) {
        final Time entity = (Time) o;
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.runId);
        if (entity.value == null) {
            statement.bindNull(3);
        } else {
            // value is non-null on this branch, so unboxing it to a long cannot throw.
            statement.bindLong(3, entity.value);
        }
        if (entity.imageAfter == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.imageAfter);
        }
    }
}
