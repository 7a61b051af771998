package app.data;

public final class SessionInsertionAdapter extends m1.f_2 {
    public SessionInsertionAdapter(final m1.k_2 database) {
        super(database);
    }

    @Override
    public final String b() {
        // OR IGNORE skips a conflicting row instead of failing. nullif stores an id of 0 as NULL.
        return "INSERT OR IGNORE INTO `Session` (`id`,`name`,`datetime`,`previewImage`) VALUES (nullif(?, 0),?,?,?)";
    }

    /**
     * Positions 1 to 4 follow the column list in b(). name, datetime and previewImage may each be
     * null.
     */
    public final void c(q1.e statement, Object o) {
        final Session entity = (Session) o;
        statement.L(1, entity.id);
        if (entity.name == null) {
            statement.f0(2);
        } else {
            statement.m(2, entity.name);
        }
        if (entity.datetime == null) {
            statement.f0(3);
        } else {
            statement.L(3, entity.datetime);
        }
        if (entity.previewImage == null) {
            statement.f0(4);
        } else {
            statement.m(4, entity.previewImage);
        }
    }
}
