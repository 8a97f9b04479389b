/*
 * Shows a full-screen upgrade dialog that offers the unlock purchase, stores the time it was shown
 * in shared preferences, and reports button presses to the analytics handler. The constructors
 * pick one of two back ends. With an UnlockManager, lock state, price loading and starting the
 * unlock go through that manager. Otherwise they go through static UnlockUtil calls with the
 * InAppHandler. show() must run before any click or price callback, because they all use the
 * dialog and button fields it sets. isSplashAlreadyShownToday reads the stored time back so
 * callers can limit how often the splash appears.
 */
package com.fenlerel.msgs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.analytics.AnalyticsHandler;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.iap.InAppHandler;
import com.fenlerel.msgs.iap.ItemPriceInfo;
import com.fenlerel.msgs.iap.PriceInfoCallback;
import com.fenlerel.msgs.utils.configs.TargetConfig;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;
import com.fenlerel.msgs.utils.registration.LicenseChecker;
import com.fenlerel.msgs.utils.registration.UnlockManager;
import com.fenlerel.msgs.utils.registration.UnlockUtil;

public class GoProSplash {
    public static final MsgsLogger logger = MsgsLogger.get(GoProSplash.class);
    /**
     * The preferences file name and key are shared by markShownNow, which writes the time, and
     * isSplashAlreadyShownToday, which reads it.
     */
    private static final String PREFERENCESNAME = GoProSplash.class.getSimpleName();
    private static final String LASTTIMESHOWN = "lasttimeshown";

    /**
     * Told when the splash is dismissed, whichever way it was closed.
     */
    public interface Listener {
        void onGoProFinished();
    }

    /**
     * Each value is passed as the event to the analytics handler, together with this class's
     * simple name.
     */
    private enum Event {
        closed, gopro, redeem
    }

    private AnalyticsHandler analyticsHandler;
    private UnlockManager unlockManager;
    private InAppHandler inAppHandler;
    private Listener listener;
    private Dialog dialog;
    private View goProButton;
    private Activity activity;

    /**
     * This constructor leaves inAppHandler and listener null. Dismissal is then not reported, and
     * every lock, price and unlock call goes to unlockManager.
     */
    public GoProSplash(Activity activity, AnalyticsHandler analyticsHandler, UnlockManager unlockManager) {
        this.activity = activity;
        this.analyticsHandler = analyticsHandler;
        this.unlockManager = unlockManager;
    }

    /**
     * Without an UnlockManager: lock state, price and unlock go through UnlockUtil with the given
     * handler.
     */
    public GoProSplash(Activity activity, AnalyticsHandler analyticsHandler, InAppHandler inAppHandler, Listener listener) {
        this.activity = activity;
        this.analyticsHandler = analyticsHandler;
        this.inAppHandler = inAppHandler;
        this.listener = listener;
    }

    private boolean isLocked() {
        // A new LicenseChecker is created on every call when no manager is set.
        return unlockManager != null ? unlockManager.isLocked() : UnlockUtil.isLocked(activity, new LicenseChecker(), inAppHandler);
    }

    private void sendEvent(Event event) {
        analyticsHandler.sendEvent(GoProSplash.class.getSimpleName(), event);
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void show() {
        LayoutInflater dialogInflater = LayoutInflater.from(getContext());
        View dialogView = dialogInflater.inflate(R.layout.dlg_gopro, null);

        goProButton = dialogView.findViewById(R.id.ok);
        goProButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoPro();
            }
        });

        dialogView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        dialog = new Dialog(getContext(), R.style.DlgGoProDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    listener.onGoProFinished();
                }
            });
        }
        dialog.show();

        // With a manager, the no-ads note is hidden when ads are not due; without one, it is
        // hidden once the app is unlocked. INVISIBLE keeps the note's space in the layout.
        if (unlockManager != null ? !unlockManager.shouldShowAds() : !isLocked())
            dialogView.findViewById(R.id.no_ads_text).setVisibility(View.INVISIBLE);

        // hasIAP is a static check, so it applies whichever constructor was used.
        if (UnlockManager.hasIAP()) {
            goProButton.setEnabled(false);
            // R.id.ok is the same view as goProButton, so the loaded price replaces the button
            // label. The button stays disabled until a price or a failure arrives.
            loadPrice((TextView) dialogView.findViewById(R.id.ok));
        } else {
            goProButton.setEnabled(true);
            ((TextView) dialogView.findViewById(R.id.ok)).setText(R.string.dlg_gopro_button);
        }

        // The time is recorded on every show, however the dialog is later closed.
        markShownNow();

        dialogView.findViewById(R.id.dlg_gopro_do_even_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	/* empty listener so the view consumes the clicks */
            }
        });
    }

    private void markShownNow() {
        // Mode 0 equals MODE_PRIVATE, so this writes the same file that isSplashAlreadyShownToday
        // reads. apply() saves asynchronously.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFERENCESNAME, 0);
        sharedPreferences.edit().putLong(LASTTIMESHOWN, System.currentTimeMillis()).apply();
    }

    private void onGoPro() {
        sendEvent(Event.gopro);
        // Dismissing first makes the dismiss listener, if set, report onGoProFinished before the
        // purchase flow starts.
        dialog.dismiss();
        if (unlockManager != null) {
            unlockManager.startUnlock();
        } else {
            UnlockUtil.startUnlock(activity, inAppHandler);
        }
    }

    private void loadPrice(final TextView textView) {
        UnlockManager.IAPPriceInfoListener priceListener = new UnlockManager.IAPPriceInfoListener() {

            @Override
            public void onPriceInfoLoaded(final ItemPriceInfo priceInfo) {
                // If the app is already unlocked when the price arrives, the splash closes. The
                // label update below still runs. It is posted to the UI thread because the
                // callback may come from another thread.
                if (!isLocked())
                    dialog.dismiss();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(priceInfo.getPrice());
                        goProButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onPriceLoadingFailed(final PriceInfoCallback.PriceInfoErrorType failiure) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For NoAccount under google_iap, the label explains that a Google account
                        // is missing, and the button is rewired to open account setup instead of
                        // starting the purchase. Under other unlock types, NoAccount falls through
                        // to the generic buy text.
                        switch (failiure) {
                            case NoAccount:
                                if (TargetConfigManager.get().getUnlockType() == TargetConfig.UnlockType.google_iap) {
                                    textView.setText(R.string.dlg_gopro_no_google_account);
                                    goProButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (unlockManager != null) {
                                                unlockManager.startAddGoogleAccountActivity();
                                            } else {
                                                UnlockUtil.startAddGoogleAccountActivity(activity);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    break;
                                }
                                // otherwise fall through to the generic buy text
                            case NoConnection:
                            case Other:
                                textView.setText(R.string.dlg_gopro_buy);
                                break;
                        }
                        // The button is enabled in every failure case. For NoConnection and Other,
                        // it keeps the onGoPro listener set in show().
                        goProButton.setEnabled(true);
                    }
                });
            }

        };
        if (unlockManager != null) {
            unlockManager.loadCurrentIAPPriceInfo(priceListener);
        } else {
            UnlockUtil.loadCurrentIAPPriceInfo(inAppHandler, activity, priceListener);
        }
    }

    private void onCancel() {
        sendEvent(Event.closed);
        // Dismissal triggers onGoProFinished through the dismiss listener when one was given.
        dialog.dismiss();
    }

    private void showErrorDialog(int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // OK closes the alert and then the splash through onCancel, so a closed event is also
        // sent.
        builder.setPositiveButton(R.string.common_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onCancel();
            }

        });
        builder.setMessage(messageResId);
        builder.show();
    }

    public static boolean isSplashAlreadyShownToday(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFERENCESNAME, Context.MODE_PRIVATE);
        long lastTimeShownDate = sharedPreferences.getLong(LASTTIMESHOWN, 0);
        // This is a sliding 24-hour window of 86,400,000 ms, which fits in an int, not a calendar
        // day. For example, if the splash was shown at 09:00, a check at 08:59 the next day
        // returns true and a check at 09:01 returns false. If it was never shown, the stored value
        // defaults to 0, so the difference is the whole epoch time and the result is false.
        boolean isSplashShownToday = System.currentTimeMillis() - lastTimeShownDate < 1000 * 60 * 60 * 24;
        return isSplashShownToday;
    }

}
