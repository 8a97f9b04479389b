/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * PurchaseVo: the record of one completed payment, read from a JSON object with the keys itemId
 * and purchaseId. This stand-in's helper never completes a payment, so it never creates one.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONObject;

public class PurchaseVo {

    private final String itemId;
    private final String purchaseId;

    public PurchaseVo(String json) {
        JSONObject object = Json.parse(json);
        itemId = object.optString("itemId", "");
        purchaseId = object.optString("purchaseId", "");
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
