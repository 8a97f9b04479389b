/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity, which no registry serves
 * in a version usable here (appcompat's ActionBarActivity needs support-v4 25.3.1, which breaks
 * ActionBarSherlock). Written from the callers in this project, not from the library's sources.
 *
 * What it does: a support-v4 FragmentActivity whose getSupportActionBar() returns an ActionBar
 * over the platform action bar (getActionBar()), or null when the window has none. What it does
 * not do: no compat action bar for themes or devices without the platform one, no support
 * action modes, toolbars or delegate.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Null whenever the window has no platform action bar, unlike appcompat, which supplies its
     * own bar where the theme asks for one.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar platform = getActionBar();
        if (platform == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platform() != platform) {
            supportActionBar = new ActionBar(platform);
        }
        return supportActionBar;
    }
}
