/*
 * Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android), which is
 * not served by any registry. Written from the callers in this project, not from the library's
 * sources.
 *
 * Fields: the names of hit parameters (Measurement Protocol names). The public ones are those the
 * callers use; the others are used by MapBuilder and EasyTracker only.
 */
package com.google.analytics.tracking.android;

public class Fields {

    public static final String SCREEN_NAME = "cd";
    public static final String CAMPAIGN_SOURCE = "cs";
    public static final String CAMPAIGN_MEDIUM = "cm";

    static final String HIT_TYPE = "t";
    static final String EVENT_CATEGORY = "ec";
    static final String EVENT_ACTION = "ea";
    static final String EVENT_LABEL = "el";
    static final String EVENT_VALUE = "ev";
    static final String CAMPAIGN_NAME = "cn";
    static final String CAMPAIGN_KEYWORD = "ck";
    static final String CAMPAIGN_CONTENT = "cc";
    static final String CAMPAIGN_ID = "ci";
    static final String SESSION_CONTROL = "sc";

    private Fields() {
    }
}
