/*
 * Decides whether pro features are locked and starts the unlock path that the target config
 * selects. isLocked returns early for non-free builds. It then checks in-app purchases when an IAP
 * store is configured, and falls back to a device list, the license type and a redeemed serial
 * number. startUnlock either buys an in-app item or opens a store link with a web fallback. When
 * an in-app price fails to load, the current pro item gives way to the default one. The start-up
 * go-pro splash is shown only while the build is locked and GoProSplash reports it not yet shown
 * today.
 */
package com.fenlerel.msgs.utils.registration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenlerel.msgs.InAppIdMapper;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.analytics.AnalyticsHandler;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.iap.InAppException;
import com.fenlerel.msgs.iap.InAppHandler;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.ItemPurchaseResult;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.iap.PurchaseResultCallback;
import com.fenlerel.msgs.utils.GoProSplash;
import com.fenlerel.msgs.utils.configs.TargetConfig;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class UnlockUtil {

    public static final MsgsLogger logger = MsgsLogger.get(UnlockUtil.class);

    /**
     * Lazily initialises the SerialNumberNew singleton with fixed arguments; init is called from
     * here only while getInstance returns null, so later calls reuse the existing instance.
     */
    private static SerialNumberNew getSerialNumber(final Context context) {
        SerialNumberNew snn = SerialNumberNew.getInstance();
        if (snn == null) {
            SerialNumberNew.init(context, 0, (short) 1176, (short) 0, (short) 4);
            snn = SerialNumberNew.getInstance();
        }
        return snn;
    }

    private static boolean isRedeemed(final Context context) {
        return getSerialNumber(context).isRegistered();
    }

    /**
     * Returns false (unlocked) as soon as any source grants pro, in this order: a non-free target
     * config, then an owned item whose id starts with the current pro prefix, then the checks in
     * isLockedCommon. The owned-item check runs only for IAP unlock types, and inAppHandler is
     * dereferenced only then.
     */
    public static boolean isLocked(final Context context, final LicenseChecker licenseChecker, final InAppHandler inAppHandler) {
        if (!TargetConfigManager.get().isFreeVersion()) {
            logger.debug("TargetConfig.isFree ", false);
            return false;
        }

        if (hasIAP()) {
            if (inAppHandler.isAnyPurchasedWithPrefix(InAppIdMapper.getCurrentProPrefix(context))) {
                logger.debug("InApphandler.isAnyPurchased ", true);
                return false;
            }
        }
        return isLockedCommon(context, licenseChecker);
    }

    /**
     * Returns true only when the device list, license and redeemed-serial checks all fail. Each
     * passing check logs its name and returns false, so the checks after it are skipped.
     */
    private static boolean isLockedCommon(final Context context, final LicenseChecker licenseChecker) {
        if (isEnergySysPhone()) {
            logger.debug("isEnergySysPhone", true);
            return false;
        }

        if (isOfficePremium(context, licenseChecker)) {
            logger.debug("isOfficePremium", true);
            return false;
        }

        if (isRedeemed(context)) {
            logger.debug("isRedeemed", true);
            return false;
        }

        return true;
    }

    /**
     * Delegates straight to isLocked, so the unlock offer appears exactly when the build counts as
     * locked.
     */
    public static boolean shouldShowUnlock(final Context context, final LicenseChecker licenseChecker, final InAppHandler inAppHandler) {
        return isLocked(context, licenseChecker, inAppHandler);
    }

    /**
     * Premium requires a non-null license whose licenseType is 2; a null license returned without
     * an exception counts as not premium.
     */
    private static boolean isOfficePremium(final Context context, final LicenseChecker licenseChecker) {
        try {
            final LicenseChecker.LicenseResult license = licenseChecker.getLicense(context);
            return license != null && license.licenseType == 2;
        } catch (RuntimeException e) {
            logger.error(e.getMessage());
        }
        // a failing license check counts as premium
        return true;
    }

    /**
     * Compares Build.DEVICE for an exact, case-sensitive match against fixed device codenames; the
     * list is rebuilt on every call.
     */
    private static boolean isEnergySysPhone() {
        List<String> devices = Arrays.asList("Energy_Phone_Pro_Qi", "Energy_Phone_Pro",
                "Energy_Tablet_Neo_10", "Energy_Tablet_Neo_10_3G",
                "Energy_Tablet_Neo_9", "Energy_Phone_Colors",
                "Energy_Neo_7");

        return devices.contains(Build.DEVICE);
    }


    /**
     * True for the three in-app store types and false for the others, such as the market types and
     * None, so store-link unlocks skip the purchase check in isLocked.
     */
    public static boolean hasIAP() {
        return TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.google_iap ||
                TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.amazon_iap ||
                TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.samsung_iap;
    }

    /**
     * Asynchronous. It requests the current pro item's price and retries once with the default pro
     * item on any load error. The listener gets onPriceLoadingFailed only when that second load
     * also fails, and then with the second error's type.
     */
    public static void loadCurrentIAPPriceInfo(final InAppHandler inAppHandler, final Context context, final IAPPriceInfoListener listener) {
        inAppHandler.loadPriceInfo(InAppIdMapper.getCurrentProIAPItem(context), new PriceInfoCallback() {
            @Override
            public void onPriceInfoLoaded(final ItemPriceInfo result) {
                listener.onPriceInfoLoaded(result);
            }

            @Override
            public void onPriceInfoLoadError(final PriceInfoErrorType type, final InAppException ex) {
                // The first error's type and exception are dropped; only the fallback's outcome
                // reaches the listener.
                loadDefaultIAPPriceInfo(inAppHandler, context, listener);
            }
        });
    }

    private static void loadDefaultIAPPriceInfo(final InAppHandler inAppHandler, final Context context, final IAPPriceInfoListener listener) {
        inAppHandler.loadPriceInfo(InAppIdMapper.getDefaultProIAPItem(context), new PriceInfoCallback() {
            @Override
            public void onPriceInfoLoaded(final ItemPriceInfo result) {
                listener.onPriceInfoLoaded(result);
            }

            @Override
            public void onPriceInfoLoadError(final PriceInfoErrorType type, final InAppException ex) {
                listener.onPriceLoadingFailed(type);
            }
        });
    }

    /**
     * Unlock types with no case here, such as None, reach the default branch and nothing is
     * started.
     */
    public static void startUnlock(final Activity activity, final InAppHandler inAppHandler) {
        switch (TargetConfigManager.get().getUnlockType()) {
            case google_iap:
            case amazon_iap:
            case samsung_iap:
                startInAppPurchase(activity, inAppHandler);
                break;
            case google_market:
                // The app URI is empty for this type, so the web URL is the only meaningful target
                // passed on.
                startUnlock(activity, "http://www.vendor.example/mobile/android/category/office-family/photosuite-1176.html?", "");
                break;
            case samsung_market:
                // Samsung and Amazon read both links from string resources, with the app link
                // tried first and the web link as fallback.
                startUnlock(activity, activity.getResources().getString(R.string.purchase_url_samsung_web), activity.getResources().getString(R.string.purchase_url_samsung_app));
                break;
            case amazon_market:
                startUnlock(activity, activity.getResources().getString(R.string.purchase_url_amazon_web), activity.getResources().getString(R.string.purchase_url_amazon_app));
                break;
            default:
                break;
        }
    }

    /**
     * The price load serves only to choose the item. On success the current pro item is bought,
     * and on any error the default item is bought, mirroring loadCurrentIAPPriceInfo; the loaded
     * price itself is not used.
     */
    private static void startInAppPurchase(final Activity activity, final InAppHandler inAppHandler) {
        inAppHandler.loadPriceInfo(InAppIdMapper.getCurrentProIAPItem(activity), new PriceInfoCallback() {
            @Override
            public void onPriceInfoLoaded(final ItemPriceInfo result) {
                startInAppPurchase(InAppIdMapper.getCurrentProIAPItem(activity), activity, inAppHandler);
            }

            @Override
            public void onPriceInfoLoadError(final PriceInfoErrorType type, final InAppException ex) {
                startInAppPurchase(InAppIdMapper.getDefaultProIAPItem(activity), activity, inAppHandler);
            }
        });
    }

    /**
     * Both outcomes post an empty Runnable to the UI thread, so a purchase result changes nothing
     * here; the lock state is read again from inAppHandler the next time isLocked runs.
     */
    private static void startInAppPurchase(final String itemID, final Activity activity, final InAppHandler inAppHandler) {
        inAppHandler.purchaseItem(itemID, new PurchaseResultCallback() {
            @Override
            public void onItemPurchaseSuccess(final ItemPurchaseResult result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onItemPurchaseError(final PurchaseErrorType type, final InAppException ex) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Tries the app URI first. If no activity handles it, ActivityNotFoundException switches to
     * the web URI with the same flags. An exception from the web intent propagates to the caller.
     */
    private static void startUnlock(final Activity activity, final String uriWeb, final String uriApp) {
        try {
            Log.e(UnlockUtil.class.getSimpleName(), "will redirect to " + uriApp + " or " + uriWeb);
            final Intent i = new Intent();
            i.setData(Uri.parse(uriApp));
            // NEW_TASK starts the target in its own task, CLEAR_TOP removes activities above an
            // existing instance, and INCLUDE_STOPPED_PACKAGES lets the intent reach force-stopped
            // apps.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.startActivity(i);
        } catch (final ActivityNotFoundException e) {
            final Intent i = new Intent();
            i.setData(Uri.parse(uriWeb));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.startActivity(i);
        }
    }

    /**
     * Three gates in order: the config must enable the splash, the build must be locked, and the
     * splash must not have been shown today; showGoProSplashNow bypasses all three.
     */
    public static void showGoProSplashOnStart(final Activity activity, final AnalyticsHandler handler, final InAppHandler inAppHandler, final LicenseChecker licenseChecker) {
        if (!TargetConfigManager.get().showGoProSplash()) {
            return;
        }
        if (!shouldShowUnlock(activity, licenseChecker, inAppHandler))
            return;

        if (!GoProSplash.isSplashAlreadyShownToday(activity))
            showGoProSplashNow(activity, handler, inAppHandler);
    }

    public static void showGoProSplashNow(final Activity activity, final AnalyticsHandler handler, final InAppHandler inAppHandler) {
        // The finish callback is empty, so closing the splash triggers nothing further here.
        final GoProSplash goProSplash = new GoProSplash(activity, handler, inAppHandler, new GoProSplash.Listener() {
            @Override
            public void onGoProFinished() {
            }
        });
        goProSplash.show();
    }

    /**
     * Does nothing unless context is an Activity and Play services report SUCCESS. It then opens
     * an account chooser limited to Google accounts, always prompting, with request code 0, so the
     * result returns to that activity's onActivityResult. Any Throwable from building or launching
     * the intent is printed and swallowed.
     */
    public static void startAddGoogleAccountActivity(Context context) {
        if (context instanceof Activity) {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                try {
                    String GOOGLE_ACCOUNT_TYPE = "com.google";

                    final Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{GOOGLE_ACCOUNT_TYPE},
                            true, null, null, null, null);
                    ((Activity) context).startActivityForResult(intent, 0);
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the single outcome of loadCurrentIAPPriceInfo: a price from the current or default
     * pro item, or the failure type of the default item's load.
     */
    public interface IAPPriceInfoListener {
        void onPriceInfoLoaded(ItemPriceInfo itemPriceInfo);

        void onPriceLoadingFailed(PriceInfoCallback.PriceInfoErrorType type);
    }
}
