/*
 * Shows a scrolling vertical list with one tappable text row per item, labelled by the item's
 * toString and separated by divider views. The selected index changes by tap, nextItem or
 * prevItem; each change calls onItemChanged, which forwards to the Listener, and then marks the
 * matching row as selected. setListener must be called before any selection change.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

import java.util.ArrayList;
import java.util.List;

public class OptionCategoryList<T> extends ScrollView {
    private List<T> items = new ArrayList<T>();
    private List<TextView> views = new ArrayList<TextView>();
    private int selected = 0;

    public OptionCategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the current index if it is still in range and resets it to 0 otherwise; the rows are
     * rebuilt from scratch.
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (selected >= items.size()) {
            selected = 0;
        }
        removeAllViews();
        boolean addSeparator = false;
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < items.size(); i++) {
            T provider = items.get(i);
            final int idx = i;
            // A separator goes before every row except the first.
            if (addSeparator) {
                LayoutInflater.from(getContext()).inflate(R.layout.option_separator_horisontal, container, true);
            }
            addSeparator = true;
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.option_color_palette_item, null);
            container.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.button_size)));
            textView.setText(provider.toString());
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selected = idx;
                    onItemChanged();
                    updateSelection();
                }

            });
            views.add(textView);
        }

    }

    protected void onItemChanged() {
        listener.onItemChanged();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public T getSelectedItem() {
        return items.get(selected);
    }

    /**
     * One-based position: index 2 of five items gives "3/5".
     */
    public String getSelectedItemNum() {
        return selected + 1 + "/" + items.size();
    }

    private void updateSelection() {
        int cnt = 0;
        for (TextView textView : views) {
            textView.setSelected(selected == cnt++);
        }
    }

    /**
     * Wraps from the last item to the first; with no items the modulo divides by zero and throws.
     */
    public void nextItem() {
        selected += 1;
        selected %= items.size();
        onItemChanged();
        updateSelection();
    }

    public void prevItem() {
        // Adds size - 1 rather than subtracting 1 so the remainder is never negative: index 0 of
        // five items becomes 4.
        selected = selected + items.size() - 1;
        selected %= items.size();
        onItemChanged();
        updateSelection();

    }

    public static interface Listener {
        public void onItemChanged();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
