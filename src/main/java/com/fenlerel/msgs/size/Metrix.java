/*
 * Lists the three length units the size code works in, each pairing a full label and an
 * abbreviation as string resources that are resolved through a Context only when asked for.
 */
package com.fenlerel.msgs.size;

import android.content.Context;

import com.fenlerel.msgs.common.R;

public enum Metrix implements Resourceable {
	px(R.string.metric_px, R.string.metric_px_short),
	in(R.string.metric_in, R.string.metric_in_short), 
	mm(R.string.metric_mm, R.string.metric_mm_short),;

	private int labelId;
	private int shortId;
	
	private Metrix(int labelId, int shortId) {
		this.labelId = labelId;
		this.shortId = shortId;
	}
	
	public String getShort(Context ctx) {
		return ctx.getString(shortId);
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(labelId);
	}
}
