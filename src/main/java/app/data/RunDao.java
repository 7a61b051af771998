package app.data;

import java.util.ArrayList;

/**
 * Reads and writes Run rows; RunDaoImpl implements it over the Run table.
 */
public interface RunDao {

    long insertRun(Run run);

    public ArrayList<RunWithTimes> getRunsWithTimes(long sessionId);

}
