/*
 * Runs the redeem-code flow: a text input dialog accepts only strings that SerialNumberNew.isCode
 * approves, and a submitted code is checked by a CheckLicenseWorker using the device id from the
 * shared serial-number instance. A cancelable progress dialog is shown while the check runs, and
 * cancelling it cancels the worker. Results are handled on the UI thread: an accepted code is
 * stored as registered, the input dialog closes and the unlock manager hears that the billing
 * status changed, while used or wrong codes and errors are shown as messages.
 */
package com.fenlerel.msgs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.dlg.TextInputDialog;
import com.fenlerel.msgs.common.ui.dlg.TextInputDialogWithValidation;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.utils.registration.CheckLicenseWorker;
import com.fenlerel.msgs.utils.registration.SerialNumberNew;
import com.fenlerel.msgs.utils.registration.UnlockManager;

public class DlgRedeemCode implements DialogInterface.OnCancelListener, TextInputDialog.TextInputValidator, TextInputDialog.OnInputListener {
    private ProgressDialog progress;
    private CheckLicenseWorker checkLicenseWorker;
    private Activity context;
    private SerialNumberNew serialNumber;
    private UnlockManager unlockManager;
    private TextInputDialogWithValidation dialog;

    public DlgRedeemCode(Activity context, UnlockManager unlockManager) {
        this.context = context;
        // This object acts as both the validator and the input listener for the dialog.
        dialog = new TextInputDialogWithValidation(context, 0, this, this, R.string.dlg_gopro_redeem, 0, "");
        dialog.setMaxLength(13);
        serialNumber = createSN(context);
        this.unlockManager = unlockManager;
    }

    public Activity getContext() {
        return context;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the progress dialog's cancel is acted on; clearing these fields marks that no check
        // is running.
        if (dialog == progress && checkLicenseWorker != null) {
            checkLicenseWorker.cancel();
            checkLicenseWorker = null;
            progress = null;
        }
    }

    private void checkCode(String code) {
        // Without a connection an error is shown, the input dialog stays open and no worker is
        // created.
        if (!haveNetworkConnection(getContext())) {
            ViewUtils.showError(getContext(), R.string.remove_ads_err_no_internet);
        } else {
            String deviceId = serialNumber.getDeviceId();
            checkLicenseWorker = new CheckLicenseWorker(getContext(), new CheckCodeListener(code), code, deviceId);
            CharSequence title = getContext().getString(R.string.remove_ads_title);
            CharSequence msg = getContext().getString(R.string.remove_ads_activation_check_message);
            // Indeterminate and cancelable, with this object as the cancel listener so onCancel
            // can stop the worker.
            progress = ProgressDialog.show(getContext(), title, msg, true, true, this);
            checkLicenseWorker.start();
        }
    }

    /**
     * Keeps the submitted code so it can be saved as registered if the check accepts it.
     */
    private class CheckCodeListener implements CheckLicenseWorker.CheckLicenseListener {
        private final String code;

        CheckCodeListener(String code) {
            this.code = code;
        }

        @Override
        public void licenseChecked(final int validResult) {
            // The worker may call back from another thread, so all dialog and field changes are
            // moved to the UI thread.
            getOwnerActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progress.dismiss();
                    progress = null;
                    checkLicenseWorker = null;
                    // 0 is handled as valid, 2 shows the used-key message, and any other value
                    // shows the wrong-key message.
                    if (validResult == 0) {
                        serialNumber.setRegistered(code);
                        dialog.dismiss();
                        unlockManager.onBillingStatusChanged();
                    } else if (validResult == 2) {
                        showUsedKeyMsg();
                    } else {
                        showWrongKeyMsg();
                    }
                }
            });
        }

        @Override
        public void licenseCheckError(final Throwable t) {
            getOwnerActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progress.dismiss();
                    progress = null;
                    checkLicenseWorker = null;
                    ViewUtils.showError(getContext(), t);
                }
            });
        }
    }

    protected void showWrongKeyMsg() {
        ViewUtils.showError(getOwnerActivity(), R.string.remove_ads_err_no_valid_license);
    }

    protected void showUsedKeyMsg() {
        ViewUtils.showError(getOwnerActivity(), R.string.remove_ads_err_no_more_license);
    }

    /**
     * Synchronized so concurrent first calls initialise the shared instance only once; later calls
     * return the existing instance and ignore the context.
     */
    public static synchronized SerialNumberNew createSN(Context context) {
        SerialNumberNew result = SerialNumberNew.getInstance();
        if (result == null) {
            SerialNumberNew.init(context, 0, (short) 1176, (short) 0, (short) 4);
            result = SerialNumberNew.getInstance();
        }
        return result;
    }

    /**
     * Returns true only when an active network reports connected; if the query itself throws, it
     * logs the error and returns true so the check is still attempted.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean result;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable t) {
            Log.e(DlgRedeemCode.class.getName(), "error", t);
            result = true;
        }
        return result;
    }

    /**
     * Gates the dialog's input: only text that SerialNumberNew.isCode accepts can be submitted on
     * to onTextInput.
     */
    @Override
    public boolean canAcceptText(int cmdId, String text) {
        return SerialNumberNew.isCode(text);
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public void onTextInput(int cmdId, String text) {
        checkCode(text);
    }

    @Override
    public void textInputCanceled(int cmdId) {
    }

    @Override
    public void onNeutralButton(int cmdId) {
    }

    private Activity getOwnerActivity() {
        return context;
    }
}
