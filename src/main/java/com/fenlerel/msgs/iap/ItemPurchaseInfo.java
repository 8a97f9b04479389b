package com.fenlerel.msgs.iap;

import java.util.Date;

/**
 * Stored purchase state of one in-app item, as a handler answers isItemPurchased: whether it is
 * purchased, the store's purchase (receipt) id and when it was bought. Not purchased means locked.
 */
public class ItemPurchaseInfo {
    /**
     * False by default, so an info built empty reports the item as locked.
     */
    private boolean purchased;
    private String itemId;
    private String purchaseId;
    private Date purchaseDate;

    /**
     * Fields stay null and purchased stays false until the setters fill them.
     */
    public ItemPurchaseInfo() {
    }

    public ItemPurchaseInfo(boolean purchased, String itemId, String purchaseId, Date purchaseDate) {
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
