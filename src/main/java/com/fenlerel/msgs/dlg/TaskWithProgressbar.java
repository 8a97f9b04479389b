/*
 * Runs subclass work on a background thread while a horizontal progress dialog shows a percentage.
 * start executes the single AsyncTask made in the constructor, so each instance can be started
 * only once. preExecute runs on the UI thread before the dialog opens. executeTask runs in the
 * background and reports through the ProgressListener it receives. postExecute runs on the UI
 * thread after the dialog is dismissed.
 */
package com.fenlerel.msgs.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenlerel.msgs.common.R;

public abstract class TaskWithProgressbar {
    private Context context;
    private ProgressTask progressTask;
    private int message;
    private boolean hasCancelButton;

    protected TaskWithProgressbar(Context context) {
        this(context, R.string.common_please_wait);
    }

    protected TaskWithProgressbar(Context context, int msg) {
        this(context, msg, false);
    }

    /**
     * isCancelable decides whether the dialog gets a Cancel button; the back key can cancel the
     * dialog either way.
     */
    protected TaskWithProgressbar(Context context, int msg, boolean isCancelable) {
        this.context = context;
        message = msg;
        progressTask = new ProgressTask();
        hasCancelButton = isCancelable;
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

    protected abstract void postExecute();

    protected abstract void preExecute();

    protected class ProgressTask extends AsyncTask {
        private ProgressDialog dialog;
        private int steps;
        private int total = 1;

        @Override
        protected void onPreExecute() {
            preExecute();
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(getContext().getString(message));
            // Cancelling with back, or with the optional Cancel button, calls cancel(true).
            // AsyncTask then calls onCancelled instead of onPostExecute, so postExecute does not
            // run.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProgressTask.this.cancel(true);
                }
            });
            if (hasCancelButton) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressTask.this.cancel(true);
                    }
                });
            }
            dialog.show();
        }

        @Override
        protected Void doInBackground(Object... params) {
            executeTask(new ProgressListener() {
                @Override
                public void push(int step, int total) {
                    // Step and total are stored on the task for onProgressUpdate, which
                    // publishProgress triggers on the UI thread.
                    ProgressTask.this.steps = step;
                    ProgressTask.this.total = total;
                    publishProgress();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            dialog.dismiss();
            postExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // This is an integer percentage: step 3 of total 8 gives 300 / 8 = 37.
            dialog.setProgress(steps * 100 / total);
        }
    }
}
