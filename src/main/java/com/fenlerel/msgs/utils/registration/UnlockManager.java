/*
 * Decides whether the app's paid features are locked for one activity and starts the unlock flows.
 * checkIsLocked combines the build configuration, in-app purchases, a device-model list, a license
 * check and the SerialNumberNew registration. Its result is cached in the activity's preferences
 * under IS_LOCKED, and isLocked reads only that cache. The cache is refreshed on onResume, on
 * license changes and on billing status changes, and listeners are notified only when the stored
 * value changes. The owning activity must forward its lifecycle callbacks and onActivityResult so
 * that the license checker and the in-app handler stay in step.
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
import com.fenlerel.msgs.iap.InAppException;
import com.fenlerel.msgs.iap.InAppGeneralListener;
import com.fenlerel.msgs.iap.InAppHandler;
import com.fenlerel.msgs.iap.InAppHandlerFactory;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.ItemPurchaseResult;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.iap.PurchaseResultCallback;
import com.fenlerel.msgs.utils.GoProSplash;
import com.fenlerel.msgs.utils.configs.TargetConfig;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnlockManager implements InAppGeneralListener{
	private static final String TAG = UnlockManager.class.getSimpleName();
	private static final String LOCKED_KEY = "IS_LOCKED";
	
	public interface UnlockStatusListener{
		public void onUnlockStatusChanged();
	}

	public interface IAPPriceInfoListener extends UnlockUtil.IAPPriceInfoListener {
		void onPriceInfoLoaded(ItemPriceInfo itemPriceInfo);
		void onPriceLoadingFailed(PriceInfoCallback.PriceInfoErrorType errorType);
	}

	/**
	 * Initialises the singleton with zero trial days when nobody has done so yet; only
	 * isRegistered is read from it here.
	 */
	private static SerialNumberNew getSerialNumber(Context context){
		SerialNumberNew sn = SerialNumberNew.getInstance();
		if (sn == null) {
			// Initialize registration data if nobody has done it yet
			SerialNumberNew.init(context, 0, (short)1176, (short)0, (short)4);
			sn = SerialNumberNew.getInstance();
		}
		return sn;
	}

	private Set<UnlockStatusListener> listeners;
	private LicenseChecker licenseChecker;
	private InAppHandler inAppHandler;
	private Activity activity;

	/**
	 * Passed to the license checker so that a license change refreshes the cached lock state.
	 */
	private Runnable onLicenseChange = new Runnable() {
		@Override
		public void run() {
			updateSharedPrefs();
		}
	};

	/**
	 * Only logs the outcome on the UI thread; it does not change the lock state itself.
	 */
	private PurchaseResultCallback emptyCallback = new PurchaseResultCallback() {

		@Override
		public void onItemPurchaseSuccess(final ItemPurchaseResult result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Purchase complete. Is purchased " + result.isPurchased());
				}
			});
		}

		@Override
		public void onItemPurchaseError(PurchaseErrorType errorType, final InAppException ex) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.w(TAG, "Purchase error: " + ex.getMessage());
				}
			});
		}
	};

	public UnlockManager(Activity activity) {
		this.activity = activity;
		listeners = new HashSet<UnlockManager.UnlockStatusListener>();
		licenseChecker = new LicenseChecker(onLicenseChange);
		// The manager registers itself as the handler's general listener, so billing status
		// changes arrive in onBillingStatusChanged.
		inAppHandler = InAppHandlerFactory.build(activity, this);
	}

	public void onCreate(InAppHandler.OnInAppHandlerReadyListener onInAppHandlerReadyListener) {
		licenseChecker.onActivityCreate(activity);
		inAppHandler.onCreate(onInAppHandlerReadyListener);
	}

	public void onResume() {
		// The cached license result is cleared first so that updateSharedPrefs checks the license
		// again.
		licenseChecker.resetCachedResult();
		updateSharedPrefs();
		inAppHandler.onResume();
	}

	public void onPause() {
		inAppHandler.onPause();
	}

	public void onDestroy() {
		inAppHandler.onDestroy();
		licenseChecker.onActivityDestroy(activity);
	}

	public void addListener(UnlockStatusListener listener) {
		listeners.add(listener);
	}
	public void removeListener(UnlockStatusListener listener){
		listeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (inAppHandler != null) {
			inAppHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads only the cached value, defaulting to locked (true) before updateSharedPrefs has
	 * written it.
	 */
	public boolean isLocked() {
		Log.d(TAG, "isLocked = " + activity.getPreferences(Context.MODE_PRIVATE).getBoolean(LOCKED_KEY, true));
		return activity.getPreferences(Context.MODE_PRIVATE).getBoolean(LOCKED_KEY, true);
	}

	public boolean shouldShowAds() {
		// No ads are shown on devices that have a specific marker file on the system partition.
		return isLocked() && !isHiSensePhone();
	}

	@Override
	public void onException(Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onBillingStatusChanged() {
		updateSharedPrefs();
	}

	/**
	 * In-app unlock types go through a purchase; market types open the store app URI first and
	 * fall back to the web URI.
	 */
	public void startUnlock() {
		switch (TargetConfigManager.get().getUnlockType()) {
		case google_iap:
		case amazon_iap:
		case samsung_iap:
			startInAppPurchase();
			break;
		case google_market:
			startUnlock("http://www.vendor.example/mobile/android/category/office-family/photosuite-1176.html?", "");
			break;
		case samsung_market:
			startUnlock(
					activity.getResources().getString(R.string.purchase_url_samsung_web),
					activity.getResources().getString(R.string.purchase_url_samsung_app));
			break;
		case amazon_market:
			startUnlock(
					activity.getResources().getString(R.string.purchase_url_amazon_web),
					activity.getResources().getString(R.string.purchase_url_amazon_app));
			break;
		}
	}

	public static boolean hasIAP() {
		return TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.google_iap ||
				TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.amazon_iap ||
				TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.samsung_iap;	
	}

	public void showGoProSplashOnStart(AnalyticsHandler analyticsHandler) {
		// Shown only for locked builds configured for it, and at most once per day.
		if (TargetConfigManager.get().showGoProSplash() && isLocked()){
			if (!GoProSplash.isSplashAlreadyShownToday(activity)) {
				showGoProSplashNow(analyticsHandler);
			}
		}
	}

	public void showGoProSplashNow(AnalyticsHandler analyticsHandler) {
		new GoProSplash(activity, analyticsHandler, this).show();
	}

	public void startAddGoogleAccountActivity(){
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			try{
				final String GOOGLE_ACCOUNT_TYPE = "com.google";
				// Prompts for a Google-type account even if one exists; the result comes back with
				// request code 0 through onActivityResult.
				Intent addAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{GOOGLE_ACCOUNT_TYPE}, true, null, null, null, null);
				activity.startActivityForResult(addAccountIntent, 0);
			}catch (Throwable t){
				t.printStackTrace();
			}
		}

	}

	/**
	 * If the current item's price fails to load, it retries with the default item and reports a
	 * failure only if that also fails.
	 */
	public void loadCurrentIAPPriceInfo(final IAPPriceInfoListener listener) {
		inAppHandler.loadPriceInfo(InAppIdMapper.getCurrentProIAPItem(activity), new PriceInfoCallback() {
			@Override
			public void onPriceInfoLoaded(ItemPriceInfo itemPriceInfo) {
				listener.onPriceInfoLoaded(itemPriceInfo);
			}
			@Override
			public void onPriceInfoLoadError(PriceInfoErrorType errorType, InAppException ex) {
				loadDefaultIAPPriceInfo(listener);
			}
		});
	}

	//PRIVATE FUNCTIONS

	private void updateSharedPrefs(){
		// Writes and notifies when the key is missing or differs from a fresh checkIsLocked
		// result. For example, a stored true with a new purchase gives false, so false is stored
		// and every listener is told. A missing key is written and notified even when the result
		// is locked.
		if (!activity.getPreferences(Context.MODE_PRIVATE).contains(LOCKED_KEY) || activity.getPreferences(Context.MODE_PRIVATE).getBoolean(LOCKED_KEY, true) != checkIsLocked())  {
			activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(LOCKED_KEY, checkIsLocked()).apply();
			for (UnlockStatusListener l : listeners){
				l.onUnlockStatusChanged();
			}
		}
	}

	private void startInAppPurchase() {
		// The price lookup decides which item to buy: the current item if its price loads, and
		// otherwise the default item.
		inAppHandler.loadPriceInfo(InAppIdMapper.getCurrentProIAPItem(activity), new PriceInfoCallback() {
			@Override
			public void onPriceInfoLoaded(ItemPriceInfo itemPriceInfo) {
				startInAppPurchase(InAppIdMapper.getCurrentProIAPItem(activity), emptyCallback);
			}
			@Override
			public void onPriceInfoLoadError(PriceInfoErrorType errorType, InAppException ex) {
				startInAppPurchase(InAppIdMapper.getDefaultProIAPItem(activity), emptyCallback);
			}
		});
	}
	public InAppHandler getInAppHandler() {
		return inAppHandler;
	}

	public void startInAppPurchase(String itemID, PurchaseResultCallback callback) {
		inAppHandler.purchaseItem(itemID, callback);
	}

	private void startUnlock(String uriWeb, String uriApp){
		try{
			Log.i(TAG, "Unlock will redirect to "+uriApp + " or " + uriWeb);
			Intent intent = new Intent();
			// The app URI is tried first; an ActivityNotFoundException means no app handles it,
			// and the web URI is opened instead.
			intent.setData(Uri.parse(uriApp));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			activity.startActivity(intent);
		}catch(ActivityNotFoundException e){
			//no market app
			Intent intent = new Intent();
			intent.setData(Uri.parse(uriWeb));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			activity.startActivity(intent);
		}
	}

	private boolean checkIsLocked() {
		// Non-free builds are never locked. In free builds, any purchase with the current pro
		// prefix unlocks when in-app billing is used; otherwise the common checks decide.
		boolean isLocked = false;
		if (!TargetConfigManager.get().isFreeVersion()){
			Log.d(TAG, "TargetConfig.isFree false");
		}
		else if (hasIAP() && inAppHandler.isAnyPurchasedWithPrefix(InAppIdMapper.getCurrentProPrefix(activity))){
			Log.d(TAG, "InApphandler.isAnyPurchased true");
		}
		else {
			isLocked = checkIsLockedCommon();
		}
		return isLocked;
	}

	/**
	 * Unlocked on a listed device model, with a premium license or with a registered serial;
	 * locked otherwise.
	 */
	private boolean checkIsLockedCommon() {
		boolean result = false;
		if(isEnergySysPhone()){
			Log.d(TAG, "isEnergySysPhone" + "true");
		} else if (isOfficePremium()) {
			Log.d(TAG, "isOfficePremium" + "true");
		} else if (isRedeemed()) {
			Log.d(TAG, "isRedeemed" + "true");
		} else {
			result = true;
		}
		return result;
	}

	private boolean isRedeemed() {
		return getSerialNumber(activity).isRegistered();
	}

	private boolean isOfficePremium() {
		try {
			LicenseChecker.LicenseResult license = licenseChecker.getLicense(activity);
			// Only license type 2 counts; a null result, any other type or a RuntimeException
			// counts as not premium.
			if (license == null || license.licenseType != 2) {
				return false;
			}
		} catch (RuntimeException ex) {
			Log.d(TAG, ex.getMessage());
			return false;
		}
		return true;
	}

	private boolean isHiSensePhone() {
		return new File("/system/etc/PhotoSuiteHisense.txt").exists();
	}

	private boolean isEnergySysPhone(){
		final List<String> strings = Arrays.asList("Energy_Phone_Pro_Qi", "Energy_Phone_Pro", "Energy_Tablet_Neo_10", "Energy_Tablet_Neo_10_3G", "Energy_Tablet_Neo_9", "Energy_Phone_Colors", "Energy_Neo_7");
		// Exact, case-sensitive match against Build.DEVICE.
		return strings.contains(Build.DEVICE);
	}

	/**
	 * The last fallback: reports a failure to the listener if the default item's price also fails
	 * to load.
	 */
	private void loadDefaultIAPPriceInfo(final IAPPriceInfoListener listener) {
		inAppHandler.loadPriceInfo(InAppIdMapper.getDefaultProIAPItem(activity), new PriceInfoCallback() {
			@Override
			public void onPriceInfoLoaded(ItemPriceInfo itemPriceInfo) {
				listener.onPriceInfoLoaded(itemPriceInfo);
			}

			@Override
			public void onPriceInfoLoadError(PriceInfoErrorType errorType, InAppException ex) {
				listener.onPriceLoadingFailed(errorType);
			}
		});
	}
}
