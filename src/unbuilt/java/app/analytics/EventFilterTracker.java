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
        helper.service.registerListener(new SelectContentListener(this));
        // The set starts empty, so no event passes the filter until names are added.
        allowedNames = new HashSet<>();
    }
}
