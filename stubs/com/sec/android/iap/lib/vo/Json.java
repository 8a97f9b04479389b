/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * Json: reads the JSON object of one entry of a RESULT_LIST for the value objects.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

final class Json {

    private Json() {
    }

    static JSONObject parse(String json) {
        if (json == null) {
            throw new IllegalArgumentException("no JSON data");
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON data: " + json, e);
        }
    }
}
