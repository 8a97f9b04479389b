/*
 * Connects the app's generic in-app purchase interface to the Amazon purchasing service, and
 * caches owned SKUs as booleans in shared preferences. onCreate stores a ready listener. onResume
 * then registers the internal PurchasingListener, asks for user data and requests the receipt
 * history; the listener's callbacks fill userIapData, rebuild the owned-SKU cache and fire the
 * ready and billing-changed notifications. purchaseItem and loadPriceInfo need userIapData to be
 * set; they send asynchronous requests and park their callbacks in tables keyed by RequestId until
 * the matching response arrives. Ownership queries read only the preference cache.
 */
package com.fenlerel.msgs.iap.amazon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.fenlerel.msgs.iap.InAppException;
import com.fenlerel.msgs.iap.InAppGeneralListener;
import com.fenlerel.msgs.iap.InAppHandler;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.ItemPurchaseInfo;
import com.fenlerel.msgs.iap.ItemPurchaseResult;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.iap.PurchaseResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppHandlerAmazon extends InAppHandler {
    private final String TAG = InAppHandlerAmazon.class.getSimpleName();

    private InAppGeneralListener inAppGeneralListener;
    private OnInAppHandlerReadyListener onInAppHandlerReadyListener;

    /**
     * Set only by a successful user data response and set to null by a failed one; while null,
     * purchaseItem and loadPriceInfo fail at once instead of calling the service.
     */
    private UserIapData userIapData;

    private Activity activity;
    /**
     * Maps a SKU to its in-flight product data request, so repeated price loads for one SKU share
     * a single request.
     */
    private Hashtable<String, RequestId> priceRequests = new Hashtable<String, RequestId>();
    /**
     * Price callbacks waiting on each product data request; loadPriceInfo fills a list and
     * onProductDataResponse drops it once it has notified every entry.
     */
    private Hashtable<RequestId, List<PriceInfoCallback>> priceCallbacks = new Hashtable<RequestId, List<PriceInfoCallback>>();
    /**
     * One purchase callback per request, looked up and then removed by onPurchaseResponse.
     */
    private Hashtable<RequestId, PurchaseResultCallback> purchaseResultCallbacks = new Hashtable<RequestId, PurchaseResultCallback>();

    /**
     * Set by a successful purchase so that the next successful purchase updates response is
     * skipped instead of rebuilding the cache.
     */
    private boolean recentlyPurchased = false;

    public InAppHandlerAmazon(Activity activity, InAppGeneralListener inAppGeneralListener) {
        this.activity = activity;
        this.inAppGeneralListener = inAppGeneralListener;
    }

    /**
     * Receives the asynchronous answers to every PurchasingService request once onResume has
     * registered it.
     */
    private final PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    userIapData = new UserIapData(
                            response.getUserData().getUserId(),
                            response.getUserData().getMarketplace());
                    // The ready listener fires only on the first successful user data response
                    // after onCreate; nulling it keeps later onResume calls from firing it again.
                    if (onInAppHandlerReadyListener != null) {
                        onInAppHandlerReadyListener.onReady();
                        onInAppHandlerReadyListener = null;
                    }
                    break;
                case FAILED:
                    userIapData = null;
                    break;
            }
        }

        @Override
        public synchronized void onProductDataResponse(final ProductDataResponse response) {
            Log.d(TAG, "Product data response received.");
            final ProductDataResponse.RequestStatus status = response
                    .getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    Set<String> unavailableSkus = response.getUnavailableSkus();
                    for (String sku : unavailableSkus) {
                        Log.d(TAG, "Unavailable SKU:" + sku);
                        // Each unavailable SKU reports an error to every callback of the request;
                        // because loadPriceInfo sends one SKU per request, this set holds at most
                        // that SKU.
                        for (PriceInfoCallback callback : priceCallbacks.get(response.getRequestId())) {
                            callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.Other, new InAppException("Unavailable product"));
                        }
                        // Removing the SKU from priceRequests lets a later loadPriceInfo start a
                        // fresh request instead of joining this finished one.
                        priceRequests.remove(sku);
                    }
                    Map<String, Product> productData = response.getProductData();
                    for (String sku : productData.keySet()) {
                        Product product = productData.get(sku);
                        for (PriceInfoCallback callback : priceCallbacks.get(response.getRequestId())) {
                            // Every waiting callback gets the same price info built from the
                            // product's description, price, icon URL and title.
                            callback.onPriceInfoLoaded(new ItemPriceInfo(sku, product.getDescription(), product.getPrice(), product.getSmallIconUrl(), product.getTitle()));
                        }
                        priceRequests.remove(sku);
                    }
                    priceCallbacks.remove(response.getRequestId());

                    break;
                case FAILED:
                    // Every waiting callback gets a load error and the callback list for this
                    // request is dropped.
                    for (PriceInfoCallback callback : priceCallbacks.get(response.getRequestId())) {
                        callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.Other, new InAppException("Loading product price failed"));
                    }
                    priceCallbacks.remove(response.getRequestId());
                    break;
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            Log.d(TAG, "Purchase response received.");
            final RequestId requestId = response.getRequestId();
            final PurchaseResponse.RequestStatus status = response
                    .getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    final Receipt receipt = response.getReceipt();

                    // The SKU is marked owned at once, so isItemPurchased reflects the purchase
                    // without waiting for a purchase updates response.
                    getSharedPreferences(activity).edit().putBoolean(receipt.getSku(), true).apply();

                    Log.d(TAG, "Purchase of " + receipt.getSku() + " complete");

                    // Only SUCCESSFUL calls onItemPurchaseSuccess; the error cases below pass
                    // NoService-free types, with ALREADY_PURCHASED as the one distinct error type.
                    purchaseResultCallbacks.get(requestId).onItemPurchaseSuccess(new ItemPurchaseResult(true, receipt.getSku(), receipt.getReceiptId(), receipt.getPurchaseDate()));
                    recentlyPurchased = true;

                    // Listeners are told billing changed after the cache write, so a re-query sees
                    // the new SKU.
                    inAppGeneralListener.onBillingStatusChanged();
                    break;
                case INVALID_SKU:
                    purchaseResultCallbacks.get(requestId).onItemPurchaseError(PurchaseResultCallback.PurchaseErrorType.Other, new InAppException("Invalid SKU."));
                    break;
                case ALREADY_PURCHASED:
                    purchaseResultCallbacks.get(requestId).onItemPurchaseError(PurchaseResultCallback.PurchaseErrorType.AlreadyPurchased, new InAppException("Item already purchased."));
                    break;
                case NOT_SUPPORTED:
                    purchaseResultCallbacks.get(requestId).onItemPurchaseError(PurchaseResultCallback.PurchaseErrorType.Other, new InAppException("Purchases not supported!"));
                    break;
            }
            // Runs after the switch whatever the status, so each stored purchase callback is
            // removed after its response.
            purchaseResultCallbacks.remove(requestId);
        }

        @Override
        public synchronized void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            Log.d(TAG, "Purchase updates response received.");
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    // The first successful updates response after a purchase is consumed here,
                    // with no cache change, no follow-up page request and no billing notification.
                    if (recentlyPurchased) {
                        recentlyPurchased = false;
                        break;
                    }

                    List<Receipt> purchases = new ArrayList<>(response.getReceipts());

                    Log.d(TAG, "Loading purchases. Got " + purchases.size() + " receipts.");
                    final SharedPreferences settings = getSharedPreferences(activity);
                    final SharedPreferences.Editor editor = settings.edit();

                    // The "cleared" key marks a paged reload in progress. On the first page the
                    // key is absent and reads as -1, so all cached SKUs are wiped and the marker
                    // is set; pages after that find 1 and only add SKUs; the last page removes the
                    // marker. For example, a reload over two pages wipes once and keeps the SKUs
                    // from both pages.
                    if (settings.getInt("cleared", -1) == -1) {
                        editor.clear();
                        editor.putInt("cleared", 1).apply();
                    }

                    // keep only the newest receipt per SKU
                    HashMap<String, Receipt> latestPurchases = new HashMap<String, Receipt>();
                    // Example: receipts for SKU a dated 1000 ms and 2000 ms leave only the 2000 ms
                    // one; with equal dates the receipt seen first stays.
                    for (Receipt receipt : purchases) {
                        String itemId = receipt.getSku();
                        if (latestPurchases.containsKey(itemId)) {
                            if (latestPurchases.get(itemId).getPurchaseDate().getTime() < receipt.getPurchaseDate().getTime()) {
                                latestPurchases.put(itemId, receipt);
                            }
                        } else {
                            latestPurchases.put(itemId, receipt);
                        }
                    }

                    for (String itemId : latestPurchases.keySet()) {
                        // A SKU is written only when its newest receipt on this page is not
                        // canceled; nothing here writes false, so an owned SKU is dropped only by
                        // the wipe at the start of a reload.
                        if (!latestPurchases.get(itemId).isCanceled()) {
                            editor.putBoolean(itemId, true);
                        }
                    }

                    editor.apply();

                    // getPurchaseUpdates(false) continues from the previous call, asking for the
                    // next page; the reload keeps going until hasMore is false.
                    if (response.hasMore()) {
                        PurchasingService.getPurchaseUpdates(false);

                        Log.d(TAG, "Got some purchases, has more...");
                    } else {
                        // Billing listeners hear about the rebuilt cache only once, after the last
                        // page is written.
                        inAppGeneralListener.onBillingStatusChanged();

                        // Dropping the marker means the next reload starts with a wipe again.
                        editor.remove("cleared").apply();

                        Log.d(TAG, "All purchases received. Number: " + settings.getAll().size());
                    }

                    break;
                case FAILED:
                    // On failure the cache is left as it is and no notification is sent.
                    Log.w(TAG, "LoadPurchases response: FAILED.");
                    break;
            }
        }
    };
    private static final boolean verifyReceipts = false;
    private String developerSecret = "---";

    private OnVerificationListener verificationListener = new OnVerificationListener() {
        @Override
        public void onVerification(final boolean verified) {
            if (!verified)
                inAppGeneralListener.onException(new InAppException("Receipt verification negative!"));
        }
    };

    /**
     * Without user data the callback fails at once with NoService. Otherwise the purchase request
     * is sent and its callback stored under the returned RequestId, where onPurchaseResponse finds
     * it.
     */
    @Override
    public void purchaseItem(String itemId, PurchaseResultCallback callback) {
        Log.d(TAG, "Attempting In-App purchase for " + itemId);

        if (userIapData == null) {
            callback.onItemPurchaseError(PurchaseResultCallback.PurchaseErrorType.NoService, new InAppException("Can't purchase item: Amazon user not logged in."));
            return;
        }

        final RequestId requestId = PurchasingService.purchase(itemId);
        purchaseResultCallbacks.put(requestId, callback);

    }

    /**
     * Ownership comes only from the preference cache, with false for an unknown SKU; the receipt
     * id and the other string are empty and the date is the epoch.
     */
    @Override
    public ItemPurchaseInfo isItemPurchased(String itemId) {
        return new ItemPurchaseInfo(getSharedPreferences(activity).getBoolean(itemId, false), "", "", new Date(0));
    }

    /**
     * The first call for a SKU sends a one-SKU product data request and creates its callback list.
     * Later calls before its response only append their callback to that list, so one response
     * answers them all.
     */
    @Override
    public synchronized void loadPriceInfo(String itemId, PriceInfoCallback callback) {

        if (userIapData == null) {
            callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.NoAccount, new InAppException("Can't get price info: Amazon user not logged in."));
            return;
        }

        if (!priceRequests.containsKey(itemId)) {
            final Set<String> productSkus = new HashSet<String>();
            productSkus.add(itemId);
            final RequestId requestId = PurchasingService.getProductData(productSkus);
            priceCallbacks.put(requestId, new ArrayList<PriceInfoCallback>());
            priceRequests.put(itemId, requestId);
        }

        priceCallbacks.get(priceRequests.get(itemId)).add(callback);
    }

    /**
     * Stops at the first owned id; an empty array gives false.
     */
    @Override
    public boolean isAnyPurchased(String[] itemIDs) {
        for (String id : itemIDs) {
            if (isItemPurchased(id).isPurchased()) return true;
        }
        return false;
    }

    /**
     * Delegates to the inherited two-argument check, passing the activity whose preferences hold
     * the cache.
     */
    @Override
    public synchronized boolean isAnyPurchasedWithPrefix(String prefix) {
        return isAnyPurchasedWithPrefix(prefix, activity);
    }

    /**
     * Only stores the listener; it fires later, when the user data request sent by onResume
     * succeeds.
     */
    @Override
    public void onCreate(OnInAppHandlerReadyListener onInAppHandlerReadyListener) {
        this.onInAppHandlerReadyListener = onInAppHandlerReadyListener;

    }

    /**
     * The listener is registered before the requests so that their responses reach
     * purchasingListener. getPurchaseUpdates(true) asks for the receipt history from the
     * beginning, which starts a paged cache rebuild on every resume.
     */
    @Override
    public void onResume() {
        PurchasingService.registerListener(activity, purchasingListener);
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Left empty because Amazon responses arrive through purchasingListener rather than through
     * activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

    }

    private void verifyReceipt(final String developerSecret, final String userId, final Receipt receipt, final OnVerificationListener verificationListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "user: " + userId);
                Log.d(TAG, "receipt: " + receipt.getReceiptId());
                HttpURLConnection con = null;
                final String url = "https://appstore-sdk.amazon.com/version/1.0/verifyReceiptId/developer/" + developerSecret + "/user/" + userId + "/receiptId/" + receipt.getReceiptId();

                try {
                    URL obj = new URL(url);
                    con = (HttpURLConnection) obj.openConnection();
                    int responseCode = con.getResponseCode();
                    Log.d(TAG, "RVS response code: " + responseCode);
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String inputLine;
                            StringBuilder response = new StringBuilder();

                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();

                            JSONObject responseJson = new JSONObject(response.toString());

                            String responseReceiptId = responseJson.getString("receiptId");
                            String productType = responseJson.getString("productType");
                            String productId = responseJson.getString("productId");
                            long purchaseDate = responseJson.optLong("purchaseDate");
                            long cancelDate = responseJson.optLong("cancelDate");
                            boolean testTransaction = responseJson.optBoolean("testTransaction");

                            boolean verified = responseReceiptId.equals(receipt.getReceiptId()) &&
                                    (Math.abs(purchaseDate - receipt.getPurchaseDate().getTime()) < 1000) &&
                                    ((cancelDate == 0 && !receipt.isCanceled()) ||
                                            (Math.abs(cancelDate - receipt.getCancelDate().getTime()) < 1000));

                            verificationListener.onVerification(verified);

                            break;
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            Log.e(TAG, "Amazon RVS Error: Invalid receiptID");
                            verificationListener.onVerification(false);
                            break;
                        case 496:
                            Log.e(TAG, "Amazon RVS Error: Invalid developerSecret");
                            verificationListener.onVerification(false);
                            break;
                        case 497:
                            Log.e(TAG, "Amazon RVS Error: Invalid userId");
                            verificationListener.onVerification(false);
                            break;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            Log.w(TAG, "Amazon RVS Error: Internal Server Error");
                            break;
                        default:
                            Log.w(TAG, "Amazon RVS Error: Undefined Response Code From Amazon RVS");
                            break;
                    }

                } catch (MalformedURLException e) {
                    Log.e(TAG, "Amazon RVS MalformedURLException");
                    inAppGeneralListener.onException(e);
                } catch (IOException e) {
                    Log.e(TAG, "Amazon RVS IOException");
                    inAppGeneralListener.onException(e);
                } catch (JSONException e) {
                    Log.e(TAG, "Amazon RVS JSONException");
                    inAppGeneralListener.onException(e);
                }
            }
        }).start();
    }

    private interface OnVerificationListener {
        public void onVerification(boolean verified);
    }
}
