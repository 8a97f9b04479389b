/*
 * Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android), which is
 * not served by any registry. Written from the callers in this project, not from the library's
 * sources.
 *
 * Tracker: keeps the fields set on it and, for each send, records one hit (those fields plus
 * the sent parameters) in memory. It sends nothing out.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean sessionStartPending;

    Tracker() {
    }

    /** Sets a field sent with every following hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("null field name");
        }
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        if (sessionStartPending) {
            hit.put(Fields.SESSION_CONTROL, "start");
            sessionStartPending = false;
        }
        hits.add(Collections.unmodifiableMap(hit));
    }

    /** Marks the next hit as the start of a new session. */
    synchronized void startSession() {
        sessionStartPending = true;
    }

    /** The hits recorded so far, oldest first. */
    synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
