/*
 * Mutable progress record for one install request; its statusData object carries the status
 * updates.
 */
package app.navigation;

import androidx.lifecycle.o;

import a5.SessionState;

public final class MonitorState {
    public boolean ready;
    public int sessionId;
    public boolean installing;
    public SessionState status;
    public final o statusData = new o();
}
