/*
 * Sets up an ad handler for one screen and decides, through an adapter, when banners and
 * interstitials may appear. Each kind needs the unlock manager to still allow ads and a per-kind
 * delay, counted in days since installation and read from the target config, to have passed. The
 * host forwards its onResume, onPause and onDestroy calls and asks for interstitials through
 * showInterstitialIfNecessary.
 */
package com.fenlerel.msgs.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.ads.AdHandler;
import com.fenlerel.msgs.common.ui.ads.AdHandlerBase;
import com.fenlerel.msgs.common.utils.AppUtil;
import com.fenlerel.msgs.utils.configs.TargetConfig;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;
import com.fenlerel.msgs.utils.registration.UnlockManager;

public class AdsManager {
    private final String TAG = AdsManager.class.getSimpleName();
    private Context context;
    private AdHandlerBase adHandler;

    public AdsManager(final Context context, ViewGroup adPlaceholder, final UnlockManager unlockManager) {
        this.context = context;

        // The handler calls the adapter methods later, so they read config, unlock state and
        // install age on each call rather than once here.
        adHandler = AdHandler.create(context, new AdHandlerBase.AdAdapter() {
            @Override
            public boolean shouldShowStandartAds(Context context) {
                return unlockManager.shouldShowAds() && checkDelayForBannersPassed();
            }

            @Override
            public boolean shouldShowInterstitialAds(Context context) {
                return unlockManager.shouldShowAds() && checkDelayInterstitialsPassed();
            }

            @Override
            public int getInterstitialAdsInterval() {
                return TargetConfigManager.get().getInterstitialAdInterval();
            }

            @Override
            public View getDefaultContent() {
                boolean tabletScreen;
                // Masks out the size bits, and only small and normal count as phone screens:
                // large, xlarge or an undefined size select the 728x90 image, the others the
                // 320x50 one.
                int screenLayout = context.getResources().getConfiguration().screenLayout;
                screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
                tabletScreen = screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL;

                ImageView defaultAd = new ImageView(context);
                defaultAd.setBackgroundColor(Color.TRANSPARENT);
                defaultAd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                defaultAd.setImageResource(tabletScreen ? R.drawable.ad728x90 : R.drawable.ad320x50);

                return defaultAd;
            }
        });

        // Without a placeholder the handler is still initialised, just with no container set here.
        if (adPlaceholder != null) adHandler.setAdPlaceholder(adPlaceholder);
        adHandler.initializeAdsIfNecessary();
    }

    /**
     * Returns true when the config has no ads delay; otherwise false while the configured days
     * exceed the days since install. For example, a 3-day delay hides banners on days 0 to 2 and
     * allows them from day 3.
     */
    private boolean checkDelayForBannersPassed() {
        boolean result = true;
        TargetConfig.AdsDelay adsDelay = TargetConfigManager.get().getAdsDelay();

        if (adsDelay != null) {
            int daysToPass = adsDelay.getBanners();
            long daysAfterInstallation = AppUtil.getDaysAfterInstallation(context);

            if (daysToPass > daysAfterInstallation) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Same rule as the banner check, but it uses the interstitial delay from the config.
     */
    private boolean checkDelayInterstitialsPassed() {
        boolean result = true;
        TargetConfig.AdsDelay adsDelay = TargetConfigManager.get().getAdsDelay();

        if (adsDelay != null) {
            int daysToPass = adsDelay.getInterstitials();
            long daysAfterInstallation = AppUtil.getDaysAfterInstallation(context);

            if (daysToPass > daysAfterInstallation) {
                result = false;
            }
        }

        return result;
    }

    public void showInterstitialIfNecessary(Runnable onContinue) {
        // onContinue is passed through to the handler, which decides whether an interstitial is
        // shown first.
        adHandler.showInterstitialAdIfNecessary(onContinue);
    }

    public void onResume() {
        adHandler.onResume();
    }

    public void onPause() {
        adHandler.onPause();
    }

    public void onDestroy() {
        adHandler.onDestroy();
    }
}
