/*
 * Builds vertical option lists with separators between rows, each row button_size high. As a
 * scrolling view it keeps the item views built from an adapter, so selection, enabled state and
 * Refreshable rows can be updated in place. A click stores the new position in the adapter and
 * then tells the Listener. The static buildList variants produce the same list without keeping the
 * views.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenlerel.msgs.common.R;

import java.util.ArrayList;
import java.util.List;

public class OptionPopupListView extends ScrollView {
	/**
	 * Index i holds the view for adapter position i.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>();
	private OptionListAdapter adapter;
	private Listener listener;

	public interface Listener {
		void onItemSelected();
	}

	public static interface OnItemClickListener {
		void onItem(int idx);
	}

	public OptionPopupListView(Context context, OptionListAdapter adapter, Listener listener) {
		super(context);

		this.listener = listener;
		this.adapter = adapter;
		// Views are built once here; the refresh methods assume the adapter's count has not grown
		// since.
		for (int i = 0; i < adapter.getCount(); ++i) {
			itemViews.add(adapter.buildView(i));
		}
		
		
		View buildList = buildList(getContext(), itemViews, new OnItemClickListener() {
			
			@Override
			public void onItem(int idx) {
				selectItem(idx);
				
			}
		});
		
		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);

		addView(buildList);
	}


	/**
	 * A click stores the position in the adapter and then runs close.
	 */
	public static View buildList(Context context, OptionListAdapter adapter, final Runnable close) {
		List<View> itemViews = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); ++i) {
			itemViews.add(adapter.buildView(i));
		}
		
		
		return buildList(context, itemViews, new OnItemClickListener() {
			
			@Override
			public void onItem(int idx) {
				adapter.setSelectedItem(idx);
				close.run();
			}
		});
		
	}
	
	public static View buildList(Context context, List<View> items, final OnItemClickListener itemClickListener) {

		final LinearLayout layout = new LinearLayout(context);		
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setBackgroundColor(context.getResources().getColor(R.color.optionview));
		for (int i = 0; i < items.size(); ++i) {
			final int idx = i;
			// Separators go only between rows: 3 items give 5 children.
			if (i != 0) {
				LayoutInflater.from(context).inflate(R.layout.option_separator_horisontal, layout);
			}
			View view = items.get(i);
			// With a null listener the rows are added but no click handler is attached.
			if (itemClickListener != null) {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						itemClickListener.onItem(idx);
					}
				});
			}
			layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.button_size)));
		}
		return layout;
	}

	private void selectItem(final int idx) {
		// Adapter first, so the listener sees the new selection.
		adapter.setSelectedItem(idx);
		listener.onItemSelected();
	}

	/**
	 * Marks exactly the adapter's selected row as selected.
	 */
	public void refreshSelection() {
		for (int i = 0; i < adapter.getCount(); ++i)
			itemViews.get(i).setSelected(adapter.getSelectedItem() == i);
	}

	public void refreshEnabled() {
		for (int i = 0; i < adapter.getCount(); ++i)
			itemViews.get(i).setEnabled(adapter.isEnabled(i));
	}

	public ArrayList<View> getItemViews() {
		return itemViews;
	}

	public void refreshListItems() {
		for (View view : itemViews) {
			if (view instanceof Refreshable)
				((Refreshable) view).refresh();
		}
	}

}
