/*
 * Registrar-owned event listener that forwards each event that has an origin and a name not in the
 * excluded set to the registrar's handler.
 */
package app.analytics;

import android.os.Bundle;

import app.events.OnEventListener;

import app.logging.AnalyticsMessageHandler;

public final class ScreenEventListener implements OnEventListener {
    public final AnalyticsEventRegistrar owner;

    @Override
    public final void onEvent(String origin, String name, Bundle params, long time){
        // Events with an origin are forwarded unless their name is excluded.
        if((origin != null) && !EventNames.EXCLUDED.contains(name)){
            // The bundle carries the name, the time in milliseconds and the untouched params, and
            // goes out as message 3. The cast holds because the registrar's constructor only
            // stores an AnalyticsMessageHandler.
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putLong("timestampInMillis", time);
            bundle.putBundle("params", params);
            ((AnalyticsMessageHandler) owner.logger).onMessage(3, bundle);
        }
    }

    public ScreenEventListener(AnalyticsEventRegistrar registrar) {
        super();
        owner = registrar;
    }
}
