package com.fenlerel.msgs.common.ui.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad logic that does not depend on the ad network: the adapter decides on every request whether
 * banners and interstitials may show, and an interstitial is offered on every Nth request, N being
 * the adapter's interval. Subclasses put the network's banner and interstitial behind it.
 */
public abstract class AdHandlerBase {

    /**
     * Questions the handler asks the app each time it is about to show an ad.
     */
    public interface AdAdapter {
        /**
         * This is asked at setup and on every resume, so a change shows on the next resume.
         */
        boolean shouldShowStandartAds(Context context);

        boolean shouldShowInterstitialAds(Context context);

        /**
         * Values below 1 are treated as 1, which offers an interstitial on every request.
         */
        int getInterstitialAdsInterval();

        /**
         * The view the banner area shows while no ad is loaded.
         */
        View getDefaultContent();
    }

    private final Context context;
    private final AdAdapter adapter;
    private ViewGroup adPlaceholder;
    /**
     * This counts requests made while interstitials were allowed and is never reset.
     */
    private int interstitialRequests;

    protected AdHandlerBase(Context context, AdAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public Context getContext() {
        return context;
    }

    public AdAdapter getAdapter() {
        return adapter;
    }

    /**
     * The area the banner is shown in; without one only interstitials can show.
     */
    public void setAdPlaceholder(ViewGroup adPlaceholder) {
        this.adPlaceholder = adPlaceholder;
    }

    /**
     * Sets up the banner when banners may show and there is a placeholder, and loads an
     * interstitial when interstitials may show.
     */
    public void initializeAdsIfNecessary() {
        // Without a placeholder, the banner is never built.
        if (adPlaceholder != null && adapter.shouldShowStandartAds(context)) {
            initializeBanner(adPlaceholder);
        }
        if (adapter.shouldShowInterstitialAds(context)) {
            loadInterstitial();
        }
        // This hides the placeholder when banners are not allowed, even if it was never filled.
        updateBannerVisibility();
    }

    /**
     * Runs onContinue at once, unless this request is the one an interstitial is due on and one is
     * ready; then onContinue runs when the interstitial is closed.
     */
    public void showInterstitialAdIfNecessary(Runnable onContinue) {
        if (adapter.shouldShowInterstitialAds(context)) {
            // Requests are counted only while interstitials may show. With interval 3, requests 3,
            // 6 and 9 offer one; if none is ready then, the next chance is the next multiple.
            interstitialRequests++;
            int interval = Math.max(1, adapter.getInterstitialAdsInterval());
            if (interstitialRequests % interval == 0 && showInterstitial(onContinue)) {
                return;
            }
        }
        // This also runs when the due interstitial could not be shown, so the caller always
        // continues.
        onContinue.run();
    }

    /**
     * The banner area is shown only while banners may show, so an unlock hides it on the next
     * resume.
     */
    protected void updateBannerVisibility() {
        if (adPlaceholder != null) {
            adPlaceholder.setVisibility(adapter.shouldShowStandartAds(context) ? View.VISIBLE : View.GONE);
        }
    }

    public void onResume() {
        updateBannerVisibility();
    }

    public abstract void onPause();

    public abstract void onDestroy();

    protected abstract void initializeBanner(ViewGroup adPlaceholder);

    protected abstract void loadInterstitial();

    /**
     * Shows a loaded interstitial and returns true, or returns false when none is ready.
     */
    protected abstract boolean showInterstitial(Runnable onClosed);
}
