/*
 * Receives either the loaded purchase info or the InAppException explaining the failure.
 */
package com.fenlerel.msgs.iap;

public interface PurchaseInfoCallback {
    public void onPurchaseInfoLoaded(ItemPurchaseInfo purchaseInfo);
    
    public void onPurchaseInfoLoadError(InAppException exception);
}
