/*
 * Runs subclass work on an AsyncTask behind a horizontal progress dialog. The order is preExecute
 * and dialog setup on the UI thread, then executeTask in the background, then dismiss and
 * postExecute back on the UI thread. The work reports progress through a ProgressListener, whose
 * step and total become a percentage on the bar.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenlerel.msgs.common.R;

public abstract class TaskWithProgressbar {
    private Context context;
    private int message;
    private ProgressTask progressTask;
    private boolean hasCancelButton;

    protected TaskWithProgressbar(Context context) {
        this(context, R.string.common_please_wait);
    }

    protected TaskWithProgressbar(Context context, int msg) {
        this(context, msg, false);
    }

    /**
     * isCancelable only adds a Cancel button; the back key can cancel the dialog either way.
     */
    protected TaskWithProgressbar(Context context, int msg, boolean isCancelable) {
        this.context = context;
        this.message = msg;
        // The task is built once per object, and an AsyncTask may be executed only once, so start
        // may be called only once per instance.
        progressTask = new ProgressTask();
        this.hasCancelButton = isCancelable;
    }

    public Context getContext() {
        return context;
    }

    public void start() {
        progressTask.execute();
    }

    protected ProgressTask getProgressTask() {
        return progressTask;
    }

    protected abstract void executeTask(ProgressListener listener);

    protected abstract void preExecute();

    protected abstract void postExecute();

    protected class ProgressTask extends AsyncTask {
        private int steps;
        private int outuof = 1;
        private ProgressDialog dialog;

        protected void onPreExecute() {
            preExecute();
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(getContext().getString(message));
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
            // onPostExecute, so postExecute does not run.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            if (hasCancelButton) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(true);
                    }
                });
            }
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            TaskWithProgressbar.this.executeTask(new ProgressListener() {
                @Override
                public void push(int s, int m) {
                    // Written on the background thread and read in onProgressUpdate on the UI
                    // thread; publishProgress carries no values.
                    steps = s;
                    outuof = m;
                    publishProgress();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            dialog.dismiss();
            TaskWithProgressbar.this.postExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Multiplies first so integer division keeps precision; push(3, 12) gives 300 / 12 =
            // 25. A total of zero is not allowed.
            dialog.setProgress(100 * steps / outuof);
        }
    }
}
