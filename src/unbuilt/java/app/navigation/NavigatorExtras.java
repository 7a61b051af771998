/*
 * Carries an optional MonitorState through navigation; the constructor always leaves extras null.
 */
package app.navigation;

import androidx.navigation.r_2;

public final class NavigatorExtras implements r_2.a_2 {
    public final MonitorState state;
    public final r_2.a_2 extras;

    // Bit 0 of defaults replaces the given state with null
    public NavigatorExtras(MonitorState monitorState, int defaults) {
        MonitorState state = (defaults & 1) != 0 ? null : monitorState;
        this.state = state;
        this.extras = null;
    }

    /**
     * Passes defaults 3, whose bit 0 makes state null.
     */
    public NavigatorExtras() {
        this(null, 3);
    }
}
