/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * PurchasingListener: receives the responses to the PurchasingService requests.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {

    void onUserDataResponse(UserDataResponse response);

    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseResponse(PurchaseResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
