package com.fenlerel.msgs.iap;

import java.util.Date;

/**
 * Outcome of a purchase flow handed to PurchaseResultCallback: whether the item is now purchased,
 * the item id, the store's purchase (receipt) id and the purchase date.
 */
public class ItemPurchaseResult {
    private boolean purchased;
    private String itemId;
    private String purchaseId;
    private Date purchaseDate;

    public ItemPurchaseResult() {
    }

    public ItemPurchaseResult(boolean purchased, String itemId, String purchaseId, Date purchaseDate) {
        this.purchased = purchased;
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.purchaseDate = purchaseDate;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
