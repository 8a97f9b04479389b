/*
 * Resolves the editor's ProjectContext from saved state and the launching intent while a
 * non-cancelable spinner shows. It then starts a background update check that keeps the weekly
 * gate and the enabled preference. A found update is shown as a dialog posted to the UI thread; no
 * update produces no UI. If resolving throws, the error is kept and postExecute shows an error
 * dialog whose retry action opens the new project dialog instead of retrying.
 */
package com.fenlerel.msgs.ui.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.exceptions.ErrorManager;
import com.fenlerel.msgs.exceptions.ErrorReport;
import com.fenlerel.msgs.ui.main.ProjectContextResolver;
import com.fenlerel.msgs.ui.project.NewProjectDialog;
import com.fenlerel.msgs.utils.MsgsLogger;

public class ResolveContextTask extends TaskWithSpinner {

	public static final MsgsLogger logger = MsgsLogger.get(ResolveContextTask.class);
	
	protected ProjectContextListener listener;
	private Throwable error;
	private Activity activity;
	private Bundle state;

	public ResolveContextTask(Activity activity, ProjectContextListener listener, Bundle state) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.state = state;
		setCancelable(false);
	}
	
	@Override
	protected void preExecute() {}
	
	@Override
	protected void executeTask() {
		try {
			// If resolve throws, control jumps to the catch and the update check below is never
			// started.
			new ProjectContextResolver(activity).
			resolve(state, activity.getIntent(), listener);
			CheckForUpdatesTask.CheckForUpdatesListener updateListener = new CheckForUpdatesTask.CheckForUpdatesListener() {
				@Override
				public void foundUpdate(final String version) {
					// foundUpdate is called on the update thread, so the dialog is built through
					// runOnUiThread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle(getContext().getString(R.string.update_found) + " " + version);
							
							builder.setPositiveButton(getContext().getString(R.string.ok_update),
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String appPackageName = getContext().getPackageName();
									try {
										// Opens the store app through the market URI first and
										// falls back to the web listing when no activity handles
										// it.
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse("market://details?id="
														+ appPackageName)));
									} catch (ActivityNotFoundException anfe) {
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
												.parse("http://play.google.com/store/apps/details?id="
												+ appPackageName)));
									}
									dialog.dismiss();
								}
								
							});
							
							builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							builder.show();
						}
					});
				}
				
				@Override
				public void didntFindUpdate() {
				}
			}; 
			// Passing false keeps the weekly gate and the enabled preference in force.
			new CheckForUpdatesTask(getContext()).start(updateListener, false);
		} catch (Throwable t) {
			logger.error(t);
			error = t;
		}
	}
	
	@Override
	protected void postExecute() {
		if(error != null) {
			
			// here, ProjectContext is not resolved, so retry is not an option
			// it is to simply ask for a new photo project 
			
			final Runnable retryTask = new Runnable() {
				@Override
				public void run() {
					// The last argument finishes the activity whenever NewProjectDialog runs that
					// Runnable.
					NewProjectDialog.showNewProjectDialog(activity, listener, new Runnable() {

						@Override
						public void run() {
							activity.finish();
						}
					});
				}
			};
			
			ErrorManager.showErrorDialog(activity, new ErrorReport(true, error), retryTask);
		}
	}

}
