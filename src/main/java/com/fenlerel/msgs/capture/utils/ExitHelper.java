/*
 * Intercepts only the first back press with a tap-to-exit toast, so the caller's own back handling
 * runs on later presses.
 */
package com.fenlerel.msgs.capture.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.msgs.camera.R;

public class ExitHelper {

	private boolean			exitConfirm	= true;
	private Context			context;

	public ExitHelper(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @return true if onbackbutton event was consumed
	 */
	public boolean onBackButton() {
		boolean consumed = false;
		if (exitConfirm) {// exit
			// Never set back to true, so every later call returns false.
			exitConfirm = false;
			consumed = true;
			Toast.makeText(context, R.string.exit_helper_tap_to_exit, Toast.LENGTH_SHORT).show();
		}
		return consumed;
	}

}
