/*
 * Holds build-wide constants and mutable static switches for product identity, trial length,
 * purchase and key-check requests, and the visibility of ads and links.
 */
package com.fenlerel.msgs.ui.registration;

public class TargetConfig {
	public final static short SITE_ID = 0;
	public final static short VERSION = 2;
	
	public final static short PRODUCT_ID = 1176;
	
	public final static String PRODUCT_BUY_URL = "http://www.shop.example/mobile/android/product-1176.html?";
	
	/**
	 * Format pattern with thirteen positional arguments; positions 5 and 12 are integers and the
	 * rest are strings.
	 */
	public final static String PRODUCT_BUY_PARAMETERS = "lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&platform=16";
	/**
	 * PRODUCT_ID is appended when the class initializes, so the pattern ends in pid=1176 and takes
	 * only the IMEI and key as arguments.
	 */
	public final static String CHECK_KEY_URL = "https://registration.example/check_keys.php?imei=%1$s&key=%2$s&platform=16&pid="+String.valueOf(PRODUCT_ID);
	/**
	 * Reuses argument positions 3 and 4, so it can be formatted with the same argument list as the
	 * buy parameters.
	 */
	public final static String CHECK_ADDITIONAL_PARAMETERS = "device=%3$s&manufacturer=%4$s&";
	
	public static boolean hasRegistration = false;
	
	public static String chanel="msps_trial";
	
	public static short extendedTrialPeriod = 1;
	public static short trialPeriod = 7;
	
	public static boolean showEnterKey = true;
	public static int buyMethod = 0;
	public static boolean showFenleRelLinks = true;
	
	public static boolean disableAdds = false;
	
}
