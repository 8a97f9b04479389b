/*
 * Paid build config: not free, NOADS delays and interval 0, with no splash, redeem dialog, links
 * or update checks, and UnlockType.None. TargetConfigManager loads it by the class name in NAME,
 * so moving or renaming it switches the app to the debug default.
 */
package com.fenlerel.msgs.utils.configs;

public class TargetConfigSamsungPro implements TargetConfig {
    @Override
    public boolean showGoProSplash() {
        return false;
    }
    @Override
    public String getPhotoSuiteChannel() {
        return "msps_trial";
    }

    @Override
    public boolean isFreeVersion() {
        return false;
    }

    @Override
    public AdsDelay getAdsDelay() {
        return NOADS;
    }

    @Override
    public boolean showRedeemCodeDlg() {
        return false;
    }

    @Override
    public int getInterstitialAdInterval() {
        return 0;
    }

    @Override
    public boolean shouldShowFenlerelLinks() {
        return false;
    }

    @Override
    public boolean shouldCheckForUpdates() { return false; }

    @Override
    public UnlockType getUnlockType() {
        return UnlockType.None;
    }
}
