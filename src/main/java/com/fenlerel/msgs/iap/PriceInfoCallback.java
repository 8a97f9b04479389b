/*
 * Receives the outcome of loadPriceInfo: either the loaded price info or an error category with
 * its exception.
 */
package com.fenlerel.msgs.iap;

public interface PriceInfoCallback {
    public static enum PriceInfoErrorType {
        NoAccount,
        NoConnection,
        Other
    }
    
    public void onPriceInfoLoaded(ItemPriceInfo priceInfo);
    
    public void onPriceInfoLoadError(PriceInfoErrorType errorType, 
            InAppException exception);
}
