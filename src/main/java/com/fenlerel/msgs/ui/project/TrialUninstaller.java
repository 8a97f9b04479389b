/*
 * Offers, once per instance, to uninstall a separately installed trial package when the app runs
 * as the full package. show() runs the onover callback at once if the offer was already made, the
 * app is not the full package, the user turned the offer off, or the trial is not installed.
 * Otherwise it shows a dialog whose uninstall, cancel and back-cancel paths run onover.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenlerel.msgs.R;

public class TrialUninstaller {

	public static final String TRIAL_PACKAGE_NAME = "com.fenlerel.msgsreg";
	public static final String FULL_PACKAGE_NAME = "com.fenlerel.msgs";
	/**
	 * Read with a default of true; the dialog's checkbox stores false to turn the offer off.
	 */
	public static final String PREFKEY_SHOW_TRIAL_UNINSTALL_MSG = "PREFKEY_SHOW_TRIAL_UNINSTALL_MSG";
	private Context context;
	/**
	 * Set after the dialog is shown, so later calls on this instance skip straight to onover.
	 */
	private boolean shown;

	public TrialUninstaller(Context context) {
		this.context = context;
	}

	public void show(final Runnable onover) {
		if (shown) {
			onover.run();
			return;
		}

		// only the full version offers to uninstall the trial
		if (!context.getPackageName().equalsIgnoreCase(FULL_PACKAGE_NAME)) {
			onover.run();
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean pref = preferences.getBoolean(PREFKEY_SHOW_TRIAL_UNINSTALL_MSG, true);
		if (!pref) {
			onover.run();
			return;
		}

		boolean isTrialInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// which leaves the flag false.
			context.getPackageManager().getApplicationInfo(TRIAL_PACKAGE_NAME, 0);
			isTrialInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {}
		if (!isTrialInstalled) {
			onover.run();
			return;
		}

		AlertDialog.Builder popupMsg = new AlertDialog.Builder(context);
		popupMsg.setTitle(context.getString(R.string.trial_uninstall_title));
		View popupLayout = View.inflate(context, R.layout.dlg_uninstall_trial, null);
		popupMsg.setView(popupLayout);

		String[] checkboxItems = { context.getResources().getString(R.string.trial_uninstall_dontshow_checkbox) };
		boolean [] checkedItems = { false };
		// The single checkbox at index 0 saves the opt-out with commit and closes the dialog at
		// once.
		popupMsg.setMultiChoiceItems(checkboxItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
				int index = which;
				switch (index) {
					case 0:
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
						editor.putBoolean(PREFKEY_SHOW_TRIAL_UNINSTALL_MSG, false);
						editor.commit();
						break;
					default:
						break;
				}
				dialogInterface.dismiss();
			}
		});

		popupMsg.setPositiveButton(context.getString(R.string.trial_uninstall_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// ACTION_DELETE with a package URI asks the system to open its uninstall prompt
				// for the trial package.
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", TRIAL_PACKAGE_NAME, null));
				context.startActivity(intent);
				dialog.dismiss();
				onover.run();
			}
		});
		popupMsg.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int id) {
				onover.run();
			}
		});
		popupMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				onover.run();
			}
		});
		popupMsg.show();

		shown = true;
	}

}
