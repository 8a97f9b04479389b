/*
 * Declares the per-build settings: trial channel, ad delays and interval, splash, redeem dialog,
 * links, update checks, and how the app is unlocked. TargetConfigManager chooses one
 * implementation when its class loads. AdsDelay pairs a banner delay with an interstitial delay.
 * Const holds product ids and format strings for the licence-check and shop URLs.
 */
package com.fenlerel.msgs.utils.configs;

public interface TargetConfig {


	enum UnlockType {
		google_market,
		google_iap,
		amazon_iap, samsung_iap, amazon_market, samsung_market,
		None,
	}

	class AdsDelay {
		public AdsDelay(int banners, int interstitials) {
			this.banners = banners;
			this.interstitials = interstitials;
		}

		private int banners;
		private int interstitials;

		public int getBanners() {
			return banners;
		}

		public int getInterstitials() {
			return interstitials;
		}
	}

	/**
	 * NOADS puts both delays at Integer.MAX_VALUE, the largest possible int.
	 */
	AdsDelay THREEDAYS = new AdsDelay(3,3);
	AdsDelay NOADS = new AdsDelay(Integer.MAX_VALUE,Integer.MAX_VALUE);

    String getPhotoSuiteChannel();

	boolean showGoProSplash();

	boolean isFreeVersion();

	int getInterstitialAdInterval();

	AdsDelay getAdsDelay();

	boolean showRedeemCodeDlg();

	boolean shouldShowFenlerelLinks();

	boolean shouldCheckForUpdates();

	UnlockType getUnlockType();

	class Const {
		public static final short VERSION = 4;
		public static final short SITE_ID = 0;
		public static final short PRODUCT_ID = 1176;

		/**
		 * String.format fills %1$s with the device id and %2$s with the key.
		 * CHECK_ADDITIONAL_PARAMETERS continues the numbering at %3$s, so both strings can be
		 * formatted with one argument list.
		 */
		public static final String CHECK_KEY_URL = "https://licensing.example/officesuitepro_keys2.php?imei=%1$s&key=%2$s&platform=16&pid="+PRODUCT_ID;
		public static final String CHECK_ADDITIONAL_PARAMETERS = "device=%3$s&manufacturer=%4$s&";

		public static final String PRODUCT_BUY_URL = "http://www.shop.example/mobile/android/category/office-family/photosuite-"+PRODUCT_ID+".html?";


		/**
		 * Takes thirteen positional arguments. %5$d and %12$d need integer values, and a string
		 * there makes String.format throw IllegalFormatConversionException.
		 */
		public static final String PRODUCT_BUY_PARAMETERS = "lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d" +
				"&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&" +
				"registered=%11$s&expiredDays=%12$d&source=%13$s&platform=16";
	}
}
