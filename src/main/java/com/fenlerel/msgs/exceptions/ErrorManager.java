/*
 * Shows crash reports in two ways: as a separate ErrorActivity that receives the serialized
 * ErrorReport in its intent, or as an alert dialog that lists the report's artifacts as
 * checkboxes. Every dialog overload funnels into the one that takes a dismiss Runnable. Choosing
 * OK sends the selected artifacts, and each checkbox change is written straight back into the
 * matching artifact, so send sees the user's choice.
 */
package com.fenlerel.msgs.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.utils.MsgsLogger;

public class ErrorManager {
    public static final MsgsLogger logger = MsgsLogger.get(ErrorManager.class);
    public static final String EXTRA_ERROR_DIR = "report-dir";
    public static final String EXTRA_ERROR_ZIP = "report-zip";
    public static final String EXTRA_REPORT = "report"; 
	
	public static void showErrActivity(Context context,ErrorReport report){
		Intent i=new Intent(context,ErrorActivity.class);
		i.putExtra(EXTRA_REPORT, report);
		// NEW_TASK lets the activity start from a context that is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (Throwable e) {
			logger.error(e);
		}
		
	}
	
	public static void showErrorDialog(final Activity activity,final ErrorReport artifacts) {
        // No-op dismiss callback: the dialog just closes.
        showErrorDialog(activity, artifacts, new Runnable() {
                public void run() {
                }
            });
    }
    
    public static void showErrorDialog(final Activity activity,final ErrorReport artifacts,final Runnable dismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.dlg_error_title));
        // Empty listener: the dialog still closes on click, which in turn runs the dismiss
        // callback.
        builder.setNegativeButton(activity.getString(R.string.common_no),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dlg,
                                                          int which) { 
                                      } 
                                  });
        builder.setPositiveButton(activity.getString(R.string.common_ok),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dlg,
                                                          int which) { 
                                          try { 
                                              // send may throw anything; catching it keeps a
                                              // failed share from crashing the dialog's activity.
                                              artifacts.send(activity);
                                          }
                                          catch (Throwable t) {
                                              logger.error(t);
                                          }
                                      } 
                                  });

        // Labels and checked states come from arrays that are index-aligned with getArtifacts, so
        // which below indexes the same list.
        builder.setMultiChoiceItems(artifacts.getNames(activity), artifacts.getSelected(),
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(
                                                        DialogInterface dialog,
                                                        int which,
                                                        boolean isChecked) {
                                        artifacts.getArtifacts().get(which).setSelected(isChecked);
                                    }
                                });

        AlertDialog alert = builder.create();
        // Runs for OK, No and cancel alike, since every one of them dismisses the dialog.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss.run();
                }
            });
        alert.show();
    }

    public static void showErrorDialog(final Activity activity,final ErrorReport artifacts, final boolean finishOnExit) {
        showErrorDialog(activity, artifacts, new Runnable() {
                public void run() {
                    // The activity finishes only after the dialog has closed, so it stays alive
                    // while the user chooses.
                    if (finishOnExit) 
                        activity.finish();
                }
            });
    }
}
