/*
 * Puts an ad banner and a clickable fallback image into one FrameLayout and requests an ad right
 * away. Load callbacks then switch which of the two is visible. The handler also subscribes to
 * AdsNetworkStateReceiver's static list, so a later connectivity broadcast calls refreshAd again.
 * The host must forward onResume, onPause and onDestroy, and onDestroy also ends the subscription.
 */
package com.fenlerel.msgs.ui.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.activities.MsgsActivity;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.Locale;

public class AdsHandler extends AdListener implements View.OnClickListener, AdsRefreshIfc {

	public static final MsgsLogger logger = MsgsLogger
			.get(AdsHandler.class);
	
	public enum AdType {
		PHONE,
		TABLET
	}
	
	private static final String SONY_ID = "sony";

	/**
	 * Set on the first successful load and never reset, so a later failure leaves the last ad
	 * showing instead of the fallback image.
	 */
	private boolean firstAdReceived = false;
	
	private Context context = null;
	private AdView adView;
	private ImageView adImageView;
	private FrameLayout adsContainer;
	
	private AdsNetworkStateReceiver refresher;

	/**
	 * Shows an ad banner in the container, with a fallback image until the first ad is loaded.
	 */
	public AdsHandler(Context context, FrameLayout adsContainer, AdType type) {
		this.context = context;
		this.adsContainer = adsContainer;
		this.adView = new AdView(context);
		
		// Lowercasing with Locale.ENGLISH keeps the contains check independent of the device
		// locale's case rules.
		String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
		logger.debug("manufacturer: " + manufacturer);
		// The ad unit is chosen by manufacturer; any other device gets the general unit.
		if (manufacturer.contains(SONY_ID))
			this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/SONY_AD_UNIT_ID");
		else
			this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID");
		// PHONE gets the fixed-size banner and anything else the smart banner; the fallback image
		// below follows the same split.
		if (type == AdType.PHONE)
			this.adView.setAdSize(AdSize.BANNER);
		else
			this.adView.setAdSize(AdSize.SMART_BANNER);
		this.adView.setAdListener(this);

		adImageView = new ImageView(context);
		adImageView.setOnClickListener(this);
		if (type == AdType.PHONE)
			adImageView.setImageResource(R.drawable.ad320x50);
		else
			adImageView.setImageResource(R.drawable.ad728x90);
		adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		adImageView.setVisibility(View.VISIBLE);
		adView.setVisibility(View.VISIBLE);

		// With a null container both views are still built and an ad is still requested, but
		// nothing is attached.
		if (adsContainer != null) {
			adsContainer.addView(adView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// Added after the AdView, so the image is drawn on top of it in the FrameLayout until
			// a load callback hides one of them.
			adsContainer.addView(adImageView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		
		refreshAd();
		
		// The receiver constructor adds this handler to a static list; onDestroy takes it out.
		refresher = new AdsNetworkStateReceiver(this);
	}
	
	/**
	 * Only acts when the context is a MsgsActivity; any other context is ignored.
	 */
	public static void invalidate(Context context) {
		if (context instanceof MsgsActivity) {
			((MsgsActivity)context).invalidateAds();
		}
	}
	
	@Override
	public void onAdLoaded() {
		logger.debug("onAdLoaded");
		firstAdReceived = true;
		adImageView.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAdFailedToLoad(int error) {
		logger.debug("onAdFailedToLoad", error);
		// Before the first ad arrives, a failure falls back to the image; after that, failures are
		// ignored.
		if (!firstAdReceived) {
			adView.setVisibility(View.GONE);
			adImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the fallback image opens a fixed web page through an ACTION_VIEW intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/mobile"));
		context.startActivity(intent);
	}
	
	public void onResume() {
		adView.resume();
	}
	
	public void onPause() {
		adView.pause();
	}

	public void onDestroy() {
		// Without this, the static list would keep this handler and its context, and later network
		// changes would call loadAd on a destroyed AdView.
		AdsNetworkStateReceiver.subscribers.remove(this);
		adView.destroy();
	}
	
	/**
	 * Requests a new ad and loads it into the ad view.
	 */
	@Override
	public void refreshAd() {
		// Requests made on an emulator are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Hide ads images and views.
	 */
	public void hideAdds() {
		// Nothing stays hidden: a later onAdLoaded makes the AdView visible again.
		adView.setVisibility(View.GONE);
		adImageView.setVisibility(View.GONE);
	}
}
