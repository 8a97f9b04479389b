/*
 * Shows a yes/no alert dialog and reports which button was pressed through a callback. The two
 * short confirm methods fill in the shared yes and no labels and delegate to the full versions.
 * The full versions differ only in taking the title and message as resource ids or as strings.
 * Each button handler dismisses the dialog and then passes ok or no to the listener.
 */
package com.fenlerel.msgs.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlerel.msgs.common.R;

public class ConfirmUtil {
    private Context context;

    public ConfirmUtil(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void confirm(int title, int message, ConfirmListener listener) {
        confirm(title, message, R.string.common_yes, R.string.common_no, listener);
    }

    public void confirm(String title, String message, ConfirmListener listener) {
        confirm(title, message, R.string.common_yes, R.string.common_no, listener);
    }

    public void confirm(int title, int message, int yes, int no, final ConfirmListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog can be closed without a button, for example with back, and then the listener
        // is not called, so callers only ever get ok or no from the buttons.
        dialog.setCancelable(true);
        dialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.dismiss();
                listener.onResult(ConfirmDialogResult.ok);
            }
        });
        dialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.dismiss();
                listener.onResult(ConfirmDialogResult.no);
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    public void confirm(String title, String message, int yes, int no, final ConfirmListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.dismiss();
                listener.onResult(ConfirmDialogResult.ok);
            }
        });
        dialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.dismiss();
                listener.onResult(ConfirmDialogResult.no);
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * Called once per button press, so the listener must be non-null by the time a button is
     * pressed.
     */
    public interface ConfirmListener {
        void onResult(ConfirmDialogResult result);
    }

    /**
     * ok marks the positive button and no marks the negative one.
     */
    public enum ConfirmDialogResult {
        ok, no
    }

}
