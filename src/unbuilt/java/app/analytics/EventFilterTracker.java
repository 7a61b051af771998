package app.analytics;

import java.util.HashSet;

import app.connector.AnalyticsBridge;

import app.logging.AnalyticsMessageHandler;

import app.measurement.MeasurementClient;

public final class EventFilterTracker {
    public final HashSet allowedNames;
    public final AnalyticsBridge.Listener logger;

    public EventFilterTracker(MeasurementClient helper, AnalyticsMessageHandler tracker) {
        super();
        logger = tracker;
        // The set starts empty, so no event passes the filter until names are added. It is set
        // before the listener is registered, so the listener finds it whatever event comes first.
        allowedNames = new HashSet<>();
        helper.service.registerListener(new SelectContentListener(this));
    }
}
