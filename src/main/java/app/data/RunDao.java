package app.data;

import java.util.ArrayList;

/**
 * Reads and writes Run rows; RunDaoImpl implements it over the Run table.
 */
public interface RunDao {

    long insertRun(Run run);

    public ArrayList<RunWithTimes> getRunsWithTimes(long sessionId);

    /** The run with this id and its times: one entry, or none. */
    ArrayList<RunWithTimes> getRun(long runId);

    void delete(Run run);

}
