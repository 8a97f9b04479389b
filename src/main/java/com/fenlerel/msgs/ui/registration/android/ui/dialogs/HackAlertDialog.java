/*
 * Builds AlertDialog.Builder objects that carry the theme of a default AlertDialog. The theme id
 * comes from a throwaway dialog whose context is asked for it by reflection, and it is applied
 * only on API level 11 and above, where the two-argument Builder constructor exists.
 */
package com.fenlerel.msgs.ui.registration.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.fenlerel.msgs.ui.registration.android.ui.VersionCompatibilityUtils;

import java.lang.reflect.Method;

public class HackAlertDialog extends AlertDialog {

	protected HackAlertDialog(Context context) {
		super(context);
	}

	// Reads the theme resource id of a default dialog's context via reflection; 0 if unavailable
	public static int getTheme(Context context) {
		int r = 0;
		try {
			HackAlertDialog hackAlertDialog = new HackAlertDialog(context);
			Context hackContext = hackAlertDialog.getContext();
			// getMethod finds only public methods; if the context class has none by this name, or
			// the result cast fails, the catch leaves r at 0.
			Method mThemeId = hackContext.getClass().getMethod("getThemeResId");
			r = (Integer) mThemeId.invoke(hackContext);
		} catch (Throwable t) {
		}
		return r;
	}

	public static AlertDialog.Builder createBuilder(Context context) {
		if (VersionCompatibilityUtils.getAPILevel() >= 11)
			return new AlertDialog.Builder(context, getTheme(context));
		else
			return new AlertDialog.Builder(context);
	}
}
