/*
 * Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android), which is
 * not served by any registry. Written from the callers in this project, not from the library's
 * sources.
 *
 * MapBuilder: builds the Map<String, String> of hit parameters that a Tracker sends: app views,
 * events, single fields, and campaign fields read from the utm_* parameters of a URL.
 */
package com.google.analytics.tracking.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public MapBuilder() {
    }

    /** A screen view hit; the screen name comes from the tracker or from set(SCREEN_NAME, ...). */
    public static MapBuilder createAppView() {
        return new MapBuilder().set(Fields.HIT_TYPE, "appview");
    }

    /** An event hit; label and value may be null. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder()
                .set(Fields.HIT_TYPE, "event")
                .set(Fields.EVENT_CATEGORY, category)
                .set(Fields.EVENT_ACTION, action)
                .set(Fields.EVENT_LABEL, label)
                .set(Fields.EVENT_VALUE, value == null ? null : value.toString());
    }

    /** Sets one field; a null value removes it. */
    public MapBuilder set(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("null field name");
        }
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public MapBuilder setAll(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                set(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /** Copies the utm_* query parameters of the URL into the campaign fields. */
    public MapBuilder setCampaignParamsFromUrl(String url) {
        if (url == null) {
            return this;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return this;
        }
        String params = url.substring(query + 1);
        int fragment = params.indexOf('#');
        if (fragment >= 0) {
            params = params.substring(0, fragment);
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String field = campaignField(decode(pair.substring(0, eq)));
            if (field != null) {
                set(field, decode(pair.substring(eq + 1)));
            }
        }
        return this;
    }

    private static String campaignField(String param) {
        switch (param) {
            case "utm_source":
                return Fields.CAMPAIGN_SOURCE;
            case "utm_medium":
                return Fields.CAMPAIGN_MEDIUM;
            case "utm_campaign":
                return Fields.CAMPAIGN_NAME;
            case "utm_term":
                return Fields.CAMPAIGN_KEYWORD;
            case "utm_content":
                return Fields.CAMPAIGN_CONTENT;
            case "utm_id":
                return Fields.CAMPAIGN_ID;
            default:
                return null;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** A copy of the fields set so far. */
    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(map);
    }
}
