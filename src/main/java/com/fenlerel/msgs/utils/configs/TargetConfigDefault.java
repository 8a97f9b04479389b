/*
 * Fallback config for a free trial build with ad delays of 0 and an interstitial interval of 5. It
 * turns on the redeem dialog, links and update checks, and unlocks through samsung_iap.
 */
package com.fenlerel.msgs.utils.configs;

public class TargetConfigDefault implements TargetConfig {
    @Override
    public String getPhotoSuiteChannel() {
            return "msgs_trial";
    }

    @Override
    public boolean showGoProSplash() {
        return false;
    }

    @Override
    public boolean isFreeVersion() {
        return true;
    }

    @Override
    public int getInterstitialAdInterval() {
        return 5;
    }

    @Override
    public AdsDelay getAdsDelay() {
        // A new AdsDelay is returned on each call, unlike the shared constants.
        return new AdsDelay(0, 0);
    }

    @Override
    public boolean showRedeemCodeDlg() {
        return true;
    }

    @Override
    public boolean shouldShowFenlerelLinks() {
        return true;
    }

    @Override
    public boolean shouldCheckForUpdates() {
        return true;
    }

    @Override
    public UnlockType getUnlockType() {
        return UnlockType.samsung_iap;
    }
}
