/*
 * Stores an analytics message handler and registers a ScreenEventListener with the measurement
 * service, which forwards events back through that handler.
 */
package app.analytics;

import app.connector.AnalyticsBridge;

import app.logging.AnalyticsMessageHandler;

import app.measurement.MeasurementClient;

public final class AnalyticsEventRegistrar {
    public final AnalyticsBridge.Listener logger;

    public AnalyticsEventRegistrar(MeasurementClient helper, AnalyticsMessageHandler based_logger) {
        super();
        logger = based_logger;
        helper.service.registerListener(new ScreenEventListener(this));
    }
}
