/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * InboxVo: one purchase in the user's inbox, read from a JSON object {"itemId": ...}.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONObject;

public class InboxVo {

    private final String itemId;

    public InboxVo(String json) {
        JSONObject object = Json.parse(json);
        itemId = object.optString("itemId", "");
    }

    public String getItemId() {
        return itemId;
    }
}
