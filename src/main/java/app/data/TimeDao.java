/*
 * Declares inserting one Time and deleting one; TimeDaoImpl implements both.
 */
package app.data;

public interface TimeDao {

    void insertTime(Time time);

    void delete(Time time);

}
