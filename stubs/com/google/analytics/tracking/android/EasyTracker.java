/*
 * Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android), which is
 * not served by any registry. Written from the callers in this project, not from the library's
 * sources.
 *
 * EasyTracker: the one Tracker of the process. activityStart/activityStop count the started
 * activities; when the first one starts, the next hit opens a new session. No hit is sent by
 * these two calls themselves, and nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private int startedActivities;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        if (startedActivities == 0) {
            startSession();
        }
        startedActivities++;
    }

    public synchronized void activityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
