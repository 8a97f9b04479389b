/*
 * Reports every item as not purchased and supports no purchase flow: onCreate signals readiness at
 * once, lifecycle and activity-result hooks do nothing, and purchase or price-info requests throw
 * IllegalStateException instead of calling back.
 */
package com.fenlerel.msgs.iap;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;

public class InAppHandlerEmpty extends InAppHandler {
    /**
     * Both arguments are ignored, but the signature must stay (Activity, InAppGeneralListener)
     * because InAppHandlerFactory looks the constructor up by reflection.
     */
    public InAppHandlerEmpty(Activity mainActivity, 
            InAppGeneralListener listener) {
    }    
    
    @Override
    public boolean isAnyPurchased(String[] ids) { return false; }
    
    @Override
    public boolean isAnyPurchasedWithPrefix(String prefix) { return false; }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    
    @Override    
    public void onCreate(OnInAppHandlerReadyListener listener)  {
        // A null listener is allowed, and onReady runs synchronously inside onCreate.
        if (listener != null) {
            listener.onReady();
        }
    }
    
    @Override
    public void onDestroy() { }
    
    @Override
    public void onResume() { }
    
    @Override
    public void onPause() { }
    
    @Override
    public ItemPurchaseInfo isItemPurchased(String sku) { 
        // Builds a new non-null result on each call, so callers need no null check.
        return new ItemPurchaseInfo(false, "", "", new Date(0));
    }

    @Override
    public void purchaseItem(String sku, 
            PurchaseResultCallback callback) {
        // No purchases should happen
        throw new IllegalStateException(
                "PurchaseItem called in empty IAP handler!");
    }    
                
    @Override
    public void loadPriceInfo(String skuType, PriceInfoCallback callback) {
        // No purchases should happen (thus no price info loads)
        throw new IllegalStateException(
                "LoadPriceInfo called in empty IAP handler!");
    }    
}
