/*
 * Hosts a WebView that shows a remote catalogue page and exposes this activity to the page's
 * JavaScript as "android". Through that bridge the page can open an item's details, ask for an
 * item's status, and trigger install, uninstall or purchase. Status answers come from
 * ResourcesCatalog and, for paid items, from UnlockManager's in-app handler. They are sent back by
 * calling a named JavaScript function with the item's id, a title, an action label and a status.
 * UnlockManager follows the activity's lifecycle, and it is created before the first page is
 * requested.
 */
package com.fenlerel.msgs.utils.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerel.msgs.common.io.JavaScriptUtils;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.rsc.ResourceType;
import com.fenlerel.msgs.editor.rsc.ResourcesCatalog;
import com.fenlerel.msgs.iap.InAppException;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.ItemPurchaseResult;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.iap.PurchaseResultCallback;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;
import com.fenlerel.msgs.utils.registration.UnlockManager;

public class CatalogActivity extends Activity {
    /**
     * Base of every page URL; the details page is this value followed by "details.jsp?id=" and the
     * item id.
     */
    private static final String DEFAULT_URL = "http://catalog.example/catalog/";

    /**
     * Intent extra that, when it holds a non-null string, makes the activity open that item's
     * details instead of the catalogue.
     */
    private static final String EXTRA_ITEM_ID = "id";

    public static final MsgsLogger logger = MsgsLogger.get(CatalogActivity.class);

    private WebView webView;
    private UnlockManager unlockManager;
    /**
     * Item id most recently requested by showDetails, or null after showCatalog. The posted
     * runnable reads it when it runs, not when it was posted, so a later call can replace the id
     * first.
     */
    private String detailsId;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unlockManager = new UnlockManager(this);
        // Set up before any page loads, because loadStatus and executeAction reach the in-app
        // handler through it as soon as the page's scripts call in.
        unlockManager.onCreate(null);

        webView = new WebView(this);
        // Scripts must run for the page to call the "android" bridge. The plain WebViewClient
        // keeps link navigation inside this WebView instead of handing it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // Every @JavascriptInterface method of this activity becomes callable from page scripts as
        // window.android.
        webView.addJavascriptInterface(this, "android");

        setContentView(webView);

        showDetailsOrCatalog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        unlockManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unlockManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unlockManager.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history, and closes the activity only when there is
        // no earlier page. Returning true consumes the key so the default handling does not also
        // finish the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The Refresh item exists only when TargetConfigManager fell back to its default config.
        // The method returns true in all cases, so the menu is still enabled even when it is
        // empty.
        if (TargetConfigManager.isDebug()) {
            menu.add("Refresh").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    webView.reload();
                    return true;
                }
            });
        }
        return true;
    }

    private void showDetailsOrCatalog() {
        // Without extras, or without an "id" string, the catalogue opens. For example, an intent
        // carrying id "42" loads DEFAULT_URL + "details.jsp?id=42".
        if (getIntent().getExtras() == null || getIntent().getExtras().getString(EXTRA_ITEM_ID) == null) {
            showCatalog();
        } else {
            showDetails(getIntent().getExtras().getString(EXTRA_ITEM_ID));
        }
    }

    private void showCatalog() {
        detailsId = null;
        webView.loadUrl(DEFAULT_URL);
    }

    /**
     * Bridge methods run on a thread other than the UI thread, so the page load is posted to the
     * WebView's thread. The id is appended to the URL as is, without encoding.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showDetails(String itemid) {
        detailsId = itemid;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(DEFAULT_URL + "details.jsp?id=" + detailsId);
            }
        });
    }

    /**
     * Invokes the page function named by callback with the item id, title t, action label a and
     * the status's enum name.
     */
    @JavascriptInterface
    public void setStatus(final String callback, final String id, final String t, final String a, final ResourcesCatalog.ItemStatus status) {
        JavaScriptUtils.call(webView, callback, id, t, a, status.name());
    }

    /**
     * Picks the title and action label from the item's state. Installed gives
     * "installed"/"uninstall", pending gives "installing ... (progress)" for both, and free gives
     * "free"/"install". A purchased item gives "ready for install"/"install". Otherwise the price
     * is fetched asynchronously and used for both labels, and a price error produces no callback
     * at all.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void loadStatus(final String id, String inappid, final String callback) {
        final ResourcesCatalog.ItemStatus status = ResourcesCatalog.get(this).status(id);
        if (status == ResourcesCatalog.ItemStatus.installed) {
            setStatus(callback, id, "installed", "uninstall", ResourcesCatalog.ItemStatus.installed);
        } else if (status == ResourcesCatalog.ItemStatus.pending) {
            String title = "installing ... (" + ResourcesCatalog.get(this).progress(id) + ")";
            setStatus(callback, id, title, title, ResourcesCatalog.ItemStatus.pending);
        } else {
            if (inappid == null || inappid.length() == 0) {
                setStatus(callback, id, "free", "install", ResourcesCatalog.ItemStatus.notpresent);
            } else {
                if (unlockManager.getInAppHandler().isItemPurchased(inappid).isPurchased()) {
                    setStatus(callback, id, "ready for install", "install", ResourcesCatalog.ItemStatus.notpresent);
                } else {
                    unlockManager.getInAppHandler().loadPriceInfo(inappid, new PriceInfoCallback() {
                        @Override
                        public void onPriceInfoLoaded(ItemPriceInfo result) {
                            setStatus(callback, id, result.getPrice(), result.getPrice(), ResourcesCatalog.ItemStatus.notpresent);
                        }

                        @Override
                        public void onPriceInfoLoadError(PriceInfoErrorType type, InAppException ex) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Acts on the item's current state: an installed item is uninstalled and a pending one is
     * ignored. A free or already purchased item is installed, and any other item goes through
     * purchase first.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void executeAction(final String id, final String title, final String inappid, final String type, final String uri) {
        ResourcesCatalog.ItemStatus status = ResourcesCatalog.get(this).status(id);
        if (status == ResourcesCatalog.ItemStatus.installed) {
            uninstall(id);
        } else if (status != ResourcesCatalog.ItemStatus.pending) {
            if (inappid == null || inappid.length() == 0) {
                install(id, title, type, uri);
            } else {
                if (unlockManager.getInAppHandler().isItemPurchased(inappid).isPurchased()) {
                    install(id, title, type, uri);
                } else {
                    purchaseAndInstall(id, title, inappid, type, uri);
                }
            }
        }
    }

    private void uninstall(final String itemid) {
        ResourcesCatalog.get(this).uninstall(itemid);
    }

    private void install(final String itemid, final String title, final String type, final String uri) {
        // ResourceType.valueOf throws IllegalArgumentException unless type matches a constant name
        // exactly.
        ResourcesCatalog.get(this).install(itemid, title, ResourceType.valueOf(type), uri);
    }

    /**
     * After a successful purchase the item is installed, and its status is pushed to the fixed
     * page function "ItemDetails.setStatus", so only a page defining that function sees the
     * update. Purchase errors are silently dropped.
     */
    private void purchaseAndInstall(final String itemid, final String title, final String inappitemid, final String type, final String uri) {
        unlockManager.getInAppHandler().purchaseItem(inappitemid, new PurchaseResultCallback() {
            @Override
            public void onItemPurchaseSuccess(ItemPurchaseResult result) {
                install(itemid, title, type, uri);
                loadStatus(itemid, inappitemid, "ItemDetails.setStatus");
            }

            @Override
            public void onItemPurchaseError(PurchaseErrorType type, InAppException ex) {
            }
        });
    }
}
