/*
 * Offers the three print resolutions in dots per inch; each title formats its dpi number into one
 * shared string resource.
 */
package com.fenlerel.msgs.size;

import android.content.Context;

import com.fenlerel.msgs.common.R;

public enum Resolution implements Resourceable {
	dpi72(72),
	dpi150(150),
	dpi300(300);
	
	private int dpi;
	
	private Resolution(int dpi) {
		this.dpi = dpi;
	}
	
	public int getDpi() {
		return dpi;
	}

	@Override
	public String getTitle(Context ctx) {
		return String.format(ctx.getString(R.string.dlg_new_project_dpi), dpi);
	}
}
