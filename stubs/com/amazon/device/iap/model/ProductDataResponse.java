/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * ProductDataResponse: answer to PurchasingService.getProductData(skus): the products found and
 * the SKUs that are not available.
 */
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus,
            Map<String, Product> productData, Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = Collections.unmodifiableMap(new HashMap<String, Product>(productData));
        this.unavailableSkus = Collections.unmodifiableSet(new HashSet<String>(unavailableSkus));
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
