/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * PurchasingService: a store that answers unpaid, without reaching any server. Each request
 * returns its RequestId at once; the response goes to the registered listener later, posted on
 * the main looper. User data: a local user of this process (random id, marketplace from the
 * default locale). Product data: every SKU unavailable. Purchase: FAILED (nothing is paid);
 * INVALID_SKU for an empty SKU. Purchase updates: no receipts.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    private static final String USER_ID = UUID.randomUUID().toString();


    private static PurchasingListener listener;
    private static Handler handler;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        if (purchasingListener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        listener = purchasingListener;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final UserData user = new UserData(USER_ID, Locale.getDefault().getCountry());
        deliver(new Delivery() {
            @Override
            public void to(PurchasingListener l) {
                l.onUserDataResponse(new UserDataResponse(requestId,
                        UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        if (skus == null || skus.isEmpty()) {
            throw new IllegalArgumentException("no SKUs");
        }
        final RequestId requestId = new RequestId();
        final Set<String> unavailable = new HashSet<String>(skus);
        deliver(new Delivery() {
            @Override
            public void to(PurchasingListener l) {
                l.onProductDataResponse(new ProductDataResponse(requestId,
                        ProductDataResponse.RequestStatus.SUCCESSFUL,
                        Collections.<String, Product>emptyMap(), unavailable));
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchaseResponse.RequestStatus status;
        // Any non-blank SKU fails here, while Amazon's store would show its purchase flow.
        if (sku == null || sku.trim().isEmpty()) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        deliver(new Delivery() {
            @Override
            public void to(PurchasingListener l) {
                l.onPurchaseResponse(new PurchaseResponse(requestId, status, null));
            }
        });
        return requestId;
    }

    /** Nothing was ever bought: one response with no receipts; reset changes nothing. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        // The reset flag is ignored here; in Amazon's API true asks for every receipt rather than
        // only those since the last call.
        final RequestId requestId = new RequestId();
        final List<Receipt> receipts = new ArrayList<Receipt>();
        deliver(new Delivery() {
            @Override
            public void to(PurchasingListener l) {
                l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false));
            }
        });
        return requestId;
    }

    private interface Delivery {
        void to(PurchasingListener l);
    }

    private static synchronized void deliver(final Delivery delivery) {
        if (listener == null) {
            throw new IllegalStateException("registerListener must be called first");
        }
        final PurchasingListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delivery.to(target);
            }
        });
    }
}
