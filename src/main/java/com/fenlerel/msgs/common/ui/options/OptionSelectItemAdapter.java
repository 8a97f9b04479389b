/*
 * Index-based item source giving a count, plus a title, drawable and selection state for each
 * item, with a setter for the selection.
 */
package com.fenlerel.msgs.common.ui.options;

import android.graphics.drawable.Drawable;

public interface OptionSelectItemAdapter {
    public int getCount();

    public String getTitle(int index);

    public boolean isItemSelected(int index);

    public Drawable getDrawable(int index);

    void setItemSelected(int selectedItem);
}
