/*
 * Abstract analytics sink whose convenience sendEvent overloads all funnel into the four-argument
 * sendEvent, filling a missing label and value with null. sendEventAndLabel uses the event
 * object's simple class name as the category and the object itself as the action.
 */
package com.fenlerel.msgs.common.analytics;

import android.app.Activity;

public abstract class AnalyticsHandler {

    abstract public void onCreate(Activity activity, int trackingId);

    abstract public void onStop();

    public abstract <Screen> void sendScreenEvent(Screen screen);

    public void sendEvent(Object event) {
        sendEventAndLabel(event, null);
    }

    public void sendEventAndLabel(Object event, Object label) {
        sendEvent(event.getClass().getSimpleName(), event, label);
    }

    public <Category, Action> void sendEvent(Category category, Action action) {
        sendEvent(category, action, null);
    }

    public <Category, Action, Label> void sendEvent(Category category, Action action, Label label) {
        sendEvent(category, action, label, null);
    }

    public abstract <Category, Action, Label> void sendEvent(Category category, Action action, Label label, Long value);
}
