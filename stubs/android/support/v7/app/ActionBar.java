/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar, which no registry serves in a
 * version usable here (appcompat's ActionBarActivity needs support-v4 25.3.1, which breaks
 * ActionBarSherlock). Written from the callers in this project, not from the library's sources.
 *
 * What it does: wraps the platform action bar (android.app.ActionBar) of an activity and forwards
 * the members the callers use to it. What it does not do: no action bar of its own on devices
 * without the platform one, no tabs, navigation modes or listeners.
 */
package android.support.v7.app;

import android.view.View;

public class ActionBar {

    private final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    android.app.ActionBar platform() {
        return platform;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        platform.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        platform.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        platform.setDisplayUseLogoEnabled(useLogo);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        platform.setCustomView(view, layoutParams);
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        platform.setSubtitle(subtitle);
    }

    public void setSubtitle(int resId) {
        platform.setSubtitle(resId);
    }

    /** Layout parameters of a custom view in the action bar (the platform's own). */
    public static class LayoutParams extends android.app.ActionBar.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
