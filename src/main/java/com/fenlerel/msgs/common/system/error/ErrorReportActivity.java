/*
 * Shows an error report dialog for a throwable and an optional file that ErrorReportHandler passes
 * in as extras after a crash. The activity closes itself when the dialog is dismissed, or at once
 * when the intent has no extras.
 */
package com.fenlerel.msgs.common.system.error;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class ErrorReportActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();

			Throwable t = (Throwable) extras.getSerializable(ErrorReportHandler.EXTRA_THROWABLE);
			File file = null;

			if (extras.containsKey(ErrorReportHandler.EXTRA_DATA)) {
				Uri uri = (Uri) extras.getParcelable(ErrorReportHandler.EXTRA_DATA);
				// Only the Uri's path is used, so a file Uri is expected, like the one
				// ErrorReportHandler builds with Uri.fromFile.
				if (uri != null)
					file = new File(uri.getPath());
			}

			new ErrorReportDialog(ErrorReportActivity.this, t, file, new ErrorReportDialog.OnDialogDismissListener() {
				@Override
				public void onDimsiss() {
					finish();
				}
			}).show();
		} else {
			finish();
		}
	}
}
