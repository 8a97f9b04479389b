/*
 * Displays a home page in a WebView with JavaScript enabled. The page comes from a URL or an HTML
 * string, whichever setter was called last. When the host is a WebActivity, the WebViewClient is
 * taken from it in onAttach, before onCreateView installs it on the view. showHomePage runs from
 * both setters and from onStart, and does nothing until the view exists, so content set earlier
 * loads on start.
 */
package com.fenlerel.msgs.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerel.msgs.R;

public class WebFragment extends Fragment {

    public static final String WEB_MIMETYPE = "text/html";

    private WebView mWebView = null;
    private String mHomeLink;
    private String mHomeData;
    private WebViewClient mWebViewClient = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Under any other host the client stays null, and the WebView gets no custom client.
        if(WebActivity.class.isInstance(activity)) {
            WebActivity webActivity = (WebActivity)activity;
            mWebViewClient = webActivity.getWebViewClient();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_web_fragment, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webViewHelp);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showHomePage();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWebViewClient = null;
        // Clearing the client on detach stops the activity's client from receiving page callbacks
        // after the fragment leaves it.
        mWebView.setWebViewClient(mWebViewClient);
    }

    public void setHomeLink(String homeLink) {
        mHomeLink = homeLink;
        // Each setter clears the other source, so only one of link and data is ever set.
        mHomeData = null;
        showHomePage();
    }

    public void setHomeData(String homeData) {
        mHomeLink = null;
        mHomeData = homeData;
        showHomePage();
    }

    /**
     * This and the navigation methods below use mWebView, so they need onCreateView to have run.
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goHome(String url) {
        showHomePage();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    private void showHomePage() {
        if(mWebView != null) {
            if(mHomeLink != null) {
                mWebView.loadUrl(mHomeLink);
            } else if (mHomeData != null) {
                // The HTML is loaded as text/html with a null encoding argument.
                mWebView.loadData(mHomeData, WEB_MIMETYPE, null);
            }
        }
    }
}
