/*
 * Shows the current choice of an OptionListAdapter as a text row with a leading drawable, and
 * offers the choices in an OptionPopupListView popup. setAdapter stores the adapter and builds the
 * popup. Choosing an item refreshes the row and hides the popup. Each time the popup is shown, its
 * selection, enabled states and items are refreshed from the adapter.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class OptionSelectFromList extends OptionDropView {
    private int popupWidth;
    public OptionListAdapter adapter;
    private OptionPopupListView popupListView;
    private TextView titleView;

    public interface StaticDrawableControl {
        public int getControlDrawable();
    }

    public OptionSelectFromList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_text, this);

        titleView = (TextView)findViewById(R.id.textView);
        titleView.setBackgroundDrawable(null);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onPopupDisplayed() {
        super.onPopupDisplayed();
        // Runs on every display, so the list reflects adapter changes made while the popup was
        // closed.
        popupListView.refreshSelection();
        popupListView.refreshEnabled();
        refreshListItems();
    }

    protected OptionListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(OptionListAdapter adapter, int popupWidth) {
        this.adapter = adapter;
        this.popupWidth = popupWidth;

        rebuildPopup();
    }

    /**
     * Creates a new list view over the current adapter on each call, replacing the popup, then
     * refreshes the row; the adapter must already be set.
     */
    public void rebuildPopup() {
        popupListView = new OptionPopupListView(getContext(), adapter, new OptionPopupListView.Listener() {
            @Override
            public void onItemSelected() {
                refresh();
                hidePopupWindow();
            }
        });

        setPopupView(popupListView, popupWidth);
        refresh();
    }

    protected OptionPopupListView getPopupListView() {
        return popupListView;
    }

    public void refresh() {

        String titleText = adapter.getTitle(adapter.getSelectedItem());

        // A null title leaves the previous text in place and removes the drawable padding, so the
        // drawable is not pushed away by a gap beside missing text.
        if (titleText != null)
            titleView.setText(titleText);

        if (titleText == null) {
            titleView.setCompoundDrawablePadding(0);
        }

        // An adapter implementing StaticDrawableControl gets the same resource drawable whatever
        // is selected; otherwise the row shows the selected item's drawable.
        if (adapter instanceof StaticDrawableControl) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(((StaticDrawableControl) adapter).getControlDrawable()), null, null, null);
        }
        else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(adapter.getDrawable(adapter.getSelectedItem()), null, null, null);
        }

    }

    public void refreshListItems() {
        popupListView.refreshListItems();
    }

    public static OptionSelectFromList find(View view, int id) {
        return (OptionSelectFromList)view.findViewById(id);
    }
}
