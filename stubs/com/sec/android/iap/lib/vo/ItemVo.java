/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * ItemVo: one item for sale, read from a JSON object with the keys itemId, itemName, itemDesc,
 * itemPriceString and itemImageUrl.
 */
package com.sec.android.iap.lib.vo;

import org.json.JSONObject;

public class ItemVo {

    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final String itemPriceString;
    private final String itemImageUrl;

    public ItemVo(String json) {
        JSONObject object = Json.parse(json);
        itemId = object.optString("itemId", "");
        itemName = object.optString("itemName", "");
        itemDesc = object.optString("itemDesc", "");
        itemPriceString = object.optString("itemPriceString", "");
        itemImageUrl = object.optString("itemImageUrl", "");
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }
}
