/*
 * Stand-in for the Samsung In-App Purchase library (com.sec.android.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * SamsungIapHelper: one helper per process. startPayment cannot take a payment (there is no
 * Samsung IAP service to talk to): it answers the listener, posted on the main looper, with an
 * error and no PurchaseVo. Nothing is ever bought through it.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;

public class SamsungIapHelper {

    private static final int ERROR_SERVICE_UNAVAILABLE = -1000;
    private static final int ERROR_BAD_ARGUMENT = -1001;

    private static SamsungIapHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode;

    private SamsungIapHelper(int mode) {
        this.mode = mode;
    }

    public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new SamsungIapHelper(mode);
        } else {
            instance.mode = mode;
        }
        return instance;
    }

    public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog,
            final OnPaymentListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        final ErrorVo error = new ErrorVo();
        if (itemGroupId == null || itemGroupId.isEmpty() || itemId == null || itemId.isEmpty()) {
            error.setError(ERROR_BAD_ARGUMENT, "Item group id and item id are required");
        } else {
            error.setError(ERROR_SERVICE_UNAVAILABLE,
                    "Samsung IAP service is not available (mode " + mode + "): " + itemId + " not bought");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(error, null);
            }
        });
    }
}
