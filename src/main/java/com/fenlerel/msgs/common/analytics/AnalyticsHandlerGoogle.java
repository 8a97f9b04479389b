/*
 * AnalyticsHandler backed by a Google Analytics Tracker made in onCreate. The send methods turn
 * every argument into a string with String.valueOf and dispatch a screen-view or event hit.
 * onCreate must come before any send, since tracker stays null until then.
 */
package com.fenlerel.msgs.common.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHandlerGoogle extends AnalyticsHandler{

    private Tracker tracker;

    public void onCreate(Activity activity, int trackingId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        analytics.getLogger().setLogLevel(0);
        tracker = analytics.newTracker(trackingId);
    }

    public void onStop() {

    }

    public <Screen> void sendScreenEvent(Screen screen) {
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .set("&cd", String.valueOf(screen))
                .build());
    }

    public <Category, Action, Label> void sendEvent(Category category, Action action, Label label, Long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(String.valueOf(category))
                .setAction(String.valueOf(action))
                .setLabel((label == null) ? "" : String.valueOf(label))
                .setValue((value == null) ? 0 : value)
                .build());
    }
}
