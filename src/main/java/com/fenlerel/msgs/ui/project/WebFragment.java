/*
 * Shows one WebView with JavaScript enabled and loads a home page given either as a URL or as an
 * HTML string. When the host activity is a WebActivity, it supplies the WebViewClient at attach
 * time, and the client is cleared again on detach. The home page is loaded from setHomeLink or
 * setHomeData and again on every onStart, each time only if the view already exists, so setters
 * may be called before or after the view is created.
 */
package com.fenlerel.msgs.ui.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlerel.msgs.R;

public class WebFragment extends SherlockFragment {
    /**
     * MIME type passed to loadData together with a null encoding.
     */
    public static final String WEB_MIMETYPE = "text/html";

    private WebView mWebView;
    /**
     * Null when the host is not a WebActivity, in which case the WebView gets no client.
     */
    private WebViewClient mWebViewClient = null;
    private String mHomeLink;
    private String mHomeData;

    /*************************************************************/
    /*                 --------------------                      */
    /*                |    java overrides   |                    */
    /*                 --------------------                      */
    /*************************************************************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (WebActivity.class.isInstance(activity)) {
            mWebViewClient = ((WebActivity) activity).getWebViewClient();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web, container, false);

        // The navigation methods below rely on this field, so they can be used only after the view
        // has been created.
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

        // Unhooks the client so the WebView no longer reports page events to the activity it came
        // from.
        mWebViewClient = null;
        mWebView.setWebViewClient(mWebViewClient);
    }

    /***********************************************************/
    /*                --------------------                     */
    /*               |   public methods   |                    */
    /*                --------------------                     */
    /***********************************************************/

    public void setHomeLink(String link) {
        // Link and data are exclusive: clearing the other one lets showHomePage pick the value
        // just set, because it checks the link first. For example, setHomeLink followed by
        // setHomeData leaves only the data, and that is what loads.
        mHomeLink = link;
        mHomeData = null;

        showHomePage();
    }

    public void setHomeData(String data) {
        mHomeLink = null;
        mHomeData = data;

        showHomePage();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goHome(String link) {
        showHomePage();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    /**************************************************************/
    /*                --------------------                        */
    /*               |   private methods   |                       */
    /*                --------------------                        */
    /**************************************************************/
    private void showHomePage() {
        // Does nothing before onCreateView, or when neither a link nor data is set.
        if (mWebView != null) {
            if (mHomeLink != null) {
                mWebView.loadUrl(mHomeLink);
            } else if (mHomeData != null) {
                mWebView.loadData(mHomeData, WEB_MIMETYPE, null);
            }
        }

    }
}
