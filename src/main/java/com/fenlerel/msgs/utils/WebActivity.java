/*
 * Hosts a WebFragment and loads into it either a link or raw HTML, taken from extras set by the
 * static launchers. Through getWebViewClient it gives the fragment a client whose onPageFinished
 * copies the web view's back and forward ability and page title into fields. It then refreshes the
 * action bar title and the back and forward menu items. Back and forward menu selections go to the
 * fragment, and the home button finishes the activity.
 */
package com.fenlerel.msgs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerel.msgs.R;

public class WebActivity extends ActionBarActivity {

    /**
     * If both extras are present, onCreate uses the link and ignores the data.
     */
    public static final String HOME_LINK_ATTR = "HOME_LINK_ATTR";
    public static final String HOME_DATA_ATTR = "HOME_DATA_ATTR";

    private boolean mCanGoBack = false;
    private boolean mCanGoForward = false;
    private String  mTitle = "";

    private MenuItem mBackMenuItem;
    private MenuItem mForwardMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        setupActionBar();

        WebFragment webFragment = (WebFragment) getSupportFragmentManager()
                .findFragmentById(R.id.webFragment);
        // The fragment comes from the layout. When no link extra is given, the data extra is
        // passed even if it is null; the fragment then has no source and loads nothing.
        if(webFragment != null) {
            String homeLink = getIntent().getStringExtra(HOME_LINK_ATTR);
            if(homeLink != null) {
                webFragment.setHomeLink(homeLink);
            } else {
                String homeData = getIntent().getStringExtra(HOME_DATA_ATTR);
                webFragment.setHomeData(homeData);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is set to fullscreen on every start.
        boolean showStatusbar = false;
        if(showStatusbar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_web, menu);

        // These items are kept so updateDirectionIcons can change them later. Until the menu
        // exists they are null, and the update skips them.
        mBackMenuItem = menu.findItem(R.id.menuOptionBack);
        mForwardMenuItem = menu.findItem(R.id.menuOptionForward);

        updateDirectionIcons();

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Title and icon state are reapplied from the stored fields after a configuration change.
        updateTitle();
        updateDirectionIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, back and forward are reported as consumed; any other item goes to the superclass.
        boolean consumed = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menuOptionBack) {
            WebFragment webFragment = (WebFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.webFragment);
            if (webFragment != null) {
                webFragment.goBack();
            }
        } else if (itemId == R.id.menuOptionForward) {
            WebFragment webFragment = (WebFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.webFragment);
            if (webFragment != null) {
                webFragment.goForward();
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Each call creates a new client; WebFragment requests one in onAttach.
     */
    public WebViewClient getWebViewClient() {
        return new MyWebViewClient();
    }

    /**
     * Set up the action bar with the home button shown as up.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(mTitle);
        }
    }

    public void updateDirectionIcons() {
        // Alpha runs from 0 to 255, so disabled icons are drawn at about 47% opacity (120/255).
        // The icon drawable itself is changed.
        final int ENABLED_ALPHA = 255;
        final int DISABLED_ALPHA = 120;
        if (mBackMenuItem != null) {
            if (mCanGoBack) {
                mBackMenuItem.setEnabled(true);
                mBackMenuItem.getIcon().setAlpha(ENABLED_ALPHA);
            } else {
                mBackMenuItem.setEnabled(false);
                mBackMenuItem.getIcon().setAlpha(DISABLED_ALPHA);
            }
        }
        if (mForwardMenuItem != null) {
            if (mCanGoForward) {
                mForwardMenuItem.setEnabled(true);
                mForwardMenuItem.getIcon().setAlpha(ENABLED_ALPHA);
            } else {
                mForwardMenuItem.setEnabled(false);
                mForwardMenuItem.getIcon().setAlpha(DISABLED_ALPHA);
            }
        }
    }

    /**
     * The file name goes into the link extra, and WebFragment passes it unchanged to loadUrl.
     */
    public static void showAsset(Context context, String fileName) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, WebActivity.class);
        intent.putExtra(HOME_LINK_ATTR, fileName);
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
     * The string is loaded as HTML content, not as an address.
     */
    public static void showData(Context context, String data) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, WebActivity.class);
        intent.putExtra(HOME_DATA_ATTR, data);
        context.startActivity(intent);
    }

    /**
     * The client writes into the outer activity's fields, so the menu and title follow the page
     * that finished loading last.
     */
    private class MyWebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            mCanGoBack = view.canGoBack();
            mCanGoForward = view.canGoForward();
            mTitle = view.getTitle();

            updateTitle();
            updateDirectionIcons();
        }
    }
}
