package com.fenlerel.msgs.common.ui.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob ads: a smart banner in the placeholder, covered by the adapter's default content until the
 * first ad arrives, and an interstitial that is reloaded after each showing.
 */
public class AdHandler extends AdHandlerBase {

    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";

    private AdView adView;
    private View defaultContent;
    private InterstitialAd interstitialAd;
    private Runnable onInterstitialClosed;

    public static AdHandlerBase create(Context context, AdAdapter adapter) {
        return new AdHandler(context, adapter);
    }

    private AdHandler(Context context, AdAdapter adapter) {
        super(context, adapter);
    }

    @Override
    protected void initializeBanner(ViewGroup adPlaceholder) {
        // The banner is built only here. adView stays null when banners were not allowed at setup,
        // and the lifecycle methods then skip it.
        adView = new AdView(getContext());
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once an ad is in, the default content gives way for good.
                if (defaultContent != null) {
                    defaultContent.setVisibility(View.GONE);
                }
            }
        });

        defaultContent = getAdapter().getDefaultContent();
        // The banner is added first, so the default content draws over it until an ad loads.
        adPlaceholder.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (defaultContent != null) {
            adPlaceholder.addView(defaultContent);
        }
        adView.loadAd(buildRequest());
    }

    @Override
    protected void loadInterstitial() {
        // The interstitial and its listener are made once; later calls only request a new ad.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The callback is taken and cleared first, so one close runs it once. A new ad
                    // is requested right away so one may be ready for the next request.
                    Runnable closed = onInterstitialClosed;
                    onInterstitialClosed = null;
                    interstitialAd.loadAd(buildRequest());
                    if (closed != null) {
                        closed.run();
                    }
                }
            });
        }
        interstitialAd.loadAd(buildRequest());
    }

    @Override
    protected boolean showInterstitial(Runnable onClosed) {
        if (interstitialAd == null) {
            // Interstitials were not allowed when the ads were set up; one is loaded for next time.
            loadInterstitial();
            return false;
        }
        // While the ad is still loading, the caller continues without one.
        if (!interstitialAd.isLoaded()) {
            return false;
        }
        // This is held until onAdClosed, and a later show replaces it.
        onInterstitialClosed = onClosed;
        interstitialAd.show();
        return true;
    }

    private static AdRequest buildRequest() {
        // Emulators are marked as test devices, so they get test ads.
        return new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
    }

    @Override
    public void onResume() {
        // The base class sets the banner area's visibility before the banner view resumes.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
