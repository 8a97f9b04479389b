/*
 * Supplies the view for one popup entry, requested each time the popup rebuilds.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface OverflowItem {
	View getView(Context context, ViewGroup viewGroup, OverflowPopup overflowPopup);
}
