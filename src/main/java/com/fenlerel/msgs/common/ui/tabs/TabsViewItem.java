/*
 * A tab page that builds its own title view from a layout resource, sets its text from the first
 * attribute of the Labeled styleable and centres it; TabsViewWrapper puts that title in its title
 * strip.
 */
package com.fenlerel.msgs.common.ui.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class TabsViewItem extends FrameLayout {

    protected View tabTitle;
    public TabsViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so the wrapper can add it to its title container later with its
        // own layout params.
        tabTitle = LayoutInflater.from(getContext()).inflate(R.layout.tabs_view_item_text_title, null);
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.Labeled);
        String labelString = styledAttributes.getString(0);
        ((TextView) tabTitle).setText(labelString);
        ((TextView) tabTitle).setGravity(Gravity.CENTER);
    }

    public View getTabTitle() {
        return tabTitle;
    }
}
