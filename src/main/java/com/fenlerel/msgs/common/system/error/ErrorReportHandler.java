/*
 * Catches uncaught exceptions and routes them by type. A NonFatalException is shown in an in-app
 * report dialog on the thread that built the handler, and the process keeps running. Any other
 * throwable sets a crash mark in the default shared preferences, starts ErrorReportActivity in a
 * new task with the throwable and the optional data file, and kills the process. The static
 * crash-mark methods let other code check for, and clear, the mark left by an earlier crash.
 */
package com.fenlerel.msgs.common.system.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fenlerel.msgs.common.R;

import java.io.File;

public class ErrorReportHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	/**
	 * Optional file or directory handed to the report as an attachment; may be null.
	 */
	private File data;
	private Handler handler;

	public static final String EXTRA_THROWABLE = "EXTRA_THROWABLE";
	public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String CRASH_MARK = "CRASH_MARK";

    public ErrorReportHandler(Context context) {
		this(context, null);
	}

	public ErrorReportHandler(Context context, File data) {
		this.context = context;
		this.data = data;
        // The no-argument Handler binds to the looper of the constructing thread, so the handler
        // must be built on a thread with a looper, such as the main thread; the dialogs posted
        // from uncaughtException run there.
        this.handler = new Handler();
	}

	public Context getContext() {
		return context;
	}

	public File getData() {
		return data;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(getClass().getSimpleName(), ex.getMessage(), ex);

		if (ex instanceof NonFatalException) {
			// The wrapped cause is reported when present, so the dialog shows the real error and
			// not the wrapper. It is shown through the handler, as the failing thread may have no
			// looper.
			final Throwable shown = ex.getCause() != null ? ex.getCause() : ex;
			handler.post(new Runnable() {
				@Override
				public void run() {
					showErrorDialog(shown, data);
				}
			});
		} else {
            // commit() writes synchronously, so the mark is stored before the process is killed
            // two lines later.
            saveCrashRecord(getContext());
			startErrorActivity(ex);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private void startErrorActivity(Throwable ex) {
        try {
            Intent intent = new Intent(context, ErrorReportActivity.class);
            intent.putExtra(EXTRA_THROWABLE, ex);

            if (data != null)
                intent.putExtra(EXTRA_DATA, Uri.fromFile(data));

            // Needed because the context may not be an Activity, and the crashing process is about
            // to end.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        } catch (Throwable throwable) {
            // Failures are only logged, so uncaughtException still goes on to kill the process.
            Log.e(getClass().getSimpleName(), throwable.getMessage(), throwable);
        }
	}

	public void showErrorDialog(Throwable t, File data) {
		// The Close button's onFinish casts the context to Activity, so this path expects the
		// handler's context to be an Activity.
		new ErrorReportDialog(context, t, data, new ErrorReportDialog.CloseListener() {
						
			@Override
			public void onDimsiss() {
				Toast.makeText(getContext(), R.string.error_report_sent_thanks, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				((Activity)getContext()).finish();
			}

		}).show();
	}

    public static boolean hasCrashRecord(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the key's presence counts; the stored timestamp is not read here.
        return sharedPreferences.contains(CRASH_MARK);
    }

    public static void clearCrashRecord(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(CRASH_MARK).commit();
    }

    public static void saveCrashRecord(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(CRASH_MARK, System.currentTimeMillis()).commit();
    }
}
