package com.fenlerel.msgs.exceptions;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by ErrorManager in a fresh task after a crash: shows the error dialog for the report
 * passed as the EXTRA_REPORT extra, where the user picks the artifacts to send, and closes with
 * the dialog.
 */
public class ErrorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra must hold an ErrorReport; any other Serializable makes the cast throw.
		ErrorReport report = getIntent() == null ? null
				: (ErrorReport) getIntent().getSerializableExtra(ErrorManager.EXTRA_REPORT);
		// Without a report there is nothing to show.
		if (report == null) {
			finish();
			return;
		}
		ErrorManager.showErrorDialog(this, report, true);
	}
}
