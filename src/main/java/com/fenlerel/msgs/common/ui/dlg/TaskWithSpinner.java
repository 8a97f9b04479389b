/*
 * Runs subclass work on an AsyncTask behind an indeterminate spinner dialog. preExecute and dialog
 * setup run on the UI thread, executeTask in the background, then the dialog is dismissed and
 * postExecute runs on the UI thread. A NonFatalException from the work is held and rethrown on the
 * UI thread. The static run helpers wrap a Runnable so callers need no subclass.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.utils.MsgsLogger;

public abstract class TaskWithSpinner {
    private Context context;
    private int message;
    public static final MsgsLogger logger = MsgsLogger.get(TaskWithSpinner.class);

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
     * Read in onPreExecute, so it must be set before start to have any effect.
     */
    private boolean cancelable = true;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    protected void preExecute() {
    }

    protected void postExecute() {

    }

    public Context getContext() {
        return context;
    }

    protected abstract void executeTask();

    private class ProgressTask extends AsyncTask {
        private ProgressDialog dialog;
        private NonFatalException error;

        protected void onPreExecute() {
            preExecute();
            dialog = new ProgressDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getContext().getString(message));
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                executeTask();
            } catch (NonFatalException throwable) {
                this.error = throwable;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (error != null) {
                // Rethrown on the UI thread before the dialog is dismissed and before postExecute
                // runs.
                throw error;
            }
            try {
                // A cancelable dialog may already have been closed by the user while the work ran.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                // ignore any errors on dismiss
                logger.error(t);
            }
            postExecute();
        }
    }

    /**
     * Nothing runs on the UI thread after the runnable finishes.
     */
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

    /**
     * run executes on the background thread and postrun afterwards on the UI thread.
     */
    public interface SpinnerRunnable extends Runnable {
        void postrun();
    }

    public static void run(Context context, final SpinnerRunnable runnable) {
        new TaskWithSpinner(context, R.string.common_please_wait) {
            @Override
            protected void executeTask() {
                runnable.run();
            }

            @Override
            protected void postExecute() {
                runnable.postrun();
            }
        }.start();
    }
}
