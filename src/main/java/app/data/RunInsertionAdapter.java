package app.data;

public final class RunInsertionAdapter extends m1.f_2 {
    public RunInsertionAdapter(final m1.k_2 database) {
        super(database);
    }

    @Override
    public final String b() {
        // OR IGNORE skips a row that would break a constraint instead of failing. nullif stores an
        // id of 0 as NULL.
        return "INSERT OR IGNORE INTO `Run` (`id`,`sessionid`,`name`,`additional_info`) VALUES (nullif(?, 0),?,?,?)";
    }

    /**
     * Positions 1 to 4 must follow the column list in b(), and name and additionalInfo may be
     * null.
     */
    public final void c(q1.e statement, Object o) {
        final Run entity = (Run) o;
        statement.L(1, entity.id);
        statement.L(2, entity.sessionId);
        if (entity.name == null) {
            statement.f0(3);
        } else {
            statement.m(3, entity.name);
        }
        if (entity.additionalInfo == null) {
            statement.f0(4);
        } else {
            statement.m(4, entity.additionalInfo);
        }
    }
}
