package com.fenlerel.msgs.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

public abstract class InAppHandler
{
    /**
     * This is the base class that must be extended by all in-app purchase handler implementations.
     * It tries to define a unified interface for handling in-app purchases (no matter the service).
     * 
     * The Empty handler means that in-app purchases are not supported. The Google handler
     * implements Google specific in-app purchases.
     * 
     * How to use an in-app purchase handler, no matter the actual implementation:
     * 
     * InAppHandler handler = InAppHandlerFactory.build(activity, generalListener);
     * handler.onCreate(readyListener);
     * handler.onResume();
     * ...
     * handler.purchaseItem...
     * ...
     */        
    
    /**
     * This is the method which must be called to/from the activity onCreate method.
     * @param listener Listener which gets notified when the in-app handler is in a proper state
     */
    public abstract void onCreate(OnInAppHandlerReadyListener listener);
    
    /**
     * This is the method which must be called to/from the activity onDestroy method.
     */
    public abstract void onDestroy();
    
    /**
     * This is the method which must be called to/from the activity onResume method.
     */
    public abstract void onResume();    
    
    /**
     * This is the method which must be called to/from the activity onPause method.
     */
    public abstract void onPause();
    
    /**
     * This must be called whenever you get an onActivityResult message in your activity.
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Starts the purchase of an item; the callback is notified with the result.
     */
    public abstract void purchaseItem(String purchaseToken, PurchaseResultCallback callback);
    
    /**
     * This is the simplified call for finding out if an item was previously purchased by
     * the user.
     */
    public abstract ItemPurchaseInfo isItemPurchased(String id);
        
    public abstract boolean isAnyPurchased(String[] ids);
    
    public abstract boolean isAnyPurchasedWithPrefix(String prefix);
    
    /**
     * This is for asking pricing information for the items you are selling.
     * 
     * Errors are reported through onPriceInfoLoadError with the matching
     * PriceInfoErrorType (NoConnection, NoAccount or Other).
     */
    public abstract void loadPriceInfo(String skuType, PriceInfoCallback callback);            
    
    /**
     * All handlers share one private preferences file named after this class, so purchase flags
     * written by one handler are readable through any other.
     */
    protected SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(
                InAppHandler.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * Answers from locally stored preferences only, so it works without the billing service being
     * connected.
     */
    protected boolean isAnyPurchasedWithPrefix(
            String prefix, Activity mainActivity) {
        // Read features from shared preferences without going through actual
        // IAP service
        boolean anyFeatureEnabled = false;        
        // Every entry whose key starts with the prefix must hold a Boolean; any other value type
        // throws ClassCastException on the cast.
        Map<String, ?> prefs = getSharedPreferences(mainActivity).getAll();

        Object[] allPreferences = prefs.keySet().toArray();
        // Bounded by the map size, which matches the key array taken just above.
        for (int i = 0; i < prefs.size(); i++) {
            if (!((String)allPreferences[i]).startsWith(prefix)) {
                continue;
            }
            
            Object allFeaturesObj = prefs.get(allPreferences[i]);
            // A null value for a matching key would throw NullPointerException when unboxed in the
            // test below.
            Boolean currentFeature = (Boolean)allFeaturesObj;
            if (currentFeature) {
                // Stops at the first enabled feature; an empty prefix matches every key, and no
                // stored keys gives false.
                anyFeatureEnabled = true;
                break;
            }
        }        
        
        return anyFeatureEnabled;
    }
    
    /**
     * Notified once the handler can answer purchase queries and accept purchases.
     */
    public static interface OnInAppHandlerReadyListener {
        public void onReady(); 
    }
}
