/*
 * Asks whether to return content to the app that started this activity, and reports the answer
 * through Listener as an activity result code with an optional file. OK runs an Exporter and
 * passes RESULT_OK with the file it reports. No passes RESULT_CANCELED with no file, and Cancel
 * only closes the dialog. The dialog is built once in the constructor and shown by show().
 * shoudReturnContent decides from the intent's action whether this dialog applies.
 */
package com.fenlerel.msgs.ui.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenlerel.msgs.R;

import java.io.File;

public class ReturnContentDlg {
	private AlertDialog alertDialog;
	private Listener listener;
	private Context context;

	public ReturnContentDlg(Context context, Listener listener) {
		this.listener = listener;
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.return_content_dlg_title));
		builder.setMessage(context.getString(R.string.return_content_dlg_message));
		builder.setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onReturnResult();
			}
		});
		builder.setNegativeButton(context.getString(R.string.common_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onReturnWithNoResult();
			}
		});
		// No callback runs, so Cancel leaves the caller waiting for another choice.
		builder.setNeutralButton(context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog = builder.create();
	}

	public static interface Listener {
		public void onFinishWithFileResult(int result, File file);
	}

	private void onReturnWithNoResult() {
		listener.onFinishWithFileResult(Activity.RESULT_CANCELED, null);
	}

	private void onReturnResult() {
		// The listener receives RESULT_OK only from the exporter's onExport callback, with the
		// file the exporter passes.
		Exporter exporter = new Exporter(context, true, new ExportProgressDlg.Listener() {

			@Override
			public void onExport(File result) {
				listener.onFinishWithFileResult(Activity.RESULT_OK, result);
			}
		});
		exporter.export();
	}

	public void show() {
		alertDialog.show();
	}

	/**
	 * Returns true only for GET_CONTENT or EDIT; an intent without an action returns false before
	 * any comparison.
	 */
	public static boolean shoudReturnContent(Intent intent) {
		return intent.getAction() != null
				&& (intent.getAction().equals(Intent.ACTION_GET_CONTENT) || intent.getAction().equals(
						Intent.ACTION_EDIT));
	}
}
