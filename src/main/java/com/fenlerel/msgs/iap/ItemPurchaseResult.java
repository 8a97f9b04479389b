package com.fenlerel.msgs.iap;

import java.util.Date;

/**
 * Outcome of a purchase flow handed to PurchaseResultCallback: whether the item is now purchased,
 * the item id, the store's purchase (receipt) id and the purchase date, as ItemPurchaseInfo holds
 * them.
 */
public class ItemPurchaseResult extends ItemPurchaseInfo {

    /**
     * Adds no state of its own; it only gives the outcome of a purchase flow its own type.
     */
    public ItemPurchaseResult() {
    }

    public ItemPurchaseResult(boolean purchased, String itemId, String purchaseId, Date purchaseDate) {
        super(purchased, itemId, purchaseId, purchaseDate);
    }
}
