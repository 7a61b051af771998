/*
 * Event listener for EventFilterTracker that forwards only allowed event names, as message 2,
 * after mapping each name through the settings' source and target name lists.
 */
package app.analytics;

import android.os.Bundle;

import app.events.OnEventListener;

import app.logging.AnalyticsMessageHandler;

import app.sets.ReadOnlySet;

import app.util.Logger;

import oblanex.AppSettings;

public final class SelectContentListener implements OnEventListener {
    public final EventFilterTracker tracker;

    @Override
    public final void onEvent(String args, String name, Bundle params, long time){
        EventFilterTracker tracker = this.tracker;
        // Only events listed in allowedNames are forwarded.
        if (tracker.allowedNames.contains(name)){
            Bundle bundle = new Bundle();
            ReadOnlySet<String> map = EventNames.EXCLUDED;
            // A null result from mapName leaves the original name in place.
            String mapped = Logger.mapName(name, AppSettings.SOURCE_NAMES, AppSettings.TARGET_NAMES);
            bundle.putString("events", mapped != null ? mapped : name);
            ((AnalyticsMessageHandler) tracker.logger).onMessage(2, bundle);
        }
    }

    public SelectContentListener(EventFilterTracker tracker) {
        super();
        this.tracker = tracker;
    }
}
