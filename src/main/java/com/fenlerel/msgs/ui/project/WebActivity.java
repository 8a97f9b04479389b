/*
 * Hosts one WebFragment declared in the activity's layout and gives it a start page taken from the
 * launching intent, either a URL or an inline HTML string. The static show methods build that
 * intent, and onCreate reads it and hands it to the fragment. The fragment gets a MyWebViewClient
 * from this activity. That client's onPageFinished copies the WebView's history flags and page
 * title into fields that the menu and action bar code share. These fields outlive the menu, so
 * onCreateOptionsMenu and onConfigurationChanged can apply them again whenever the menu or
 * configuration is rebuilt.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.R;

public class WebActivity extends SherlockFragmentActivity {
    /**
     * Intent extra keys for the start page; when both are present the link wins and the data is
     * ignored.
     */
    public static final String HOME_DATA_ATTR = "HOME_DATA_ATTR";
    public static final String HOME_LINK_ATTR = "HOME_LINK_ATTR";
    /**
     * Cached navigation state, false until the first page finishes loading, so back and forward
     * start disabled.
     */
    private boolean mCanGoBack = false;
    private boolean mCanGoForward= false;
    /**
     * Last page title reported by the WebView, applied again by updateTitle.
     */
    private String mTitle = "";

    /**
     * Set only in onCreateOptionsMenu and null until the menu exists, which updateDirectionIcons
     * checks before using it.
     */
    private MenuItem mBackMenuItem;
    private MenuItem mForwardMenuItem;

    /*****************************************************/
    /*               --------------------                */
    /*              |  java overrides    |               */
    /*               --------------------                */
    /*****************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_classic);

        setupActionBar();

        // The fragment comes from the inflated layout, so it can be looked up right after
        // setContentView.
        WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);

        if (webFragment != null) {
            String link = getIntent().getStringExtra(HOME_LINK_ATTR);

            // A link takes precedence, and the data extra is read only without one; a missing data
            // extra leaves the fragment with nothing to load.
            if (link != null) {
                webFragment.setHomeLink(link);
            } else {
                String data = getIntent().getStringExtra(HOME_DATA_ATTR);

                webFragment.setHomeData(data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean statusBarVisible = false;

        if (statusBarVisible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else  {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /********************************************************/
    /*               --------------------                   */
    /*              |   ABS overrides    |                  */
    /*               --------------------                   */
    /********************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.ab_activity_web, menu);

        // Kept so page-load callbacks can enable or dim these items later without rebuilding the
        // menu.
        mBackMenuItem = menu.findItem(R.id.menuOptionBack);
        mForwardMenuItem = menu.findItem(R.id.menuOptionForward);

        // Pages may have finished loading before the menu existed, so the cached state is applied
        // here.
        updateDirectionIcons();

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the title and icons from the cached fields rather than asking the WebView
        // again.
        updateTitle();
        updateDirectionIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The up arrow enabled in setupActionBar closes the activity instead of moving through web
        // history.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menuOptionBack) {
            // Back and forward act on the WebView's own history, and onPageFinished then refreshes
            // the icons.
            WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);

            if (webFragment != null) {
                webFragment.goBack();
            }

        } else if (id == R.id.menuOptionForward) {
            WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);

            if (webFragment != null) {
                webFragment.goForward();
            }
        } else {
            // Unhandled items go to the superclass, and its result is returned.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*************************************************/
    /*               --------------------            */
    /*              |  public methods    |           */
    /*               --------------------            */
    /*************************************************/

    public WebViewClient getWebViewClient() {
        // Returns a new client on each call, and every instance writes into this activity's
        // fields.
        return new MyWebViewClient();
    }

    /***********************************************/
    /*              --------------------           */
    /*             |  private methods   |          */
    /*              --------------------           */
    /***********************************************/
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(mTitle);
        }
    }

    /**
     * Enabled items get full icon opacity, 255; disabled ones get 120, about 47 percent of 255,
     * and cannot be tapped. Either item is skipped while it is still null.
     */
    public void updateDirectionIcons() {
        final int enabledValue = 255;
        final int disabledValue = 120;

        if (mBackMenuItem != null) {
            if (mCanGoBack) {
                mBackMenuItem.setEnabled(true);
                mBackMenuItem.getIcon().setAlpha(enabledValue);
            } else {
                mBackMenuItem.setEnabled(false);
                mBackMenuItem.getIcon().setAlpha(disabledValue);
            }
        }

        if (mForwardMenuItem != null) {
            if (mCanGoForward) {
                mForwardMenuItem.setEnabled(true);
                mForwardMenuItem.getIcon().setAlpha(enabledValue);
            } else {
                mForwardMenuItem.setEnabled(false);
                mForwardMenuItem.getIcon().setAlpha(disabledValue);
            }
        }
    }

    /**
     * showAsset and showWeb both put the URL under HOME_LINK_ATTR, so onCreate passes it to
     * setHomeLink.
     */
    public static void showAsset(Context context, String url) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, WebActivity.class);
        intent.putExtra(HOME_LINK_ATTR, url);

        context.startActivity(intent);
    }


    public static void showWeb(Context context, String url) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, WebActivity.class);
        intent.putExtra(HOME_LINK_ATTR, url);

        context.startActivity(intent);
    }


    /**
     * Sends raw HTML rather than a URL; onCreate passes it to setHomeData because no link extra is
     * set.
     */
    public static void showData(Context context, String data) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, WebActivity.class);
        intent.putExtra(HOME_DATA_ATTR, data);

        context.startActivity(intent);
    }

    /*********************************************************/
    /*               --------------------                    */
    /*              |   helper classes   |                   */
    /*               --------------------                    */
    /*********************************************************/

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, including loads started by back and forward, so the
            // cached state follows the current history position.
            mCanGoBack = view.canGoBack();
            mCanGoForward = view.canGoForward();
            mTitle = view.getTitle();
            updateTitle();
            updateDirectionIcons();
        }
    }
}
