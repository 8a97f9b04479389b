/*
 * Keeps one shared, non-cancelable please-wait AlertDialog in static fields. show builds it on
 * first use with the given context and then shows it. hide posts a hide to the Handler created
 * alongside it. dismiss closes it and clears the field, so the next show builds a new dialog.
 */
package com.fenlerel.msgs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.utils.MsgsLogger;

public class PleaseWaitDlg {
    public static final MsgsLogger logger = MsgsLogger.get(PleaseWaitDlg.class);
    private static AlertDialog alertDialog;
    private static Handler handler;

    public static void show(Context ctx) {
        // The context from the first show is kept until dismiss; later calls reuse the same
        // dialog.
        if (alertDialog == null) {
            // A no-argument Handler binds to the Looper of the thread calling show, so hide can be
            // called from other threads and still runs there.
            handler = new Handler();
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false);
            builder.setMessage(R.string.common_please_wait);

            alertDialog = builder.create();
        }

        alertDialog.show();
    }

    public static void hide() {
        if (alertDialog != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because dismiss may clear the field before the posted runnable
                    // runs.
                    if (alertDialog != null) {
                        alertDialog.hide();
                    }
                }
            });
        }
    }

    public static void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
