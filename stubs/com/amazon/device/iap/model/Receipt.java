/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * Receipt: the record of one purchase of a SKU.
 */
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {

    private final String receiptId;
    private final String sku;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(String receiptId, String sku, Date purchaseDate, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = new Date(purchaseDate.getTime());
        this.cancelDate = cancelDate == null ? null : new Date(cancelDate.getTime());
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public Date getPurchaseDate() {
        return new Date(purchaseDate.getTime());
    }

    /** The cancellation date, or null when the purchase is not canceled. */
    public Date getCancelDate() {
        return cancelDate == null ? null : new Date(cancelDate.getTime());
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }
}
