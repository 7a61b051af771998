package app.data;

public final class TimeInsertionAdapter extends m1.f_2 {
    public TimeInsertionAdapter(final m1.k_2 database) {
        super(database);
    }

    @Override
    public final String b() {
        // OR IGNORE skips a conflicting row instead of failing. nullif stores an id of 0 as NULL.
        return "INSERT OR IGNORE INTO `Time` (`id`,`runid`,`value`,`imageAfter`) VALUES (nullif(?, 0),?,?,?)";
    }

    /**
     * Positions 1 to 4 follow the column list in b(). value and imageAfter may be null.
     */
    public final void c(q1.e statement, Object o) {
        final Time entity = (Time) o;
        statement.L(1, entity.id);
        statement.L(2, entity.runId);
        if (entity.value == null) {
            statement.f0(3);
        } else {
            statement.L(3, entity.value);
        }
        if (entity.imageAfter == null) {
            statement.f0(4);
        } else {
            statement.m(4, entity.imageAfter);
        }
    }
}
