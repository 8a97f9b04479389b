/*
 * Index-based source of item views, titles, icons, enabled flags and the selected position for
 * option lists.
 */
package com.fenlerel.msgs.common.ui.options;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface OptionListAdapter {

	int getCount();

	View buildView(int pos);

	String getTitle(int pos);

	int getSelectedItem();

	void setSelectedItem(int pos);

	Drawable getDrawable(int idx);

	boolean isEnabled(int idx);

}
