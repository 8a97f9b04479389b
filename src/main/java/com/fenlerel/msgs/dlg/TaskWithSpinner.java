/*
 * Runs subclass work on a background thread behind a spinner dialog. Each start builds a new
 * AsyncTask, so an instance can be started again, each run with its own dialog. preExecute and
 * postExecute are empty hooks that run on the UI thread around executeTask. run wraps a Runnable
 * in an anonymous subclass that uses the default please-wait message.
 */
package com.fenlerel.msgs.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.utils.MsgsLogger;

public abstract class TaskWithSpinner {
    public static final MsgsLogger logger = MsgsLogger.get(TaskWithSpinner.class);

    private Context context;
    private int message;
    private boolean cancelable = true;

    public TaskWithSpinner(Context context, int message) {
        this.context = context;
        this.message = message;
    }

    protected TaskWithSpinner(Context context) {
        this(context, R.string.common_please_wait);
    }

    public void start() {
        new ProgressTask().execute();
    }

    /**
     * This is read when the dialog is built, so it must be set before start to take effect.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    protected void preExecute() {
    }

    protected void postExecute() {

    }

    protected abstract void executeTask();

    private class ProgressTask extends AsyncTask {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            preExecute();
            dialog = new ProgressDialog(context);
            // Cancelling only closes the dialog; the background work goes on and postExecute still
            // runs.
            dialog.setCancelable(cancelable);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getContext().getString(message));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Object... params) {
            executeTask();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The isShowing check skips a dialog already closed by cancel, and any error from
            // dismiss is logged so that postExecute still runs.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable e) {
                logger.error(e);
            }
            postExecute();
        }
    }

    public Context getContext() {
        return context;
    }

    public static void run(Context context, final Runnable runnable) {
        new TaskWithSpinner(context, R.string.common_please_wait) {
            @Override
            protected void preExecute() {

            }

            @Override
            protected void executeTask() {
                runnable.run();
            }

            @Override
            protected void postExecute() {

            }
        }.start();
    }

}
