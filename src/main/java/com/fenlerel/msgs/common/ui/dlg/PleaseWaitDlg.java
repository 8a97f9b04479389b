/*
 * Shows one shared, non-cancelable "please wait" dialog held in static fields, so every caller in
 * the process sees the same instance. The first show builds it with the given context and later
 * shows reuse it until dismiss drops it. hide keeps the instance for reuse and runs on the handler
 * made at build time. dismiss clears the field, so the next show builds a new dialog from its own
 * context.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.utils.MsgsLogger;

public class PleaseWaitDlg {
    public static final MsgsLogger logger = MsgsLogger.get(PleaseWaitDlg.class);

    private static AlertDialog alertDialog;

    private static Handler handler;

    public static void show(Context context) {
        if (alertDialog == null) {
            // Handler() binds to the looper of the thread calling show, so hide always hides on
            // that thread.
            handler = new Handler();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(R.string.common_please_wait);
            alertDialog = builder.create();
        }
        alertDialog.show();
    }

    public static void hide() {
        if ((alertDialog != null) && (handler != null)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog != null) {
                        alertDialog.hide();
                    }
                }
            });
        }
    }

    public static void dismiss() {
        if (alertDialog != null) {
            // Only dismiss nulls the field; after it, hide does nothing until show is called
            // again.
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

}
