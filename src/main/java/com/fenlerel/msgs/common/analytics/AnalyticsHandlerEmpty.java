/*
 * No-op AnalyticsHandler used as a fallback: every lifecycle and send call does nothing, so
 * callers can report events without checking for a tracker.
 */
package com.fenlerel.msgs.common.analytics;

import android.app.Activity;

public class AnalyticsHandlerEmpty extends AnalyticsHandler{
    @Override
    public void onCreate(Activity activity, int trackingId) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public <Screen> void sendScreenEvent(Screen screen) {

    }

    @Override
    public <Category, Action, Label> void sendEvent(Category category, Action action, Label label, Long value) {

    }
}
