/*
 * Abstract uncaught-exception handler that records a crash timestamp in the default shared
 * preferences, builds an ErrorReport from the throwable plus artifacts supplied by a subclass,
 * starts the error screen through ErrorManager, then kills its own process. The static crash-mark
 * helpers let other code check for that record and clear it later.
 */
package com.fenlerel.msgs.exceptions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.List;

public abstract class ErrorHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_MARK = "CRASH_MARK";
    public static final MsgsLogger logger = MsgsLogger.get(ErrorHandler.class);
    private Context context;

	public Context getContext() {
		return context;
	}

	public ErrorHandler(Context context) {
		this.context = context;
	}

	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	    logger.error("error handler uncaughtException");
        logger.error(ex);
		// Uses commit, which blocks until the value is stored, because the process is killed a few
		// lines below.
		markCrashed(getContext());
		// get report
	    ErrorReport report = new ErrorReport(ex);
	    // Subclass artifacts follow the exception artifact that the report constructor adds. This
	    // runs inside the crash path, so an exception thrown here skips the error screen and the
	    // kill.
	    report.getArtifacts().addAll(buildErrorReportArtifacts(context));
	    
		try {
			// A non-Activity context makes this cast throw; the catch below logs the exception and
			// execution continues.
			Activity activity = (Activity)context;
			if (activity != null) {
				if (activity.getIntent() != null
						&& activity.getIntent().getIntExtra("cpid", -1) != -1) {
					logger.debug("killing parent activity");
				}
			}
		}
		catch (Throwable t) {
            logger.error(t);
		}

	// run error activity
		ErrorManager.showErrActivity(context, report);
		
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
	
	public abstract List<ErrorArtifact> buildErrorReportArtifacts(Context context);

    public static void clearCrashRecord(Context context) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
          p.edit().remove(CRASH_MARK).commit();
     
	}

	public static boolean hasCrashRecord(Context context) {
	
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		return p.contains(CRASH_MARK);
	}

	public static void markCrashed(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		p.edit().putLong(CRASH_MARK, System.currentTimeMillis()).commit();
	}
}
