package com.fenlerel.msgs.ui.toolbars.toolbar.gestures;

import android.content.Context;

public interface ListenerTap {
	
	/**
	 * Handles a simple tap on the object.
	 */
	public void onBtnClick(Context context);

}
