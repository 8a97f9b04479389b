/*
 * Keeps in-app purchases in step with the Samsung IAP service and stores them locally. onCreate
 * binds the service. Once it connects, the connector is initialized and a background load of the
 * purchase inbox rewrites the SharedPreferences store of purchased item ids, then notifies the
 * general listener. isItemPurchased and isAnyPurchased read only that store, so they reflect the
 * last inbox load or successful payment. purchaseItem starts a payment through the helper and
 * holds one pending callback, which paymentListener answers. loadPriceInfo fetches the item list
 * on a worker thread and answers its callback from that thread.
 */
package com.fenlerel.msgs.iap.samsung;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenlerel.msgs.iap.InAppException;
import com.fenlerel.msgs.iap.InAppGeneralListener;
import com.fenlerel.msgs.iap.InAppHandler;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.ItemPurchaseInfo;
import com.fenlerel.msgs.iap.ItemPurchaseResult;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.iap.PurchaseResultCallback;
import com.sec.android.iap.IAPConnector;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InAppHandlerSamsung extends InAppHandler {
    /**
     * Group id passed to startPayment, getItemList and getItemsInbox alike.
     */
    private static final String GROUP_ID = "100000105268";
    /**
     * Mode value passed to both iapConnector.init and getItemList.
     */
    private static final int currentMode = 0;

    /**
     * Assigned in onServiceConnected and null until the service binds; loadItemList checks it, and
     * onResume uses it to decide whether to reload purchases.
     */
    private IAPConnector iapConnector;

    private InAppGeneralListener inAppGeneralListener;
    /**
     * Non-null while a payment is in flight; purchaseItem rejects new purchases until
     * paymentListener clears it.
     */
    private PurchaseResultCallback purchaseResultCallback;
    private SamsungIapHelper helper;
    private Activity activity;

    /**
     * loadItemList replaces this with a freshly built list rather than changing it in place.
     */
    private List<ItemVo> itemList;
    /**
     * Formats today's date as the end of the inbox query range in loadPurchases.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private final String TAG = InAppHandlerSamsung.class.getSimpleName();

    /**
     * The item id is written to SharedPreferences before the success callback runs, so
     * isItemPurchased already returns true inside that callback.
     */
    private OnPaymentListener paymentListener = new OnPaymentListener() {
        @Override
        public void onPayment(ErrorVo errorVO, PurchaseVo purchaseVO) {
            // A null error object is replaced by one whose code matches no case, so it falls
            // through to default and reaches onException.
            if (errorVO == null) {
                errorVO = new ErrorVo();
                errorVO.setError(123456, "ErrorVO is null");
            }

            switch (errorVO.getErrorCode()) {
                case 0:
                    // Change purchase result
                    getSharedPreferences(activity).edit().putBoolean(purchaseVO.getItemId(), true).apply();

                    purchaseResultCallback.onItemPurchaseSuccess(new ItemPurchaseResult(true, purchaseVO.getItemId(), purchaseVO.getPurchaseId(), new Date()));
                    // Clearing the pending callback lets purchaseItem accept the next purchase.
                    purchaseResultCallback = null;

                    inAppGeneralListener.onBillingStatusChanged();
                    break;
                case -1003:
                    purchaseResultCallback.onItemPurchaseError(PurchaseResultCallback.PurchaseErrorType.AlreadyPurchased, new InAppException("Item alreday purchased."));
                    purchaseResultCallback = null;
                    break;
                // Code 1 is reported through the success method, with purchased false and empty
                // ids, rather than as an error.
                case 1:
                    purchaseResultCallback.onItemPurchaseSuccess(new ItemPurchaseResult(false, "", "", new Date()));
                    purchaseResultCallback = null;
                    break;
                // Other codes reach only the general listener; purchaseResultCallback is neither
                // called nor cleared here.
                default:
                    inAppGeneralListener.onException(new InAppException("Error during payment: " + errorVO.getErrorString()));
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The connector is assigned before init, so even if init throws, onResume will later
            // call loadPurchases with it.
            iapConnector = IAPConnector.Stub.asInterface(service);

            try {
                // init runs before loadPurchases so the inbox query goes to an initialized
                // service.
                iapConnector.init(currentMode);
                loadPurchases();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only stores references and gets the helper; the service is not bound until onCreate.
     */
    public InAppHandlerSamsung(Activity _activity, InAppGeneralListener _inAppGeneralListener) {
        purchaseResultCallback = null;
        itemList = new ArrayList<ItemVo>();
        inAppGeneralListener = _inAppGeneralListener;
        activity = _activity;

        helper = SamsungIapHelper.getInstance(activity, 0);
    }

    @Override
    public void purchaseItem(final String itemId, PurchaseResultCallback listener) {
        // A second call while one is pending is reported to the general listener, and the new
        // listener is never called.
        if (purchaseResultCallback != null)
            inAppGeneralListener.onException(new IllegalArgumentException("purchaseItem called before previous call had returned"));
        else {
            helper.startPayment(GROUP_ID, itemId, true, paymentListener);
            purchaseResultCallback = listener;
        }
    }

    @Override
    public ItemPurchaseInfo isItemPurchased(final String itemId) {
        // Reads only the local store, which keeps one boolean per item id, so the purchase id is
        // empty and the date is epoch 0.
        return new ItemPurchaseInfo(getSharedPreferences(activity).getBoolean(itemId, false), itemId, "", new Date(0));
    }

    @Override
    public void loadPriceInfo(final String itemId, final PriceInfoCallback callback) {
        // Each call reloads the whole item list from the service, and both callback methods run on
        // loadItemList's worker thread, not the caller's.
        loadItemList(new ItemListListener() {
            @Override
            public void onItemListLoaded() {
                for (ItemVo itemVo : itemList) {
                    // Linear search by item id where the first match wins; if nothing matches, the
                    // loop ends and the error below is reported.
                    if (itemVo.getItemId().equals(itemId)) {
                        callback.onPriceInfoLoaded(new ItemPriceInfo(
                                itemId, itemVo.getItemDesc(), itemVo.getItemPriceString(),
                                itemVo.getItemImageUrl(), itemVo.getItemName()));
                        return;
                    }
                }

                callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.Other,
                        new InAppException("No item data for " + itemId));
            }

            @Override
            public void onItemListLoadFailure() {
                // Also reached before the service has connected, because loadItemList fails at
                // once when iapConnector is null.
                callback.onPriceInfoLoadError(PriceInfoCallback.PriceInfoErrorType.Other, new InAppException("Failed during price loading."));
            }
        });
    }

    @Override
    public boolean isAnyPurchased(final String[] itemIDs) {
        // Returns on the first purchased id, so an empty array gives false.
        for (String itemId : itemIDs) {
            if (isItemPurchased(itemId).isPurchased())
                return true;
        }

        return false;
    }

    @Override
    public boolean isAnyPurchasedWithPrefix(String prefix) {
        return isAnyPurchasedWithPrefix(prefix, activity);
    }

    @Override
    public void onCreate(OnInAppHandlerReadyListener listener) {
        // An explicit component targets the IAP service inside the Samsung IAP package.
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.sec.android.iap", "com.sec.android.iap.service.IAPService"));

        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // onReady fires as soon as bindService returns, before onServiceConnected. Until then
        // loadPriceInfo fails and isItemPurchased returns only previously stored values.
        if (listener != null)
            listener.onReady();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Refreshes purchases on resume, but only after the service has connected once.
        if (iapConnector != null)
            loadPurchases();
    }

    @Override
    public void onDestroy() {
        if (serviceConnection != null)
            activity.unbindService(serviceConnection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The synchronous binder call runs on a new thread, and the listener is called on that thread.
     */
    private void loadItemList(final ItemListListener listener) {
        Thread loadItemsThread = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "Loading ItemList");
                try {
                    if (iapConnector == null)
                        listener.onItemListLoadFailure();
                    else {
                        Bundle bundle = iapConnector.getItemList(currentMode, activity.getApplication().getPackageName(), GROUP_ID, 1, 1000, "10");
                        int status = bundle.getInt("STATUS_CODE");
                        String errorMessage = bundle.getString("ERROR_STRING");

                        // Status 0 is the only success. A missing RESULT_LIST still counts as
                        // success and yields an empty list; any other status, or a
                        // RemoteException, reports failure.
                        if (status == 0) {
                            List<String> itemDataList = bundle.getStringArrayList("RESULT_LIST");
                            List<ItemVo> tmp = new ArrayList<ItemVo>();
                            if (itemDataList != null) {
                                for (String data : itemDataList) {
                                    ItemVo item = new ItemVo(data);
                                    tmp.add(item);
                                }
                            }

                            itemList = tmp;

                            Log.d(TAG, "ItemList loaded. Count = " + tmp.size());

                            if (listener != null)
                                listener.onItemListLoaded();
                        } else {
                            if (listener != null)
                                listener.onItemListLoadFailure();
                            Log.e(TAG, "LoadItemList error; Status code = " + status + "; Error msg = " + errorMessage);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();

                    if (listener != null)
                        listener.onItemListLoadFailure();
                }
            }
        });
        loadItemsThread.start();
    }

    /**
     * Rebuilds the purchase store from the service inbox on a new thread, then tells the general
     * listener so callers can query isItemPurchased again.
     */
    private void loadPurchases() {
        Thread loadPurchasesThread = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "Loading purchases");
                try {
                    // The query covers a fixed start date up to today, both written as yyyyMMdd.
                    Bundle boughtInfoBundle = iapConnector.getItemsInbox(activity.getApplication().getPackageName(), GROUP_ID, 1, 100, "20140501", dateFormat.format(new Date()));
                    int status = boughtInfoBundle.getInt("STATUS_CODE");
                    String errorMessage = boughtInfoBundle.getString("ERROR_STRING");

                    // The clear and all puts go into one editor and are committed together by
                    // apply.
                    SharedPreferences.Editor edit = getSharedPreferences(activity).edit();

                    // Drop the stored purchases on success and on the statuses that report no items
                    if (status == 0 || status == -1005 || status == -1002)
                        edit.clear();

                    // For statuses -1005 and -1002 the store ends empty. For any status not
                    // handled above, the editor holds no changes, so earlier purchases are kept.
                    if (status == 0) {
                        int counter = 0;
                        List<String> boughtList = boughtInfoBundle.getStringArrayList("RESULT_LIST");
                        if (boughtList != null) {
                            for (String data : boughtList) {
                                InboxVo inboxVO = new InboxVo(data);
                                // Each inbox entry marks its item id; a duplicate id rewrites the
                                // same key, yet counter still counts it.
                                edit.putBoolean(inboxVO.getItemId(), true);
                                ++counter;
                            }
                        }

                        Log.d(TAG, "Purchases loaded. Count = " + counter);
                    } else {
                        Log.e(TAG, "LoadPurchases error; Status code = " + status + "; Error msg = " + errorMessage);
                    }

                    edit.apply();

                    // Runs for every returned status, errors included, but not after a
                    // RemoteException.
                    inAppGeneralListener.onBillingStatusChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        loadPurchasesThread.start();
    }

    /**
     * Completion callback for loadItemList, which calls one of these on its worker thread.
     */
    private interface ItemListListener {
        void onItemListLoaded();
        void onItemListLoadFailure();
    }
}
