package com.fenlerel.msgs;

import android.content.Context;

import com.fenlerel.msgs.utils.configs.TargetConfigManager;

/**
 * Maps the "pro" unlock to the in-app item id of the store the build targets
 * (TargetConfig.getUnlockType): Google items all start with one prefix, Amazon and Samsung list one
 * item each. The ids are the iap_item_* strings. A purchase of any item starting with the current
 * prefix unlocks the app.
 */
public class InAppIdMapper {

    /**
     * The item offered for purchase now. Each store lists a single pro item, so this is the default
     * item; UnlockManager falls back to the default when the store has no price for this one.
     */
    public static String getCurrentProIAPItem(Context context) {
        return getDefaultProIAPItem(context);
    }

    /**
     * The base pro item: on Google the item named by the prefix itself.
     */
    public static String getDefaultProIAPItem(Context context) {
        return getCurrentProPrefix(context);
    }

    /**
     * Prefix matched against the purchased item ids; for Amazon and Samsung it is the whole item
     * id. Market unlock types never query the store, they fall to the Google id.
     */
    public static String getCurrentProPrefix(Context context) {
        switch (TargetConfigManager.get().getUnlockType()) {
            case amazon_iap:
                return context.getString(R.string.iap_item_amazon);
            case samsung_iap:
                return context.getString(R.string.iap_item_samsung);
            default:
                return context.getString(R.string.iap_item_google_prefix);
        }
    }
}
