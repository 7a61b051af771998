/*
 * Supplies the INSERT statement that RunDaoImpl.insertRun uses, and binds one Run's four fields
 * into it in the column order that statement names.
 */
package app.data;

public final class RunInsertionAdapter extends androidx.room.EntityInsertionAdapter {
    public RunInsertionAdapter(final androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL; OR IGNORE makes SQLite skip, without an error,
        // any row that breaks a constraint.
        return "INSERT OR IGNORE INTO `Run` (`id`,`sessionid`,`name`,`additional_info`) VALUES (nullif(?, 0),?,?,?)";
    }

    /**
     * Positions 1 to 4 must follow the column list in createQuery(), and name and additionalInfo may be
     * null.
     */
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object o) {
        final Run entity = (Run) o;
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.sessionId);
        if (entity.name == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.name);
        }
        if (entity.additionalInfo == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.additionalInfo);
        }
    }
}
