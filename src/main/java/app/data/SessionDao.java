package app.data;

import java.util.ArrayList;

/**
 * Reads and writes Session rows; SessionDaoImpl implements it over the Session table.
 */
public interface SessionDao {

    long insertSession(Session session);

    public ArrayList<SessionWithRuns> getSessionsWithRuns();

    /** The session with this id: one entry, or none. */
    ArrayList<Session> getSession(long id);
}
