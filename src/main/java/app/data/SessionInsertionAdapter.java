/*
 * Supplies the INSERT statement that SessionDaoImpl.insertSession uses, and binds one Session's
 * fields in that statement's column order.
 */
package app.data;

public final class SessionInsertionAdapter extends androidx.room.EntityInsertionAdapter {
    public SessionInsertionAdapter(final androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif sends an id of 0 as NULL; OR IGNORE skips, without an error, a row that breaks a
        // constraint.
        return "INSERT OR IGNORE INTO `Session` (`id`,`name`,`datetime`,`previewImage`) VALUES (nullif(?, 0),?,?,?)";
    }

    /**
     * Positions 1 to 4 follow the column list in createQuery(). name, datetime and previewImage may each be
     * null.
     */
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object o) {
        final Session entity = (Session) o;
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.name);
        }
        if (entity.datetime == null) {
            statement.bindNull(3);
        } else {
            // datetime is non-null on this branch, so unboxing it to a long cannot throw.
            statement.bindLong(3, entity.datetime);
        }
        if (entity.previewImage == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.previewImage);
        }
    }
}
