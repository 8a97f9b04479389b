/*
 * Tool-permission checker that grants every request by running onOK immediately and never invoking
 * onCancel.
 */
package com.fenlerel.msgs.ui.editor.checker;

import android.content.Context;

import com.fenlerel.msgs.editor.AllowToolChecker;

public class RasterizeChecker implements AllowToolChecker {
	private Context context;

	public RasterizeChecker(Context context) {
		this.context = context;
	}

	@Override
	public void allow(Runnable onOK, Runnable onCancel) {
		onOK.run();
	}
}
