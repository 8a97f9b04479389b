/*
 * Builds the analytics handler by loading the Google-backed class by name and calling onCreate on
 * it. If loading, instantiating or onCreate throws anything, it logs and returns a no-op handler
 * instead, so create never returns null.
 */
package com.fenlerel.msgs.common.analytics;

import android.app.Activity;

import com.fenlerel.msgs.utils.MsgsLogger;

public class AnalyticsHandlerFactory {

    public final static MsgsLogger logger = MsgsLogger.get(AnalyticsHandlerFactory.class);
    public static final String HANDLER_CLASS = "com.fenlerel.msgs.common.analytics.AnalyticsHandlerGoogle";

    public static AnalyticsHandler create(Activity activity, int trackingID) {
        AnalyticsHandler handler = null;

        try {
            Class handlerClass = Class.forName(HANDLER_CLASS);
            handler = (AnalyticsHandler) handlerClass.newInstance();
            handler.onCreate(activity, trackingID);
        } catch (Throwable e) {
            logger.error("could not instantiate class ", HANDLER_CLASS);
            handler = new AnalyticsHandlerEmpty();
            handler.onCreate(activity, 0);
        }

        return handler;
    }
}
