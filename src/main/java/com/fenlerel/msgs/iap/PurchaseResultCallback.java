package com.fenlerel.msgs.iap;

public interface PurchaseResultCallback
{
    public static enum PurchaseErrorType {
        NoService, // IapService is missing
        AlreadyPurchased, // Item is already purchased
        Cancelled, // Cancelled by user
        Other
    }    
    
    public void onItemPurchaseSuccess(ItemPurchaseResult result);
    
    public void onItemPurchaseError(PurchaseErrorType error, InAppException exception);
}
